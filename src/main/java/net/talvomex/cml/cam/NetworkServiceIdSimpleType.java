package net.talvomex.cml.cam;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * SimpleType augmented with a Listener that gets installed into the DOM
 */
public class NetworkServiceIdSimpleType extends SimpleType
{
    /**
     * The Listener that processes network service rows
     */
    NetworkServicesProcessorListener nspListener = null;

    /**
     * SimpleType Constructor
     */
    public NetworkServiceIdSimpleType(String name)
    {
        super(name);
    }

    /**
     * Ctor with Element parameter.
     *
     * @param simpleTypeDef The simpleType element
     * @param header The SchemaHeader to be associated with this SimpleType
     */
    public NetworkServiceIdSimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException{
        super(simpleTypeDef, header);
    }

    /**
     * Overrides the Superclass. Returns an editable component for a new, unnamed,
     * deletable row outside multi-edit, otherwise a label.
     *
     * @param instance The TypeInstance to display
     * @param errorTracker The ErrorTracker for the component
     * @return The TypeComponent manufactured here
     */
    public TypeComponent createTypeComponent(TypeInstance instance,
        ErrorTracker errorTracker)
    {
        PolicyDomElement parentElement =
            instance.getPolicyDomAttribute().getParentListRowElement();
        // parentElement must be non-null, but either attribute may be absent.
        PolicyDomAttribute noDeleteAttr = parentElement .getAttribute (NetworkService.NO_DELETE);
        PolicyDomAttribute nameAttr = parentElement .getAttribute (NetworkService.NAME);

        boolean nameIsSet = false;
        boolean isNoDelete = false;

        // A missing or empty name counts as unset.
        if (nameAttr != null)
            {
                String name = nameAttr.getValue ();
                if (name != null && name.length () > 0)
                    nameIsSet = true;
            }
        // Only the text "true", in any case, locks the row. A missing attribute or any other value
        // leaves it deletable.
        if (noDeleteAttr != null && "true".equalsIgnoreCase (noDeleteAttr.getValue ()))
            isNoDelete = true;
     
        if (!nameIsSet && !isNoDelete && !instance.isMultiEdit ())
            {
                return new NetworkServicesProcessorTypeComponent(instance, errorTracker);
            }
        else
            {
                return new LabelTypeComponent (instance);
            }
    }

    /**
     * Factory method for the NetworkServicesProcessorListener that will monitor
     * this type of model element as the model is modified.
     *
     * @return The NetworkServicesProcessorListener manufactured here
     */
    public NetworkServicesProcessorListener getNetworkServicesProcessorListener()
    {
        // Created once and then shared by every NetworkServiceIdTypeInstance of this type, so all
        // rows report to the same listener.
        if (nspListener == null)
            {
                nspListener = new NetworkServicesProcessorListener(super.getContext());
            }
        return nspListener;
    }

    /**
     * Factory for creating TypeInstance for reference by ComplexTypes. Ensures that a
     * NetworkServiceIdTypeInstance is created anytime this type is encountered during schema
     * analysis/exploration.  See SimpleType.createTypeInstance() for more information.
     *
     * @param aParent The parent ModelElement of the TypeInstance returned
     * @param cta The ComplexTypeAttribute deemed responsible for this TypeInstance
     * @param complexTypeName The name of the containing ComplexType
     * @param instancePrefix Name to attach to created TypeInstance
     * @return The NetworkServiceIdTypeInstance.
     */
    public TypeInstance createTypeInstance(PolicyElement aParent, ComplexTypeAttribute cta, String complexTypeName, String instancePrefix)
        throws InvalidSchemaException
    {
        return new NetworkServiceIdTypeInstance(aParent, cta, complexTypeName);
    }

    /**
     * Accepts any value; no validation is performed.
     */
    public void validate(Object value) throws ValidationException
    {
    }

    /**
     * Dispose and release fields
     */
    public void dispose()
    {
        // This only drops the reference. Attributes that already hold the listener keep it until
        // their type instance is disposed, and a later getNetworkServicesProcessorListener call
        // builds a new one.
        nspListener = null;
    }
}
