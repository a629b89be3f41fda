/*
 * A list support data loader that returns one fixed, empty element for every list policy element,
 * whatever element is passed.
 */
package net.talvomex.cpe.testdata;

import java.io.IOException;

import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.schema.ListSupportDataLoader;

import org.jdom.Element;

public class AJarLoadedListSupportDataLoader extends ListSupportDataLoader {

   /**
    * Static, so every instance and every loadData call share this one element, and a change made
    * by one caller is seen by all.
    */
   public static final Element DEFAULT_ELEMENT = new Element("foo");
   

   public AJarLoadedListSupportDataLoader(PluginContext pi) {
      super(pi);
   }
      
   public Element loadData(ListPolicyElement lpe) throws IOException {
      return DEFAULT_ELEMENT;
   }

}
