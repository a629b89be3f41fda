package net.talvomex.gui.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.RowHighlightColorHandler;

/**
 * A table whose rows are the visible nodes of a tree: the column of class TreeTableModel shows the
 * tree itself (handles, indentation and the node label), the other columns show the node's values.
 * <p>
 * A JTree serves as the renderer of the tree column; a click in that column is handed to the tree,
 * which expands or collapses the node. The table's row selection is also the tree's row
 * selection. The rows are adapted by a {@link TreeTableModelAdapter} (see
 * {@link #createTableModelAdapter()}), whose primary keys let the table keep its selection while
 * nodes expand, collapse or move.
 * <p>
 * The root node is not shown.
 */
public class JTreeTable extends EnhancedTable {

    /** The tree that draws the tree column. */
    protected TreeTableCellRenderer tree;

    private TreeTableModel treeTableModel;

    private boolean unfocusedBackgroundRendering = false;

    private boolean rowHighlights = false;

    /**
     * @param treeTableModel the nodes and their column values
     */
    public JTreeTable(TreeTableModel treeTableModel) {
        super();
        this.treeTableModel = treeTableModel;

        // The tree gets its model only after the adapter has registered its listeners, so that the
        // tree (and its UI, installed again below) hear of model changes and expansions before the
        // adapter tells the table: listeners are told last-registered first, and the table's rows
        // must already be the tree's new rows when it rebuilds its selection.
        tree = new TreeTableCellRenderer();
        tree.setRootVisible(false);
        TreeTableSelectionModel selectionWrapper = new TreeTableSelectionModel();
        tree.setSelectionModel(selectionWrapper);
        setSelectionModel(selectionWrapper.getListSelectionModel());
        setModel(createTableModelAdapter());
        tree.setModel(treeTableModel);
        tree.updateUI();
        tree.setRowHeight(getRowHeight());

        // Put in directly: a subclass may wrap what goes through setDefaultRenderer/Editor.
        defaultRenderersByColumnClass.put(TreeTableModel.class, tree);
        defaultEditorsByColumnClass.put(TreeTableModel.class, new TreeTableCellEditor());
    }

    /**
     * Creates the table model that turns the tree's visible nodes into rows. Called once from the
     * constructor, when the tree exists but has no model yet.
     *
     * @return the adapter
     */
    protected TreeTableModelAdapter createTableModelAdapter() {
        return new TreeTableModelAdapter(this);
    }

    /**
     * Installs selection tracking again, e.g. after the column model was replaced, so that the
     * tracker also follows the new column selection.
     */
    protected void installSelectionTracker() {
        setSelectionModel(getSelectionModel());
    }

    /**
     * @return the tree that draws the tree column
     */
    public JTree getTree() {
        return tree;
    }

    public TreeTableModel getTreeTableModel() {
        return treeTableModel;
    }

    /**
     * @return the renderer of the tree column, which also holds the renderer of the node labels
     */
    public TreeTableCellRenderer getTreeToTableCellRenderer() {
        return tree;
    }

    public void expandPath(TreePath path) {
        tree.expandPath(path);
    }

    public void collapsePath(TreePath path) {
        tree.collapsePath(path);
    }

    /**
     * @param unfocusedRendering true to draw selected rows in the control colour while the table
     *        does not have the focus
     */
    public void setUnfocusedBackgroundRendering(boolean unfocusedRendering) {
        this.unfocusedBackgroundRendering = unfocusedRendering;
        repaint();
    }

    /**
     * @param rowHighlights true to give the tree column alternating row colours (see
     *        RowHighlightColorHandler)
     */
    public void setRowHighlights(boolean rowHighlights) {
        this.rowHighlights = rowHighlights;
        repaint();
    }

    /**
     * Keeps the tree's rows as high as the table's.
     */
    public void setRowHeight(int rowHeight) {
        super.setRowHeight(rowHeight);
        if (tree != null && tree.getRowHeight() != rowHeight) {
            tree.setRowHeight(rowHeight);
        }
    }

    /**
     * Gives a renderer component the colours of its cell: the table's selection colours for a
     * selected row (the control colour instead while the table lacks the focus, when
     * unfocusedRendering is set), the table's colours otherwise.
     *
     * @param table the table
     * @param comp the renderer component
     * @param isSelected whether the cell's row is selected
     * @param unfocusedRendering whether selected rows of an unfocused table use the control colour
     */
    public static void setBackgroundForegroundColors(JTable table, Component comp, boolean isSelected,
            boolean unfocusedRendering) {
        if (isSelected) {
            boolean focused = table == KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
            if (unfocusedRendering && !focused) {
                comp.setBackground(SystemColor.control);
                comp.setForeground(table.getForeground());
            } else {
                comp.setBackground(table.getSelectionBackground());
                comp.setForeground(table.getSelectionForeground());
            }
        } else {
            comp.setBackground(table.getBackground());
            comp.setForeground(table.getForeground());
        }
    }

    /**
     * The JTree that draws the tree column: for each row it paints itself shifted so that only the
     * row's node shows in the cell. Group (non-leaf) nodes are drawn by the group cell renderer.
     */
    public class TreeTableCellRenderer extends JTree implements TableCellRenderer {

        /** The row being painted. */
        protected int visibleRow;

        private TreeCellRenderer groupCellRenderer;

        TreeTableCellRenderer() {
            super((javax.swing.tree.TreeModel) null);
        }

        /**
         * Sets the renderer of the node labels, e.g. a DefaultGroupCellRenderer.
         */
        public void setGroupCellRenderer(TreeCellRenderer renderer) {
            groupCellRenderer = renderer;
            setCellRenderer(renderer);
        }

        public TreeCellRenderer getGroupCellRenderer() {
            return groupCellRenderer;
        }

        /**
         * After a look and feel change the rows keep the table's height.
         */
        public void updateUI() {
            super.updateUI();
            if (JTreeTable.this.tree == this) {
                setRowHeight(JTreeTable.this.getRowHeight());
            }
        }

        /**
         * The tree is always as high as the table, so that every row can be painted.
         */
        public void setBounds(int x, int y, int w, int h) {
            super.setBounds(x, 0, w, JTreeTable.this.getHeight());
        }

        public void paint(Graphics g) {
            g.translate(0, -visibleRow * getRowHeight());
            super.paint(g);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            setBackgroundForegroundColors(table, this, isSelected, unfocusedBackgroundRendering);
            if (!isSelected && rowHighlights) {
                Color highlight = RowHighlightColorHandler.getBgColor(row);
                if (highlight != null) {
                    setBackground(highlight);
                }
            }
            visibleRow = row;
            return this;
        }
    }

    /**
     * The editor of the tree column: it never edits, but hands mouse presses to the tree, which
     * expands or collapses the node under the mouse.
     */
    public class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                int row, int column) {
            return tree;
        }

        public Object getCellEditorValue() {
            return null;
        }

        /**
         * Passes a mouse event to the tree, at the same place relative to the tree column's cell,
         * and returns false.
         */
        public boolean isCellEditable(EventObject e) {
            if (e instanceof MouseEvent) {
                MouseEvent me = (MouseEvent) e;
                int row = rowAtPoint(me.getPoint());
                for (int column = getColumnCount() - 1; column >= 0; column--) {
                    if (getColumnClass(column) == TreeTableModel.class) {
                        Rectangle cell = getCellRect(row < 0 ? 0 : row, column, true);
                        MouseEvent treeEvent = new MouseEvent(tree, me.getID(), me.getWhen(), me.getModifiersEx(),
                                me.getX() - cell.x, me.getY(), me.getClickCount(), me.isPopupTrigger(), me.getButton());
                        tree.dispatchEvent(treeEvent);
                        break;
                    }
                }
            }
            return false;
        }
    }

    /**
     * The tree's selection model, whose row selection is the table's: the table decides which rows
     * are selected, the tree's paths follow. What the tree itself does to its paths (e.g. clear
     * them when the model changes) does not touch the table's rows, so the table can keep its
     * selection by primary key across the change.
     */
    class TreeTableSelectionModel extends DefaultTreeSelectionModel {

        private boolean updatingPaths;

        TreeTableSelectionModel() {
            listSelectionModel.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    updateSelectedPathsFromSelectedRows();
                }
            });
        }

        ListSelectionModel getListSelectionModel() {
            return listSelectionModel;
        }

        /**
         * The rows belong to the table; a change of the paths leaves them alone.
         */
        public void resetRowSelection() {
        }

        private void updateSelectedPathsFromSelectedRows() {
            if (updatingPaths) {
                return;
            }
            updatingPaths = true;
            try {
                clearSelection();
                int min = listSelectionModel.getMinSelectionIndex();
                int max = listSelectionModel.getMaxSelectionIndex();
                for (int row = min; row >= 0 && row <= max; row++) {
                    if (listSelectionModel.isSelectedIndex(row)) {
                        TreePath path = tree.getPathForRow(row);
                        if (path != null) {
                            addSelectionPath(path);
                        }
                    }
                }
            } finally {
                updatingPaths = false;
            }
        }
    }
}
