/*
 * A list support data loader that parses a fixed XML document once, in its constructor. It then
 * hands the same root element back for every list policy element.
 */
package net.talvomex.cpe.testdata;

import java.io.IOException;

import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.XmlUtil;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.schema.ListSupportDataLoader;

import org.jdom.Element;

public class ComplexTypeElementTestLoader extends ListSupportDataLoader {

   /**
    * The parsed root element, set once in the constructor and shared by every loadData call.
    */
   private Element element;

   // list data returned for every list policy element
   static public final String xml =
         "<policy xmlns='http://www.talvomex.net/cpe/test'>"
       + " <testSupportDrivenLpeCreation name='Raf' desc='default Raf desc' />"
       + " <testSupportDrivenLpeCreation name='Bob' desc='default Bob desc' />"
       + "</policy>";
       
   public ComplexTypeElementTestLoader(PluginContext pi) {
      super(pi);
      try {
         // Any parse failure is wrapped in a RuntimeException, so construction either yields a
         // parsed element or fails outright.
         element = XmlUtil.parseWithDefaultEncoding(xml).getRootElement();
      } catch (Exception e) {
         // shouldn't happen, xml is hardcoded
         throw new RuntimeException (e);
      }
   }
      
   /**
    * The lpe argument is ignored. Every caller shares one element tree, whose root has two
    * testSupportDrivenLpeCreation children named Raf and Bob.
    */
   public Element loadData(ListPolicyElement lpe) throws IOException {
      return element;
   }

}
