/*
 * A RegExSimpleType subclass that keeps the superclass parsing of the type definition but creates
 * UniqueTypeInstance objects.
 */
package net.talvomex.cpe.testdata;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.model.UniqueTypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.RegExSimpleType;

import org.jdom.Element;

public class TestDataUniqueTypeInstanceRegExSimpleType extends RegExSimpleType {

   public TestDataUniqueTypeInstanceRegExSimpleType(Element typeDefn, SchemaHeader header) throws InvalidSchemaException {
      super(typeDefn, header);
   }

   public TypeInstance createTypeInstance(PolicyElement pe, ComplexTypeAttribute attribute, String name, String desc) throws InvalidSchemaException {
      // The desc argument is dropped; each call returns a new instance built from pe, attribute
      // and name only.
      return new UniqueTypeInstance(pe, attribute, name);
   }
   
}
