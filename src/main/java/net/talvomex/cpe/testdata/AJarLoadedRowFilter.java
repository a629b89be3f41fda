/*
 * A RowFilter with no component and no state of its own; matchesFilter rejects every element.
 */
package net.talvomex.cpe.testdata;

import java.awt.Component;
import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.plugins.tableFilter.RowFilter;

public class AJarLoadedRowFilter extends RowFilter {

   public Component getComponent(List elements) {
      return null;
   }
   
   public boolean matchesFilter(PolicyDomElement element) {
      return false;
   }

}
