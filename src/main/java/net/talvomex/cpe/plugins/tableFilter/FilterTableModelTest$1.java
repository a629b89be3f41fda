/*
 * Test filter with no component that accepts an element only when its "name" attribute contains
 * "Bar". The check is case-sensitive: "FooBar" passes, while "foobar" does not.
 */
package net.talvomex.cpe.plugins.tableFilter;

import java.awt.Component;
import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomElement;

final class FilterTableModelTest$1 implements net.talvomex.cpe.plugins.tableFilter.TableFilter { private final net.talvomex.cpe.plugins.tableFilter.FilterTableModelTest test;
           FilterTableModelTest$1(net.talvomex.cpe.plugins.tableFilter.FilterTableModelTest test) {
               this.test = test;
               }
            public Component getComponent(List elements)
            {
               return null;
            }

            public boolean matchesFilter(PolicyDomElement domElement)
            {
               // indexOf returns -1 when "Bar" is absent.
               return domElement.getAttribute("name").getValue().indexOf("Bar")!=-1;
            }
         }
