/*
 * Builds the Group for an unnamed definition from its content model, choosing by which direct
 * choice and sequence children it has in the schema namespace. The group's name comes from the
 * header's lookup for the definition element.
 */
package net.talvomex.cpe.schema;

import net.talvomex.cpe.I18n;

import org.jdom.Element;

public class UnnamedGroupFactory implements SchemaStringConstants {


   // constructors

   private UnnamedGroupFactory() {
      // uninstantiable
   }


   // methods
   
   public static Group create(Element e, String parentPolicy,
                              FactoryFactory ff,
                              SchemaHeader header) {
      // getChild looks only at direct children, so a choice or sequence nested deeper does not
      // count here.
      Element choice = e.getChild("choice", header.getNs());
      Element sequence = e.getChild("sequence", header.getNs());
      String parentName = getGroupNameFromDefinition(header, e);
      // Exactly one child picks Choice or Sequence, and neither yields the shared EmptyGroup
      // instance. When both are present, an InvalidSchemaException carrying the element's location
      // is thrown.
      if (choice != null && sequence == null) {
         // CHOICE
         return new Choice(parentName, choice, parentPolicy, ff, header);
      } else if (choice == null && sequence != null) {
         // SEQUENCE
         return new Sequence(parentName, sequence, parentPolicy, ff, header);
      } else if (choice == null && sequence == null) {
         // no content model, attributes only
         return EmptyGroup.instance;
      } else {
         // both
         throw new InvalidSchemaException(I18n.getEx("BadSchema.UnsupportedComplexType.NothingButAttributes",
                                                  CmlUtils.getIdentifyingLocation(e), null));
      }
   }

   /**
    * Looks up the group name for the given definition element.
    */
   private static String getGroupNameFromDefinition(SchemaHeader header, Element e) {
      // Asks the header for the name under the group kind, so this lookup goes wherever the header
      // keeps group names.
      return header.getNameForDefinition(e, "group");
   }
}
