/*
 * A ColumnFilter that passes its name and caption to the superclass, supplies no component and
 * matches no element.
 */
package net.talvomex.cpe.testdata;

import java.awt.Component;
import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.plugins.tableFilter.ColumnFilter;

public class AJarLoadedColumnFilter extends ColumnFilter {

   public AJarLoadedColumnFilter(String name, String caption) {
      super(name, caption);
   }

   public Component getComponent(List elements) {
      return null; 
   }

   /**
    * Always false, so this filter rejects every element it is asked about.
    */
   public boolean matchesFilter(PolicyDomElement element) {
      return false;
   }

}
