/*
 * Base for filters tied to one child column of a policy element. It stores the relative name that
 * subclasses use to find children, and the prefix used to build text keys for localized labels.
 */
package net.talvomex.cpe.plugins.tableFilter;

import java.awt.Component;
import java.util.List;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.api.dom.PolicyDomElement;

public abstract class ColumnFilter implements TableFilter
{
   private static final String FILTER = ".filter.";
   protected String relativeName;
   protected String nameMappingPrefix;

   /**
    * Constructor for ColumnFilter.
    *
    * @param relativeName
    */
   public ColumnFilter(String relativeName, String nameMappingPrefix)
   {
      this.relativeName = relativeName;
      this.nameMappingPrefix = nameMappingPrefix;
   }

   public String getI18nValue(String named)
   {
      // The key is the prefix, then ".filter.", then the name; prefix "acl" with name "label"
      // gives "acl.filter.label".
      return I18n.getSch(new StringBuffer(nameMappingPrefix).append(FILTER).append(named).toString());
   }

   public abstract Component getComponent(List elements);

   public abstract boolean matchesFilter(PolicyDomElement domElement);
}
