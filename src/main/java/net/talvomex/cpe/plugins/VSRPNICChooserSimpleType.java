/*
 * Reuses the external LAC and link chooser type but builds VSRPNICChooserTypeInstance objects.
 * Each instance is added to the inherited instances collection before being returned, so the type
 * holds every instance it creates.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

public class VSRPNICChooserSimpleType extends ExternalLacAndLinkSimpleType {
     public VSRPNICChooserSimpleType(Element simpleTypeDef, SchemaHeader header) {
     super(simpleTypeDef, header);
   }

   public TypeInstance createTypeInstance(PolicyElement aParent, ComplexTypeAttribute cta,
           String complexTypeName, String instancePrefix)
           throws InvalidSchemaException
   {
       VSRPNICChooserTypeInstance ti = new VSRPNICChooserTypeInstance(aParent, cta, complexTypeName);
       instances.add(ti);
       return ti;
   }
}
