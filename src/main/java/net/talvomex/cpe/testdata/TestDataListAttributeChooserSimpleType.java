/*
 * A test subclass of ListAttributeChooserSimpleType whose instances narrow the inherited
 * shouldInclude. An attribute is kept only if the superclass accepts it and its parent's enabled
 * attribute has the value true.
 */
package net.talvomex.cpe.testdata;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.plugins.ListAttributeChooserSimpleType;
import net.talvomex.cpe.plugins.ListAttributeChooserTypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

public class TestDataListAttributeChooserSimpleType extends ListAttributeChooserSimpleType {

   public TestDataListAttributeChooserSimpleType(Element typeDefn, SchemaHeader header) {
      super(typeDefn, header);
   }

   public TypeInstance createTypeInstance(PolicyElement pe, ComplexTypeAttribute attribute, String name, String desc) throws InvalidSchemaException {
      // The desc argument is dropped; each call returns a new instance built from pe, attribute
      // and name.
      return new TestDataListAttributeChooserTypeInstance(pe, attribute, name);
   }
   
   public class TestDataListAttributeChooserTypeInstance extends ListAttributeChooserTypeInstance {

      public TestDataListAttributeChooserTypeInstance(PolicyElement pe, ComplexTypeAttribute attribute, String name) {
         super(pe, attribute, name);
      }
      
      public boolean shouldInclude(PolicyDomAttribute pda) {
         // The && short-circuits, so enabled is read only for attributes the superclass already
         // includes. For example, a parent with enabled set to false excludes even an accepted
         // attribute.
         return super.shouldInclude(pda) && getEnabledAttribute(pda).getValue().equals("true");
      }

      private PolicyDomAttribute getEnabledAttribute(PolicyDomAttribute pda) {
         // Looks up the attribute named enabled on the same parent element as pda.
         return pda.getParent().getAttribute("enabled");
      }
   }
   
}
