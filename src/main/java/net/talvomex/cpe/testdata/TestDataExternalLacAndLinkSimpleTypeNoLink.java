/*
 * A test subclass of ExternalLacAndLinkSimpleType that records, in two public flags, whether a
 * component it created refreshed its chooser and whether checkExternalDocument ran. Its inner
 * instance type keeps an attribute only when the parent's enabled attribute is true. Unlike the
 * linked variant, its LinkToBar accepts any ExternalLacAndLinkTypeInstance. Both factories add
 * their result to the inherited instances and components collections.
 */
package net.talvomex.cpe.testdata;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.plugins.ExternalLacAndLinkSimpleType;
import net.talvomex.cpe.plugins.ExternalLacAndLinkTypeComponent;
import net.talvomex.cpe.plugins.ExternalLacAndLinkTypeInstance;
import net.talvomex.cpe.plugins.LinkToBar;
import net.talvomex.cpe.plugins.TypeInstanceSelectableComponent;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.typecomponent.TypeComponent;

import org.jdom.Element;

public class TestDataExternalLacAndLinkSimpleTypeNoLink extends ExternalLacAndLinkSimpleType {

   /**
    * Set by any component built here once its refreshChooser runs. Neither flag is ever reset to
    * false.
    */
   public boolean comboBoxRefreshed = false;
   public boolean checkExternalDocCalled = false;

   public TestDataExternalLacAndLinkSimpleTypeNoLink(Element typeDefn, SchemaHeader header) {
      super(typeDefn, header);
   }

   public TypeInstance createTypeInstance(PolicyElement pe, ComplexTypeAttribute attribute, String name, String desc) throws InvalidSchemaException {
      // The desc argument is not passed on; only pe, attribute and name reach the instance.
      ExternalLacAndLinkTypeInstance eallti = new TestDataExternalLacAndLinkTypeInstance(pe, attribute, name);
      instances.add(eallti);
      return eallti;
   }

   public TypeComponent createTypeComponent(TypeInstance ti) {
      // The LinkToBar cast uses only the base instance type, so any ExternalLacAndLinkTypeInstance
      // is accepted here. The anonymous subclass sets the flag after the superclass refresh
      // completes.
      ExternalLacAndLinkTypeComponent eallt = new ExternalLacAndLinkTypeComponent((ExternalLacAndLinkTypeInstance) ti, new LinkToBar((ExternalLacAndLinkTypeInstance) ti, new TypeInstanceSelectableComponent(ti))) {
         public void refreshChooser() {
            super.refreshChooser();
            comboBoxRefreshed = true;
         }
      };
      // Recorded in the inherited components collection, just as createTypeInstance records
      // instances.
      components.add(eallt);
      return eallt;
   }

   public void checkExternalDocument() {
      super.checkExternalDocument();
      // The flag is set only after the superclass check returns without throwing.
      checkExternalDocCalled = true;
   }
   
   public class TestDataExternalLacAndLinkTypeInstance extends ExternalLacAndLinkTypeInstance {

      public TestDataExternalLacAndLinkTypeInstance(PolicyElement pe, ComplexTypeAttribute attribute, String name) {
         super(pe, attribute, name);
      }

      public boolean shouldInclude(PolicyDomAttribute pda) {
         PolicyDomAttribute enabled = getEnabledAttribute(pda);
         // A case-sensitive comparison with true, so any other value excludes the attribute. The
         // parent's enabled attribute and its value are dereferenced directly.
         return enabled.getValue().equals("true");
      }

      private PolicyDomAttribute getEnabledAttribute(PolicyDomAttribute pda) {
         // Reads the sibling attribute named enabled on the same parent element.
         return pda.getParent().getAttribute("enabled");
      }
   }
}
