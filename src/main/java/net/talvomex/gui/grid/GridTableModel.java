package net.talvomex.gui.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A sortable, groupable {@link TableModel} which operates on a non-tree
 * {@link TableModel}. Grouping and tree'ing are performed on the rows of the
 * underlying table model.
 *
 */
public class GridTableModel extends SortableTreeTableModel
{
    // Store the list of columns that are currently grouped against.
    private List groupByColumns;

    // Use this strategy to transform the values that nodes are grouped on.
    private GroupValueMappingStrategy groupValueStrategy;


    /**
     * Create a grouping wrapper around the {@link TableModel} <b>tm</b>, using the default
     * grouping strategy.
     *
     * @param tm a non-tree table model to wrap.
     */
    public GridTableModel(TableModel tm) {
        // Passing true registers this wrapper with the wrapped model.
        this(tm, new DefaultGroupMappingStrategy(), true);
    }


    /**
     * Construct the wrapper model, specifying a specific <b>strategy</b> in how
     * we create grouped values. The <b>tm</b> table model is a non-tree regular
     * model. The strategy lets us use a {@link net.talvomex.gui.grid.GroupValueMappingStrategy}
     * to map values.
     * <p>
     * @see net.talvomex.gui.grid.GroupValueMappingStrategy
     *
     * @param tm a non-tree table model to wrap.
     * @param strategy inject a specific grouping strategy.
     * @param shouldRegisterWithTableModel whether to register with the wrapped table model.
     */
    public GridTableModel(TableModel tm,
                          GroupValueMappingStrategy strategy,
                          boolean shouldRegisterWithTableModel) {
        // The strategy and the grouping list are assigned only after the super constructor
        // returns, so nothing that super runs can rely on either of them.
        super(tm, shouldRegisterWithTableModel);
        this.groupValueStrategy = strategy;
        groupByColumns = new ArrayList();
    }


    /**
     * Factory method for creating <GridNode> nodes.
     *
     * @param aUserObject the root node's label.
     * @return the new grid node object.
     */
    protected GenericTreeTableModel.GroupingNode createRootNode(String aUserObject) {
        // The root must be a GridNode, because insertLeafNode and sortGroupDataBy cast it to one.
        // Having no column, its getUserObject returns this label.
        return new GridNode(aUserObject);
    }


    /**
     * Returns <b>true</b> iff the column is grouped, otherwise it's <b>false</b>.
     *
     * @param column is the column a candidate for grouping?
     * @return true if it's grouped, false otherwise.
     */
    public boolean isColumnGrouped(SortableTableColumn column) {
        return groupByColumns.contains(column);
    }


    /**
     * Returns a boolean value indicating whether any of the columns that
     * are part of the table are currently grouped.  The answer is calculated by
     * checking to see whether the list of grouped columns is non-empty.
     *
     * @return boolean as to whether any of the columns are currently grouped
     */
    public boolean areAnyColumnsGrouped() {
        return !groupByColumns.isEmpty();
    }


    /**
     * List of grouped columns in the order they are grouped.
     * The list is a copy and can't be mutated to alter state.
     *
     * @return a copy of the grouped columns.
     */
    public List getGroupedColumns() {
        // Callers get a copy, so changing the returned list never changes the grouping.
        return copyList(groupByColumns);
    }


    /**
     * Returns the columns that are currently used for sorting but are
     * not grouped. The return value is in the order of the sorted columns.
     *
     * @return sorted, ungrouped columns in the table.
     */
    public List getSortedColumns() {
        List sortedColumns = new ArrayList();
        // Keeps the comparator's sort order and drops grouped columns. Grouped columns are no
        // longer displayed, so they cannot sort leaves.
        LinkedList columns = getSortedColumnComparator().sortedColumns;
        for(Object column1 : columns) {
            SortableTableColumn column = (SortableTableColumn) column1;
            if (!isColumnGrouped(column)) {
                sortedColumns.add(column);
            }
        }

        return sortedColumns;
    }


    /**
     * Sort this model's data by the column selected. You may specify a grouped
     * column here and it will perform the sort. If the column is part
     * of the grouping columns the group nodes grouped on it are sorted.
     */
    public void sortBy(SortableTableColumn col) {
        // A displayed column sorts the leaf rows. A grouped column is off the display, so it sorts
        // the group nodes built on it instead. A column that is neither displayed nor grouped is
        // ignored.
        if (isColumnDisplayed(col)) {
            setColumnSortOrder(col);
            sortTableDataBy(col);
        } else {
            if (isColumnGrouped(col)) {
                List parents = sortGroupDataBy(col);
                if (parents != null) {
                    for (Iterator i = parents.iterator(); i.hasNext();) {
                        // A parent is listed once for each of its children grouped on the column,
                        // so the same subtree can be reported several times.
                        notifySubtreeChanged((DefaultMutableTreeNode) i.next());
                    }
                }
            }
        }
    }


    /**
     * This replaces basic node sorting with our own implementation.
     * The difference is the second level of nesting. If the child nodes
     * of a node are GridNodes, those must be asked to sort themselves.
     */
    protected void sortNode(DefaultMutableTreeNode node) {
        // Checks only the first child. All children of a node are of one kind, because leaves are
        // inserted only at the depth equal to the number of grouped columns.
        if (node.getChildCount() > 0) {
            TreeNode child = node.getFirstChild();
            if (child instanceof GridNode) {
                for (Enumeration e = node.children(); e.hasMoreElements();) {
                    sortNode((GridNode) e.nextElement());
                }
            } else if (node instanceof GridNode) {
                ((GridNode) node).sortChildren(getSortedColumnComparator());
                notifyNodeOrderChanged(node);
            }
        }
    }


    /**
     * This just searches for all nodes who are GridNodes (non leaf nodes)
     * grouped on the indicated column and asks their parents to sort
     * their children based on that column.
     */
    private List sortGroupDataBy(SortableTableColumn col) {
        // The root is also enumerated, but it has no column, so isGroupedOn skips it. Every group
        // node's parent is the root or another group node, which makes the cast safe.
        Enumeration e = ((DefaultMutableTreeNode) root).breadthFirstEnumeration();
        List parentList = new ArrayList();
        while (e.hasMoreElements()) {
            Object node = e.nextElement();
            if (node instanceof GridNode) {
                GridNode current = (GridNode) node;
                if (current.isGroupedOn(col)) {
                    GridNode parent = ((GridNode) current.getParent());
                    // Siblings all belong to the same grouping level and share one column, so the
                    // child's comparator orders the whole sibling list.
                    parent.sortChildren(current.getComparator());
                    parentList.add(parent);
                }
            }
        }

        return parentList;
    }


    /**
     * Rebuild the grouping structure from scratch, making no attempt at
     * preserving what was selected. Every row of the underlying table model
     * is inserted again as a leaf node.
     */
    public void regroup() {
        ((DefaultMutableTreeNode) root).removeAllChildren();

        // Row indices become leaves in row order. Every insertion keeps each child list sorted.
        // With zero rows the root stays empty.
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            GenericTreeTableModel.LeafNode node = new GenericTreeTableModel.LeafNode(i);
            insertLeafNode(node);
        }
    }


    /**
     * Indirection that lets us use the strategy object.
     */
    protected Object getTransformedValueAt(GenericTreeTableModel.LeafNode child, TableColumn col) {
        // Leaf values go through the same strategy used to build GridNode.groupValue, so leaves
        // and group nodes are compared on mapped values.
        return groupValueStrategy.transformValue(super.getTransformedValueAt(child, col));
    }





    /**
     * Key under which grouping listeners are stored. It is loaded on first use. Add, remove and
     * fire must all use this same key, or registered listeners are never found.
     */
    static Class genericGroupingListenerClass;

    /**
     * Attach a listener for when columns get grouped.
     *
     * @param listener a grouping listener.
     */
    public void addColumnGroupingListener(GridGroupingListener listener) {
        listenerList.add(genericGroupingListenerClass == null ?
                (genericGroupingListenerClass = classForName("net.talvomex.gui.grid.GenericGroupingListener")):genericGroupingListenerClass, listener);
    }


    /**
     * Detach a listener for when columns get grouped.
     *
     * @param listener a grouping listener.
     */
    public void removeColumnGroupingListener(GridGroupingListener listener) {
        listenerList.remove(genericGroupingListenerClass == null ?
                (genericGroupingListenerClass = classForName("net.talvomex.gui.grid.GenericGroupingListener")):genericGroupingListenerClass, listener);
    }


    /**
     * Inform listeners that the column <i>column</i> has been grouped.
     *
     * @param column a column that has been grouped.
     */
    protected void fireGroupingAdded(SortableTableColumn column) {
        EventListener[] listeners = listenerList.getListeners(
                             genericGroupingListenerClass == null ?
                (genericGroupingListenerClass = classForName("net.talvomex.gui.grid.GenericGroupingListener")):genericGroupingListenerClass);
        // Every listener stored under the key is cast to GridGroupingListener, so only that type
        // may be registered under it.
        for (int i = 0; i < listeners.length; i++) {
            ((GridGroupingListener) listeners[i]).groupingAdded(column);
        }
    }


    /**
     * Insert a leaf node into the appropriate sub-tree. This involves drilling
     * down a path and possibly forcing the path to be created if part of the
     * path does not exist.
     * <p>
     * Once we find the insertion point (the most inner group by column)
     * we insert the child and get it's position.
     *
     * @param node the leaf node to insert into the tree.
     * @return the first newly created node on the path, or the inserted leaf.
     */
    private TransactionRecord insertLeafNode(GenericTreeTableModel.LeafNode node) {
        // Walks down one level per grouped column, outermost first, creating any missing group
        // node on the way. With no grouped columns the leaf goes straight under the root.
        GridNode current = (GridNode) root;
        TransactionRecord rec = null;
        for (int i = 0; i < groupByColumns.size(); i++) {
            SortableTableColumn currentColumn = (SortableTableColumn) groupByColumns.get(i);
            TransactionRecord record = current.findAndInsert(node, currentColumn);
            current = (GridNode) record.node;
            // Only the first new node is kept. It is the top of the whole newly created branch,
            // and everything below it is new too.
            if (rec == null && record.isNewNode()) {
                rec = record;
            }
        }
        int indexOfAdd = current.add(node, getSortedColumnComparator());
        // No group node was created, so the leaf itself is the change.
        if (rec == null) {
            return new TransactionRecord(node, indexOfAdd, true);
        } else {
            return rec;
        }
    }


    /**
     * Reset the grouping. We have to remove all grouping columns and insert
     * them back into the table/column model. Each one is placed back into the
     * column model at its model index (or at the end if the model index is
     * past the current column count). Columns are processed in model index
     * order.
     */
    protected void internalResetGrouping() {
        // Columns are reinserted in ascending model index, so earlier columns take their slots
        // before later ones shift them. For example, model index 5 with 3 displayed columns is
        // clamped to 3 and appended at the end.
        sortGroupByColumns();
        for (Iterator i = groupByColumns.iterator(); i.hasNext();) {
            TableColumn col = (TableColumn) i.next();
            int displayIndex =
                    Math.min(col.getModelIndex(), columnModel.getColumnCount());
            columnModel.addToDisplay(displayIndex, col);
        }
        // Cleared only after every column is back on display. The tree is not rebuilt here.
        groupByColumns.clear();
    }


    /**
     * Sort the group by columns to process them by their position in the
     * table model (least to greatest column model index).
     */
    private void sortGroupByColumns() {
        Collections.sort(groupByColumns, new ModelIndexComparator());
    }


    /**
     * The column (in display index order) is to be added to the group by
     * columns. The column is removed from the display and appended to
     * the group by column list.
     *
     * @param displayedColumnIndex display index to add as grouping column.
     */
    public void groupBy(final int displayedColumnIndex) {
        // Goes through the single-column overload, so the groupable check still applies.
        SortableTableColumn col = convertDisplayIndexToTableColumn(displayedColumnIndex);
        groupBy(col);
    }


    /**
     * This is a collection of table columns we wish to position at the
     * end of the group by columns. We remove them all, and then ask
     * the tree to regroup itself. Last, we post events for each
     * table column.
     *
     * @param listOfTableColumns the columns to remove from the table and add
     * to the table's grouping.
     */
    public void groupBy(List listOfTableColumns) {
        // An empty list triggers no regroup and no events.
        if (listOfTableColumns.isEmpty()) return;

        for (Iterator i = listOfTableColumns.iterator(); i.hasNext();) {
            SortableTableColumn col = (SortableTableColumn) i.next();
            // New columns are appended after existing ones and become the innermost grouping
            // levels.
            groupByColumns.add(col);
            doRemoveColumnFromDisplay(col);
        }
        // The tree is rebuilt once for the whole batch. Listeners are told afterwards, so they see
        // the new tree.
        regroupAndFire();
        for (Iterator i = listOfTableColumns.iterator(); i.hasNext();) {
            fireGroupingAdded((SortableTableColumn) i.next());
        }
    }


    /**
     * Add a single column to the grouping, if the column is groupable.
     *
     * @param col the table column to add to the grouping columns.
     */
    public void groupBy(SortableTableColumn col) {
        if (col.isGroupable()) {
            // A column that cannot be grouped is ignored without notice.
            groupBy(Collections.singletonList(col));
        }
    }


    /**
     * Find the TreePath to the group node at path <i>path</i>. The path given
     * will be an array of group values, optionally starting with the root's
     * user object.
     *
     * @param path an array of values to search the tree for.
     * @return TreePath of path if found, and <b>null</b> otherwise.
     */
    public TreePath findTreePath(Object[] path) {
        // Special case: given path starts with the root's user object.
        if (((GridNode) getRoot()).getUserObject().equals(path[0])) {
            // path must be non-empty, since path[0] is read. When it names the root, one slot per
            // value is enough and the search starts at path[1].
            GridNode[] realPath = new GridNode[path.length];
            realPath[0] = (GridNode) getRoot();
            return findTreePathByValue(1, path, 0, realPath);
        } else {
            // Otherwise the root takes one extra slot. For example, {"A","B"} gives {root, A node,
            // B node}.
            GridNode[] realPath = new GridNode[path.length + 1];
            realPath[0] = (GridNode) getRoot();
            return findTreePathByValue(0, path, 0, realPath);
        }
    }


    /**
     * Search the tree for the given path's nodes and return the
     * TreePath that leads to that node. Each value in the given path
     * corresponds to a group value at the corresponding depth. A linear
     * search is done among the children and the first match is used.
     *
     * @param currentPathIndex which path (as in object[]) value are we trying to find?
     * @param path the array of object values we're trying to locate the tree path to.
     * @param realPathIndex the index to the parent on the real path as it's built up.
     * @param realPath the actual path we're building.
     * @return the TreePath if we find the real path, and <b>null</b> otherwise.
     */
    private TreePath findTreePathByValue(int currentPathIndex,
                                         Object[] path,
                                         int realPathIndex,
                                         GridNode[] realPath) {
        // One tree level is matched per value, and the first value that has no match returns null.
        for (int i = currentPathIndex; i < path.length; i++) {
            GridNode parent = realPath[realPathIndex];
            GridNode child = findChildByValue(parent, path[i]);
            if (child == null) return null;

            realPath[realPathIndex + 1]= child;
            realPathIndex++;
        }

        return new TreePath(realPath);
    }


    /**
     * Locate the child (which is a GridNode) of parent <i>parent</i>
     * whose group value compares equal to the given <i>value</i>, using
     * the child's column comparator.
     *
     * @param parent the parent to drill down into.
     * @param value the value we want to use as an index.
     * @return null, or the selected child who matches.
     */
    private GridNode findChildByValue(GridNode parent, Object value) {
        for (int i = 0; i < getChildCount(parent); i++) {
            GridNode child = (GridNode) getChild(parent, i);
            // The first child whose comparator reports 0 against its mapped group value wins, so
            // callers should pass values in mapped form.
            if (child.getComparator().compare(child.groupValue, value) == 0) return child;
        }
        return null;
    }


    /**
     * Are any columns currently grouped?
     *
     * @return true if it's grouping, false otherwise.
     */
    public boolean doGroupsExist() {
        // Same as areAnyColumnsGrouped.
        return !groupByColumns.isEmpty();
    }

    /**
     * The column objects are rebuilt when the wrapped model's structure changes, so each grouped
     * column is swapped for its new instance by identifier and kept off the display. Grouped
     * columns no longer in the model are dropped.
     */
    protected void initializeColumnModel() {
        super.initializeColumnModel();
        // Still null while the super constructor runs.
        if (groupByColumns != null) {
            List newGroupByColumns = new ArrayList();
            for (Iterator i = groupByColumns.iterator(); i.hasNext();) {
                Object identifier = ((TableColumn) i.next()).getIdentifier();
                try {
                    SortableTableColumn column = (SortableTableColumn) columnModel.getColumn(identifier);
                    newGroupByColumns.add(column);
                    doRemoveColumnFromDisplay(column);
                } catch (IllegalArgumentException columnGone) {
                    // no column with that identifier any more
                }
            }
            groupByColumns = newGroupByColumns;
        }
    }










    /**
     * Orders columns by ascending model index, with null first.
     */
    private class ModelIndexComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            if (o1 == o2) return 0;
            if (o1 == null) return -1;
            if (o2 == null) return 1;

            if (o1 instanceof TableColumn && o2 instanceof TableColumn) {
                int o1Index = ((TableColumn) o1).getModelIndex();
                int o2Index = ((TableColumn) o2).getModelIndex();

                if (o1Index == o2Index) return 0;
                if (o1Index > o2Index) return 1;
                if (o1Index < o2Index) return -1;
            }

            return -1;
        }
    }


    /**
     * Records which node changed, where it sits in its parent, and whether it was newly created.
     */
    protected class TransactionRecord {
        DefaultMutableTreeNode node;
        int index;
        boolean wasNodeInserted;

        public TransactionRecord(DefaultMutableTreeNode node, int index, boolean wasNodeInserted) {
            this.node = node;
            this.index = index;
            this.wasNodeInserted = wasNodeInserted;
        }

        public boolean isNewNode() {
            return wasNodeInserted;
        }
    }










    /**
     * Loads the named class at run time via Class.forName().
     * <p>
     * @param className the name of the class to load.
     * @return the class loaded by Class.forName()
     */
    static Class classForName(String className) {
      try {
        return Class.forName(className);
      }
      catch (ClassNotFoundException e) {
        // Turns the checked exception into an error and keeps the original as its cause.
        throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
      }
    }












    /**
     * A hierarchical node that represents a grouped column.
     * A GridNode is representative of another level of depth in the
     * drill down; its children are either further GridNodes or
     * leaf nodes (LeafNode).
     * <p>
     * For example, if we chose to group by employees names and cities, we
     * would have 2 GridNode's. One node would have the selected value for
     * employee names, and be parent to other nodes. These children will
     * be GridNodes of the city column.
     */
    public class GridNode extends GenericTreeTableModel.GroupingNode
    {
        SortableTableColumn tableColumn;
        Object groupValue;

        public GridNode(GenericTreeTableModel.LeafNode aNodeValue, SortableTableColumn column) {
            // The label is built from the leaf, but getUserObject returns groupValue once a column
            // is set. groupValue is taken from the first leaf that created the group.
            super("GroupNode-" + aNodeValue.toString());
            tableColumn = column;
            groupValue = GridTableModel.this.groupValueStrategy.transformValue(GridTableModel.this.getValueAt(aNodeValue, tableColumn));
        }

        public GridNode(Object aUserObject) {
            super(aUserObject);
        }


        /**
         * This is the grouping value for this node. We piggyback
         * off the user object that represents each node. (The
         * user object here is usually used as part of the tree
         * structure rendering.)
         *
         * @return the group value, or the plain user object if this node has no column.
         */
        public Object getUserObject() {
            // Only the root has no column.
            if (tableColumn == null) {
                return super.getUserObject();
            }

            return groupValue;
        }


        /**
         * Equality uses only column and group value. Nodes with the same value in different
         * branches, for example the same city under two names, are therefore equal.
         */
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof GridNode)) return false;

            final GridNode gridNode = (GridNode) o;

            if (groupValue != null ? !groupValue.equals(gridNode.groupValue) : gridNode.groupValue != null) return false;
            if (tableColumn != null ? !tableColumn.equals(gridNode.tableColumn) : gridNode.tableColumn != null) return false;

            return true;
        }


        /**
         * Built from the same two fields as equals, so equal nodes hash alike.
         */
        public int hashCode() {
            int result;
            result = (tableColumn != null ? tableColumn.hashCode() : 0);
            result = 29 * result + (groupValue != null ? groupValue.hashCode() : 0);
            return result;
        }


        /**
         * Insert the node <i>newChild</i> into it's proper position among
         * this node's children, as determined by <i>comparator</i>. A child
         * that compares equal to existing ones is placed after them.
         *
         * @param newChild the new child to insert into this node.
         * @param comparator a comparator that has embedded some code to sort
         * nodes for us.
         * @return position where the node was inserted.
         */
        public int add(MutableTreeNode newChild, Comparator comparator) {
            // Children must already be sorted by the comparator for the binary search to place the
            // node correctly.
            int index = find(newChild, comparator);
            if (index == -1) {
                insert(newChild, 0);
                return 0;
            } else if (index != getChildCount() &&
                       comparator.compare(getChildAt(index), newChild) == 0) {
                while (index < getChildCount() && comparator.compare(getChildAt(index), newChild) == 0)
                    index++;
                insert(newChild, index);
                return index;
            } else {
                insert(newChild, index);
                return index;
            }
        }


        /**
         * Add a child in the order given by the model's sorted column comparator.
         *
         * @param newChild the new child to insert into this node.
         * @see DefaultMutableTreeNode#add(javax.swing.tree.MutableTreeNode)
         */
        public void add(MutableTreeNode newChild) {
            add(newChild, GridTableModel.this.getSortedColumnComparator());
        }


        /**
         * A binary search is used to find the insertion point into this
         * node's children.
         *
         * @param value the node value we have to insert into this data model.
         * @param comparator a comparator that has embedded some code to sort
         * nodes for us.
         * @return insertion point for <i>value</i>.
         */
        private int find(MutableTreeNode value, Comparator comparator) {
            // Lower-bound search. It returns the first child index whose comparison with value is
            // not negative, or the child count if none. For children comparing less, less, equal,
            // greater it returns 2, and for no children it returns 0.
            int low = -1;
            int high = getChildCount();

            while ((high - low) > 1) {
                int partition = ((high + low) / 2);
                Object currentChild = getChildAt(partition);
                // The child is always the first argument and the inserted node the second.
                int result = comparator.compare(currentChild, value);
                if (result < 0)
                    low = partition;
                else
                    high = partition;
            }

            return high;
        }


        /**
         * A special flavor of <b>add</b> that finds or creates the group node
         * for <i>leaf</i> on the given column. The transaction record is returned
         * so we can denote the node where the change occurred and whether it
         * was newly created.
         *
         * @return a transaction 'log' of the addition.
         */
        protected TransactionRecord findAndInsert(GenericTreeTableModel.LeafNode leaf, SortableTableColumn columnToGroupBy) {
            // If the child at the lower bound compares equal, the leaf belongs to that existing
            // group. Otherwise a new group node is inserted there, which keeps the groups sorted
            // by this column.
            int index = find(leaf, columnToGroupBy.getComparator());
            if (index == -1) {
                GenericTreeTableModel.GroupingNode node = new GridNode(leaf, columnToGroupBy);
                insert(node, 0);
                return new TransactionRecord(node, 0, true);
            } else if (index != getChildCount() &&
                columnToGroupBy.getComparator().compare(getChildAt(index), leaf) == 0) {
                return new TransactionRecord((GenericTreeTableModel.GroupingNode) getChildAt(index), index, false);
            } else {
                GenericTreeTableModel.GroupingNode node = new GridNode(leaf, columnToGroupBy);
                insert(node, index);
                return new TransactionRecord(node, index, true);
            }
        }


        /**
         * Return the column associated with this GridNode.
         *
         * @return table column for this node.
         */
        public SortableTableColumn getTableColumn() {
            return tableColumn;
        }


        /**
         * Return the comparator used to sort this GridNode.
         *
         * @return comparator used to sort GridNode.
         */
        public Comparator getComparator() {
            // Valid only for group nodes. The root has no column.
            return tableColumn.getComparator();
        }


        /**
         * Is this node grouped on the given table column?
         *
         * @param col candidate table column to match.
         * @return true iff this node is grouped on column <i>col</i>
         */
        public boolean isGroupedOn(SortableTableColumn col) {
            // The root is never grouped on a column.
            if (tableColumn == null) return false;
            return tableColumn.equals(col);
        }
    }
}
