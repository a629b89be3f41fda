/*
 * Describes a generated-identifier attribute type. The constructor reads two optional boolean
 * flags, canReset and reference, from CPE-namespace attributes of the simpleType element.
 * createTypeInstance marks each attribute read-only and returns a GuidTypeInstance, which consults
 * isResettable before a reset and isReference when asked whether it is copyable. The overridden
 * validate accepts any value, so the inherited pattern is not checked here.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.RegExSimpleType;
import net.talvomex.cpe.type.ValidationException;

import org.jdom.Element;

public class GuidSimpleType extends RegExSimpleType
{
    private boolean canReset;
    private boolean isReference;

    public GuidSimpleType( Element simpleTypeElement, SchemaHeader header )
            throws InvalidSchemaException
    {
        super( simpleTypeElement, header );

        canReset = parseCpeBoolean("canReset", simpleTypeElement, header );
        isReference = parseCpeBoolean("reference", simpleTypeElement, header );
    }

    /**
     * A missing attribute yields false. Otherwise Boolean.valueOf is true only for "true" in any
     * letter case, so "yes" or "1" also give false.
     */
    private boolean parseCpeBoolean( String elem, Element simpleTypeElement, SchemaHeader header ){
        String val = simpleTypeElement.getAttributeValue(elem, header.getCpeNs());
        if ( val == null ) return false;
        else return Boolean.valueOf( val ).booleanValue();
    }

    // no validation to perform
    public void validate( Object value )
            throws ValidationException
    {
    }


    /**
     * textContents is not passed to the new instance, which produces its own GUID value when first
     * read.
     */
    public TypeInstance createTypeInstance( PolicyElement containingElem,
            ComplexTypeAttribute attr,
            String elemInstanceName,
            String textContents )
            throws InvalidSchemaException
    {
        // can not be set via UI, only programmatically
        attr.setReadOnly( true );
        return new GuidTypeInstance( containingElem, attr, elemInstanceName );
    }

    /**
     * When this is false, GuidTypeInstance.resetGuidValue returns early and the current GUID is
     * kept.
     */
    public boolean isResettable()
    {
        return canReset;
    }

    public boolean isReference()
    {
        return isReference;
    }

}
