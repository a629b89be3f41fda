/*
 * Schema simple type for the dynamic address list interface pulldown; each instance it creates is
 * a DynaddrChooserTypeInstance.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

/**
 * Simple type whose instances are DynaddrChooserTypeInstance pulldowns.
 */
public class DynaddrChooserSimpleType extends ExternalLacAndLinkSimpleType {

    /**
     * @param simpleTypeDef
     * @param header
     */
    public DynaddrChooserSimpleType(Element simpleTypeDef, SchemaHeader header) {
        super(simpleTypeDef, header);
    }

    public TypeInstance createTypeInstance(PolicyElement aParent, ComplexTypeAttribute cta, String complexTypeName, String instancePrefix)
            throws InvalidSchemaException {
        DynaddrChooserTypeInstance ti = new DynaddrChooserTypeInstance(aParent, cta, complexTypeName);
        // Recording the instance in the inherited instances collection keeps it with the type's
        // other instances; instancePrefix is ignored.
        instances.add(ti);
        return ti;
    }

}
