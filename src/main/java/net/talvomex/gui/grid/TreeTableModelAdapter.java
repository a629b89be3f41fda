/*
 * Exposes a JTreeTable's tree as a flat TableModel in which each table row is a currently visible
 * tree row. Row counts and row-to-node lookups go through the JTree, while column metadata and
 * cell access are passed to the tree-table model along with the node for that row. Listeners
 * installed in the constructor turn every expansion, collapse and tree-model change into
 * fireTableDataChanged, since any of them can shift which node sits on which row. The tree and
 * tree-table model must already be set on treeTable when the adapter is built.
 */
package net.talvomex.gui.grid;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import net.talvomex.gui.table.SelectionTrackable;

/**
 * This is a wrapper class takes a TreeTableModel and implements
 * the table model interface. The implementation is trivial, with
 * all of the event dispatching support provided by the superclass:
 * the AbstractTableModel.
 *
 */

public class TreeTableModelAdapter extends AbstractTableModel implements SelectionTrackable {

   /**
    * Package-private source of both the JTree for row mapping and the tree-table model for data.
    */
   JTreeTable treeTable;

   public TreeTableModelAdapter(JTreeTable aTreeTable) {
      treeTable = aTreeTable;

      // Expanding or collapsing changes the number of visible rows, so the whole table is
      // refreshed.
      treeTable.getTree().addTreeExpansionListener(new TreeExpansionListener() {
         public void treeExpanded(TreeExpansionEvent event) {
            fireTableDataChanged();
         }

         public void treeCollapsed(TreeExpansionEvent event) {
            fireTableDataChanged();
         }
      });

      // Install a TreeModelListener that can update the table when
      // tree changes.
      treeTable.getTreeTableModel().addTreeModelListener(new TreeModelListener() {
         public void treeNodesChanged(TreeModelEvent e) {
            fireTableDataChanged();
         }

         public void treeNodesInserted(TreeModelEvent e) {
            fireTableDataChanged();
         }

         public void treeNodesRemoved(TreeModelEvent e) {
            fireTableDataChanged();
         }

         public void treeStructureChanged(TreeModelEvent e) {
            fireTableDataChanged();
         }
      });
   }

   // Wrappers, implementing TableModel interface.

   public int getColumnCount() {
      return treeTable.getTreeTableModel().getColumnCount();
   }

   public String getColumnName(int column) {
      return treeTable.getTreeTableModel().getColumnName(column);
   }

   public Class getColumnClass(int column) {
      return treeTable.getTreeTableModel().getColumnClass(column);
   }

   public int getRowCount() {
      // Counts only visible rows; children of collapsed nodes are not included.
      return treeTable.getTree().getRowCount();
   }

   public Object nodeForRow(int row) {
      // JTree returns null for a row outside the visible range, and that null is passed on.
      TreePath treePath = treeTable.getTree().getPathForRow(row);
      if (treePath == null) {
         return null;
      }

      return treePath.getLastPathComponent();
   }

   public int rowForNode(Object node) {
      if (node != null && node instanceof DefaultMutableTreeNode) {
         DefaultMutableTreeNode n = (DefaultMutableTreeNode)node;
         // Builds the path from the root through the node, then asks the tree for its row; -1
         // comes back for null or non-DefaultMutableTreeNode input, and from JTree when an
         // ancestor is collapsed.
         TreePath path = new TreePath(n.getPath());
         return treeTable.getTree().getRowForPath(path);
      }
      return -1;
   }

   public Object getValueAt(int row, int column) {
      return treeTable.getTreeTableModel().getValueAt(nodeForRow(row), column);
   }

   public boolean isCellEditable(int row, int column) {
      return treeTable.getTreeTableModel().isCellEditable(nodeForRow(row), column);
   }

   public void setValueAt(Object value, int row, int column) {
      treeTable.getTreeTableModel().setValueAt(value, nodeForRow(row), column);
   }

   public boolean isSelectionTrackingSupported() {
      return true;
   }

   public Object getPrimaryKey(int row) {
      Object primaryKey = treeTable.getTreeTableModel().getPrimaryKey(nodeForRow(row));
      if (primaryKey == null) {
         // Falls back to the row's TreePath, which compares by its components, so the key then
         // identifies the node by its position in the tree.
         primaryKey = treeTable.getTree().getPathForRow(row);
      }
      return primaryKey;
   }
}
