package net.talvomex.cpe.schema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.cpe.model.PolicyElement;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * A sequence content model. It keeps its element and group references in document order and
 * expands them in that same order.
 */
public class Sequence implements Group, SchemaStringConstants {

   // members    

   private String parentName;
   protected List elements = new ArrayList(0);
   private SchemaHeader header;
   private FactoryFactory ff;
   /**
    * Set when parsing fails. The constructor therefore never throws, and createElements rethrows
    * this on every call.
    */
   private InvalidSchemaException unsupported;


   // constructors

   public Sequence(String parentNameToCopyForTopLevelPolicyElements,
                   Element e, String parentPolicy,
                   FactoryFactory ff, SchemaHeader header) {
      this.header = header;
      this.ff = ff;
      parentName = parentNameToCopyForTopLevelPolicyElements;
      parseContent(e, parentPolicy);
   }


   // private helper methods

   private void parseContent(Element e, String parentPolicy) {
      try {
         Namespace ns = header.getNs();
         // A null content element leaves elements empty, so createElements returns an empty list
         // and getMatchingGroupComponent returns null.
         if (e == null) return;
         // With no parent policy given, this group's own name stands in for it.
         if (parentPolicy == null) {
            parentPolicy = parentName;
         }
         List kids = e.getChildren();
         Iterator it = kids.iterator();
         while (it.hasNext()) {
            Element kid = (Element) it.next();
            if (!kid.getNamespace().equals(ns)) {
               continue; // only elements in the schema namespace are of interest
            }
            String childName = kid.getName();
            if (childName.equals("element")) {
               ComplexTypeElement ctee = new ComplexTypeElement(kid, header, ff, parentPolicy);
               elements.add(ctee);
            } else if (childName.equals("group")) {
               String ref = kid.getAttributeValue("ref");
               // The ref is translated through the header before lookup, so it goes to the group
               // factory in translated form.
               ref = header.translateTypeReference(ref);
               // Only "element" and "group" children are kept. Any other schema child is skipped
               // without error.
               Group g = ff.groupFactory().getGroup(ref);
               elements.add(g);
            }
         }
      } catch (InvalidSchemaException ex) {
         // kept and rethrown by createElements
         unsupported = ex;
      }
   }


   // 'Group' interface implementation

   public Namespace getNamespace() {
      return header.getTargetNs();
   }

   /**
    * As per groups, pass in the parent element
    * and create the list of elements describing the structure
    * of the enclosing policy below this point.<br>
    * @param pe   see above
    * @param schemaPolicyHintName see {@link Group}
    */
   public List createElements(PolicyElement pe, String schemaPolicyHintName) throws InvalidSchemaException {
      // A schema error found during parsing surfaces here instead of at construction.
      if (unsupported != null) throw unsupported;
      List l = new ArrayList(0);
      Iterator it = elements.iterator();
      while (it.hasNext()) {
         GroupComponent gc = (GroupComponent) it.next();
         List clones = gc.createElements(pe, schemaPolicyHintName);
         l.addAll(clones);
      }
      return l;
   }

   public String getName() {
      return parentName;
   }

   /**
    * For the given group component to match, the group component
    * passed in to this group must match the group components
    * within this sequence.
    * @param gc the group component to compare against elements in this sequence
    */
   public GroupComponent getMatchingGroupComponent(GroupComponent gc) {
      // The first component that returns a match wins, in document order. If nothing matches, the
      // result is null.
      GroupComponent candidate = null;
      Iterator it = elements.iterator();
      while (it.hasNext()) {
         candidate = ((GroupComponent) it.next()).getMatchingGroupComponent(gc);
         if (candidate != null) break;
      }
      return candidate;
   }

   public SchemaHeader getSchemaHeader() {
      return header;
   }
}
