/*
 * A tree table whose rows are the grouping and leaf nodes of a GenericTreeTableModel, using the
 * model's column model rather than auto-created columns. Grouping rows span the full table width
 * and go to the tree-table renderer and editor. Leaf cells go through wrapped per-class renderers
 * and editors. The table also maps between visual and model row indices through the table model
 * adapter, and can capture and restore expansion and selection as an ExpansionMemento.
 */
package net.talvomex.gui.grid;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class GenericTreeTable extends JTreeTable {

    protected GenericTreeTableModel theModel;

    public GenericTreeTable(GenericTreeTableModel theModel) {
        super(theModel);
        this.theModel = theModel;
        setAutoCreateColumnsFromModel(false);
        setUI(new GridTableUI());
        tree.setShowsRootHandles(true);
        // Tree legs are not painted: both leg-painting hooks are overridden with empty bodies, so
        // only the root handles remain.
        tree.setUI(new BasicTreeUI() {
            protected void paintHorizontalPartOfLeg(
                    Graphics g,
                    Rectangle clipBounds,
                    Insets insets,
                    Rectangle bounds,
                    TreePath path,
                    int row,
                    boolean isExpanded,
                    boolean hasBeenExpanded,
                    boolean isLeaf) {}

            protected void paintVerticalPartOfLeg(
                Graphics g,
                Rectangle clipBounds,
                Insets insets,
                TreePath path) {}

        });

        setColumnModel(theModel.getColumnModel());
        installSelectionTracker();
    }

    protected TreeTableModelAdapter createTableModelAdapter() {
        return new GenericTreeTableModelAdapter(this);
    }

    public GenericTreeTableModel getTheModel() {
        return theModel;
    }

    protected Component getCellComponentForToolTip(int row, int col) {
        TreePath path = tree.getPathForRow(row);
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        // No tooltip component for column 0, for grouping rows or for a missing node.
        if (col == 0 || node == null || !node.isLeaf()) return null;
        return super.getCellComponentForToolTip(row, col);
    }

    protected int getCellPreferredWidth(int row, int col) {
        if (getModel().getValueAt(row, col) instanceof GenericTreeTableModel.GroupingNode) {
            // Grouping cells span every column (see getCellRect), so they report -1 instead of a
            // width measured in one column.
            return -1;
        } else {
            return super.getCellPreferredWidth(row, col);
        }
    }

    public void setGroupCellRenderer(TreeCellRenderer renderer) {
        getTreeToTableCellRenderer().setGroupCellRenderer(renderer);
    }

    public TableCellEditor getCellEditor(int row, int column) {
        Object node = getValueAt(row, column);
        if (node instanceof GenericTreeTableModel.GroupingNode) {
            return getDefaultEditor(TreeTableModel.class);
        } else {

            return super.getCellEditor(row, column);
        }
    }

    public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
        Rectangle rect = super.getCellRect(row, column, includeSpacing);
        Object rowNode = ((TreeTableModelAdapter) getModel()).nodeForRow(row);
        // A non-leaf row's rectangle starts at x 0 and covers the total column width less one
        // column margin; e.g. columns summing to 500 with margin 1 give a 499-wide rect for every
        // column of that row.
        if (rowNode != null && theModel != null && !theModel.isLeaf(rowNode)) {
            rect.setLocation(0, rect.y);
            rect.setSize(
                getColumnModel().getTotalColumnWidth() - getColumnModel().getColumnMargin(),
                    rect.height);
        }
        return rect;
    }

    public int[] getModelRow(int visualRowIndex) {
        TreeTableModelAdapter adapter = (TreeTableModelAdapter) getModel();
        Object node = adapter.nodeForRow(visualRowIndex);
        return theModel.getModelIndexForChildren(node);
    }

    public int getModelRowIndex(int visualRowIndex) {
        TreeTableModelAdapter adapter = (TreeTableModelAdapter) getModel();
        Object node = adapter.nodeForRow(visualRowIndex);
        return theModel.getModelIndexFor(node);
    }

    public int getVisualIndex(int modelIndex) {
        TreeTableModelAdapter adapter = (TreeTableModelAdapter) getModel();
        Object node = theModel.getNodeForModelIndex(modelIndex);
        return adapter.rowForNode(node);
    }

    /**
     * Records the selected tree paths and each expanded path among the currently visible rows;
     * rows hidden under collapsed parents are not visited.
     */
    public ExpansionMemento getTableMemento() {
        ExpansionMemento memento = new ExpansionMemento();
        memento.setSelectedPaths(tree.getSelectionPaths());
        for (int row = 0; row < getRowCount(); row++) {
            if (tree.isExpanded(row)) {
                memento.addExpandedPath(tree.getPathForRow(row));
            }
        }
        return memento;
    }

    public void setTableMemento(ExpansionMemento memento) {
        // Paths are expanded before selection is restored because a path's row exists only once
        // its ancestors are expanded; getRowForPath gives -1 for paths still hidden, and those are
        // skipped.
        for (Iterator i = memento.expandedPaths.iterator(); i.hasNext();) {
            TreePath path = (TreePath) i.next();
            tree.expandPath(path);
        }
        try {
            // Adjusting mode batches the restored intervals, and the finally block clears it even
            // if a lookup throws.
            getSelectionModel().setValueIsAdjusting(true);
            if (memento.selectedPaths != null) {
                for (int pathIndex = 0; pathIndex < memento.selectedPaths.length; pathIndex++) {
                    int row = tree.getRowForPath(memento.selectedPaths[pathIndex]);
                    if (row >= 0) getSelectionModel().addSelectionInterval(row, row);
                }
                getSelectionModel().setValueIsAdjusting(false);
                Rectangle visible = getVisibleRect();
                // Scrolls to the lead selected row in the column at the top-left of the visible
                // area, keeping the horizontal position.
                int col = columnAtPoint(visible.getLocation());
                int index = getSelectionModel().getLeadSelectionIndex();
                if (index < getRowCount()) {
                    Rectangle cellRect = getCellRect(index, col, true);
                    scrollRectToVisible(cellRect);
                }
            }
        } finally {
            getSelectionModel().setValueIsAdjusting(false);
        }
        return;
    }

    public void setDefaultRenderer(Class columnClass, TableCellRenderer renderer) {
        // Every renderer registered by class is wrapped, so grouping nodes go to the tree-table
        // renderer and leaf nodes are unwrapped to their column value before the given renderer
        // sees them.
        super.setDefaultRenderer(columnClass, new GenericTreeTableCellRenderer(renderer));
    }

    public void setDefaultEditor(Class columnClass, TableCellEditor editor) {
        // Editors are wrapped the same way, with GenericTreeTableCellEditor.
        super.setDefaultEditor(columnClass, new GenericTreeTableCellEditor(editor));
    }

    /**
     * Snapshot produced by getTableMemento and replayed by setTableMemento, which reads the
     * package-private fields directly; the public getters return copies, while the setter keeps
     * the array it is given.
     */
    public class ExpansionMemento {
        TreePath[] selectedPaths;
        ArrayList expandedPaths = new ArrayList();

        public void setSelectedPaths(TreePath[] selectionPaths) {
            selectedPaths = selectionPaths;
        }

        public TreePath[] getSelectedPaths() {
            return (selectedPaths == null) ? null : selectedPaths.clone();
        }

        public void addExpandedPath(TreePath expandedPath) {
            expandedPaths.add(expandedPath);
        }

        public ArrayList getExpandedPaths() {
            return new ArrayList(expandedPaths);
        }
    }
}
