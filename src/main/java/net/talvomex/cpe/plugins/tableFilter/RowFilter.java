/*
 * Base for filters acting on a whole row; FilterDialog shows the first one found above the column
 * grid.
 */
package net.talvomex.cpe.plugins.tableFilter;

import java.awt.Component;
import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomElement;

public abstract class RowFilter implements TableFilter
{

   public RowFilter()
   {
   }

   public abstract Component getComponent(List elements);

   public abstract boolean matchesFilter(PolicyDomElement domElement);
}
