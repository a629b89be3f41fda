/*
 * Factory for the second cluster interface chooser. Each createTypeInstance call builds a
 * ClusterNICChooser2TypeInstance for the given parent, attribute and complex type name, adds it to
 * the inherited instances collection and returns it.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

public class ClusterNICChooser2SimpleType extends ExternalLacAndLinkSimpleType
{

    public ClusterNICChooser2SimpleType(Element simpleTypeDef, SchemaHeader header)
    {
        super(simpleTypeDef, header);
    }
   
    @Override
    public TypeInstance createTypeInstance(PolicyElement aParent, ComplexTypeAttribute cta, String complexTypeName, String instancePrefix) throws InvalidSchemaException
    {
        // The instancePrefix argument is not passed on.
        ClusterNICChooser2TypeInstance ti = new ClusterNICChooser2TypeInstance(aParent, cta, complexTypeName);
        instances.add(ti);
        return ti;
    }
}
