/*
 * Singleton column filter reachable only through INSTANCE, because the constructor is private. It
 * accepts every element and supplies no component.
 */
package net.talvomex.cpe.plugins.tableFilter;

import java.awt.Component;
import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomElement;

/**
 * <p>
 * Column filter that matches every element.
 */
public class NullColumnFilter extends ColumnFilter
{
   public static final NullColumnFilter INSTANCE = new NullColumnFilter();
   protected String columnName;

   private NullColumnFilter()
   {
      super("", "");
   }

   public Component getComponent(List elements)
   {
      return null;
   }

   public boolean matchesFilter(PolicyDomElement domElement)
   {
      // Always true, so in a FilterTableModel this filter never removes a row.
      return true;
   }

}
