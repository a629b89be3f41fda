/*
 * Test filter with no component that accepts an element only when its "desc" attribute value has
 * at least one character. An empty description, length 0, is rejected.
 */
package net.talvomex.cpe.plugins.tableFilter;

import java.awt.Component;
import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomElement;

final class FilterTableModelTest$2 implements net.talvomex.cpe.plugins.tableFilter.TableFilter { private final net.talvomex.cpe.plugins.tableFilter.FilterTableModelTest test;
           FilterTableModelTest$2(net.talvomex.cpe.plugins.tableFilter.FilterTableModelTest test) {
               this.test = test;
               }
            public Component getComponent(List elements)
            {
               return null;
            }

            public boolean matchesFilter(PolicyDomElement domElement)
            {
               // Any non-empty text passes, including a single space.
               return domElement.getAttribute("desc").getValue().length()>0;
            }
         }
