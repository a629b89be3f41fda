/*
 * Test listener that fails an assertion unless each received event covers exactly the single row
 * expectedIndex. For example, with expectedIndex 3, both the first and the last row must be 3.
 */
package net.talvomex.cpe.plugins.tableFilter;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import junit.framework.Assert;

class TestTableModelListener implements TableModelListener
{
   public int expectedIndex;
   public int expectedType;

   public TestTableModelListener(int expectedIndex)
   {
      this.expectedIndex = expectedIndex;
   }

   public void tableChanged(TableModelEvent e)
   {
      Assert.assertEquals(expectedIndex, e.getFirstRow());
      Assert.assertEquals(expectedIndex, e.getLastRow());
   }
}
