package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

/**
 * EnabledExternalNICChooserSimpleType is a pulldown of network interfaces - ONLY the ones that are Enabled
 * in the external interface config of the routing mode.
 */
public class EnabledExternalNICChooserSimpleType extends ExternalLacAndLinkSimpleType {

    /**
     * @param simpleTypeDef
     * @param header
     */
    public EnabledExternalNICChooserSimpleType(Element simpleTypeDef, SchemaHeader header) {
        super(simpleTypeDef, header);
    }


    /**
     * Builds an EnabledExternalNICChooserTypeInstance and records it in instances. instancePrefix
     * is not used.
     */
    public TypeInstance createTypeInstance(PolicyElement aParent, ComplexTypeAttribute cta, String complexTypeName, String instancePrefix)
                    throws InvalidSchemaException {
        EnabledExternalNICChooserTypeInstance ti = new EnabledExternalNICChooserTypeInstance(aParent, cta, complexTypeName);
        instances.add(ti);
        return ti;
    }
}
