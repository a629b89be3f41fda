/*
 * Contract for all filters: build an editing component from elements and test one element.
 */
package net.talvomex.cpe.plugins.tableFilter;

import java.awt.Component;
import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomElement;

public interface TableFilter
{
   public Component getComponent(List elements);

   public boolean matchesFilter(PolicyDomElement domElement);
}
