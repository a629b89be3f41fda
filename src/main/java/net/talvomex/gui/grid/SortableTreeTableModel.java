/*
 * Adds multi-column sorting to a grouped tree-table model. A lazily created MultiColumnComparator
 * holds the ordered list of sort columns, while each SortableTableColumn carries its own ascending
 * or descending flag. The sort entry points set a column's direction, update the comparator, then
 * recursively sort the tree from the root. Subtrees are sorted before their GroupingNode parent
 * reorders its own children, and each reordered grouping node fires a nodes-changed event unless
 * the caller turns notification off. restoreState replays saved view state, and
 * initializeColumnModel rebinds the remembered sort columns after the column model is rebuilt.
 */
package net.talvomex.gui.grid;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.talvomex.gui.table.SelectableColumnViewState;
import net.talvomex.util.Sortable;

public abstract class SortableTreeTableModel extends GenericTreeTableModel implements Sortable {
   /**
    * Stays null until getSortedColumnComparator first runs, so other methods read it through that
    * getter; initializeColumnModel uses the null to tell that no sort has ever been set up.
    */
   private MultiColumnComparator sortedColumns;

   /**
    * Creates a <I>SortableTreeTableModel</I>.
    */
   public SortableTreeTableModel(TableModel model) {
      this(model, true);
   }

   public SortableTreeTableModel(TableModel model, boolean shouldRegisterWithTableModel) {
      super(model, shouldRegisterWithTableModel);
   }

   protected abstract GroupingNode createRootNode(String id);

   protected MultiColumnComparator getSortedColumnComparator() {
      if (sortedColumns == null) {
         sortedColumns = new MultiColumnComparator();
      }
      return sortedColumns;
   }

   protected void initializeColumnModel() {
      super.initializeColumnModel();

      if (sortedColumns != null) {
         //make sure we have the right set of columns, no others...
         //because the indexes of the columns may have changed...
         MultiColumnComparator newSortedColumns = new MultiColumnComparator();
         LinkedList sortedColumnList = sortedColumns.sortedColumns;
         for (int i = 0; i < sortedColumnList.size(); i++) {
            SortableTableColumn sortedColumn = (SortableTableColumn)sortedColumnList.get(i);
            // Columns missing from the rebuilt model are dropped, and survivors keep their
            // priority order; for example [B asc, A desc] with A gone becomes [B asc].
            if (this.columnModel.contains(sortedColumn)) {
               // Looks up the current column instance by identifier and copies the old direction
               // onto it, so the comparator refers to the live columns and not to stale ones.
               SortableTableColumn newColumn = (SortableTableColumn)columnModel.getColumn(sortedColumn.getIdentifier());
               if (sortedColumn.isSortedAscending()) {
                  newColumn.setAscending();
               } else {
                  newColumn.setDescending();
               }
               newSortedColumns.add(newColumn);
            }
         }
         sortedColumns = newSortedColumns;
      }
   }

   public void restoreState(SelectableColumnViewState state) {
      if (state != null) {
         clearSortColumns();

         // First pass maps model index to the resolved column and its saved sort string, covering
         // only displayed columns that have a sort setting.
         HashMap columnsWithSortSetting = new HashMap();

         for (int displayedIndex = 0; displayedIndex < state.getColumnCount(); displayedIndex++) {
            int modelIndex = state.modelIndex(displayedIndex);
            SortableTableColumn tc = convertModelIndexToTableColumn(modelIndex);
            if (tc != null) {
               String colSort = state.columnSort(displayedIndex);
               if (colSort != null) {
                  SortStateData sortStateData = new SortStateData();
                  sortStateData.tc = tc;
                  sortStateData.colSort = colSort;
                  columnsWithSortSetting.put(new Integer(modelIndex), sortStateData);
               }
            }
         }

         // Second pass follows the saved sort order, so priority comes from that order and not
         // from display order; for example saved order [1, 3] with column 1 "ascending" and column
         // 3 "descending" makes column 1 the primary key.
         for (int sortIndex = 0; sortIndex < state.getSortColumnCount(); sortIndex++) {
            if (state.getSortColumnCount() > 0) {
               int modelIndex = state.getSortColumnModelIndex(sortIndex);
               SortStateData mapValue = (SortStateData)columnsWithSortSetting.get(new Integer(modelIndex));
               // A saved sort column that is not displayed or has no sort string is skipped.
               if (mapValue == null) {
                  continue;
               }
               // Only the exact strings "ascending" and "descending" are acted on; any other value
               // leaves the column unsorted.
               if (mapValue.colSort.equals("ascending")) {
                  this.addSortColumn(mapValue.tc, true);
               } else if (mapValue.colSort.equals("descending")) {
                  this.addSortColumn(mapValue.tc, false);
               }
            }
         }
         // Runs even when no column was added, re-sorting with notification.
         sort();
      }
   }

   private class SortStateData {
      public SortableTableColumn tc;
      public String colSort;
   }

   public List getSortedColumns() {
      return copyList(getSortedColumnComparator().sortedColumns);
   }

   public boolean isModelSorted() {
      return getSortedColumnComparator().isSorted();
   }

   public boolean isColumnSorted(int displayedColumnIndex) {
      SortableTableColumn col = convertDisplayIndexToTableColumn(displayedColumnIndex);
      return getSortedColumnComparator().isSortedBy(col);
   }

   public boolean isColumnSorted(SortableTableColumn col) {
      return getSortedColumnComparator().isSortedBy(col);
   }

   /**
    * Reads the column's own direction flag, which is kept even when the column is not in the
    * comparator.
    */
   public boolean isSortedAscending(int modelIndex) {
      SortableTableColumn col = convertModelIndexToTableColumn(modelIndex);
      return col.isSortedAscending();
   }

   /**
    * Anything whose isLeaf returns true, including a node with no children, counts as a leaf and
    * not a group.
    */
   public boolean isGroupNode(TreePath path) {
      return !isLeafNode(path);
   }

   public boolean isLeafNode(TreePath path) {
      TreeNode node = (TreeNode)path.getLastPathComponent();
      return node.isLeaf();
   }

   /**
    * Order matters: setColumnSortOrder must check the comparator before sortTableDataBy resets it.
    * Sorted by A ascending, sortBy(A) flips A to descending; sortBy(B) then sets B ascending and
    * drops A.
    */
   public void sortBy(int displayedColumnIndex) {
      SortableTableColumn col = convertDisplayIndexToTableColumn(displayedColumnIndex);
      setColumnSortOrder(col);
      sortTableDataBy(col);
   }

   public void clearSortColumns() {
      clearSorting(false);
   }

   /**
    * Only empties the comparator and does not reorder the tree, so the current order stays until
    * the next sort unless goBackToUnderlyingOrder calls resetGrouping.
    */
   public void clearSorting(boolean goBackToUnderlyingOrder) {
      getSortedColumnComparator().reset();
      if (goBackToUnderlyingOrder) {
         resetGrouping();
      }
   }

   public void sortAscending(TableColumn column) {
      ((SortableTableColumn)column).setAscending();
      sortTableDataBy((SortableTableColumn)column);
   }

   public void sortDescending(TableColumn column) {
      ((SortableTableColumn)column).setDescending();
      sortTableDataBy((SortableTableColumn)column);
   }

   public void sortAscending(int displayedColumnIndex) {
      sortAscending(convertDisplayIndexToTableColumn(displayedColumnIndex));
   }

   public void sortDescending(int displayedColumnIndex) {
      sortDescending(convertDisplayIndexToTableColumn(displayedColumnIndex));
   }

   protected void sortTableDataBy(SortableTableColumn col) {
      // A non-sortable column leaves the previous sort and tree order untouched, though sortBy has
      // already changed that column's direction flag.
      if (col.isSortable()) {
         getSortedColumnComparator().reset();
         getSortedColumnComparator().add(col);
         sortNode((GroupingNode)root);
      }
   }

   protected void setColumnSortOrder(SortableTableColumn col) {
      if (getSortedColumnComparator().isSortedBy(col)) {
         col.flipComparison();
      } else {
         col.setAscending();
      }
   }

   public void addSortColumn(int displayedColumnIndex) {
      SortableTableColumn col = convertDisplayIndexToTableColumn(displayedColumnIndex);
      // Uses the opposite of the column's current direction, so adding the same column again
      // toggles it; a currently ascending column is added descending.
      boolean sortAscending = !col.comparator.isAscending();
      addSortColumn(col, sortAscending);
   }

   public void addSortColumn(int displayedColumnIndex, boolean sortAscending) {
      SortableTableColumn col = convertDisplayIndexToTableColumn(displayedColumnIndex);
      addSortColumn(col, sortAscending);
   }

   public void addSortColumn(TableColumn col, boolean sortAscending) {
      SortableTableColumn column = (SortableTableColumn)col;
      // Re-adding a column already in the comparator only changes its direction and keeps its
      // priority position.
      if (!getSortedColumnComparator().isSortedBy(column)) {
         getSortedColumnComparator().add(column);
      }
      if (sortAscending) {
         column.setAscending();
      } else {
         column.setDescending();
      }
      sortNode((GroupingNode)root);
   }

   public void sort() {
      sort(true);
   }

   public void sort(boolean notifyOrderChanged) {
      sortNode((DefaultMutableTreeNode)getRoot(), notifyOrderChanged);
   }

   protected void sortNode(DefaultMutableTreeNode node, boolean notifyOrderChanged) {
      // Leaves are skipped; children are sorted before their parent so every level ends up
      // ordered.
      if (node.getChildCount() > 0) {
         for (Enumeration e = node.children(); e.hasMoreElements();) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
            sortNode(n, notifyOrderChanged);
         }

         // Only GroupingNode children are reordered; other nodes keep their child order, though
         // their descendants are still sorted.
         if (node instanceof GroupingNode) {
            ((GroupingNode)node).sortChildren(getSortedColumnComparator());
            if (notifyOrderChanged) {
               notifyNodeOrderChanged(node);
            }
         }
      }
   }

   protected void sortNode(DefaultMutableTreeNode node) {
      sortNode(node, true);
   }

   protected void notifySubtreeChanged(DefaultMutableTreeNode node) {
      // The null indices and children make this a structure change for the whole subtree under
      // node.
      fireTreeStructureChanged(node, node.getPath(), null, null);
   }

   protected void notifyNodeOrderChanged(DefaultMutableTreeNode node) {
      // Every child index is reported because any child may have moved; three children give
      // indexes {0, 1, 2}.
      int[] indexes = new int[getChildCount(node)];
      Object[] children = new Object[indexes.length];
      for (int i = 0; i < indexes.length; i++) {
         indexes[i] = i;
         children[i] = getChild(node, i);
      }
      fireTreeNodesChanged(this, node.getPath(), indexes, children);
   }

   protected void handleUpdateWhenUngrouped(TableModelEvent e) {
      int col = e.getColumn();
      // Re-sorts when sorting is active and the event covers all columns or a sort column, because
      // the changed values may move rows.
      if (getSortedColumnComparator().isSorted() && (col == TableModelEvent.ALL_COLUMNS || getSortedColumnComparator().isSortedBy(convertModelIndexToTableColumn(col)))) {
         // a sorted column changed, so the order may be different now
         sortNode((DefaultMutableTreeNode)root);
      } else {
         // Otherwise table rows are taken as direct children of root; rows 4 to 6 give length 3
         // and indices {4, 5, 6}.
         int length = e.getLastRow() - e.getFirstRow() + 1;
         int[] indicies = new int[length];
         Object[] children = new Object[length];
         for (int i = 0; i < length; i++) {
            indicies[i] = e.getFirstRow() + i;
            children[i] = ((DefaultMutableTreeNode)root).getChildAt(indicies[i]);
         }
         fireTreeNodesChanged(this, new Object[]{root}, indicies, children);
      }
   }
}
