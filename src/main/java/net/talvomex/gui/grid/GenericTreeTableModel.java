/*
 * Wraps a flat Swing TableModel as a tree whose root is a GroupingNode and whose LeafNode
 * descendants each point at one row index of the wrapped model. The constructor builds the root,
 * then a column model holding one column per wrapped column plus an extra hidden tree column, then
 * a flat root with one leaf per row. Subclasses supply the grouping through regroup, doGroupsExist
 * and internalResetGrouping. tableChanged sends wrapped-model events either to a full regroup, to
 * per-leaf change events, or to a structure change. Cell reads and writes go through a leaf's row
 * index to the wrapped model, and Expression predicates filter the column lists.
 */
package net.talvomex.gui.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import net.talvomex.gui.table.SelectableTableColumnModel;
import net.talvomex.gui.table.SelectionTrackable;
import net.talvomex.util.Expression;

/**
 * The <code>GenericTreeTableModel</code> is in charge of transforming a conventional
 * table data model (wrapped by this object) into a model that can fill the needs
 * of a <code>TreeTable</code>.
 */
public abstract class GenericTreeTableModel extends AbstractTreeTableModel 
  implements TableModelListener {
  
  /**
   * Identifier of the extra tree column, which sets it apart from data columns, whose identifiers
   * are their wrapped column names.
   */
  public static final String TREE_COLUMN_IDENTIFIER = "GenericTreeTableModel.treeColumn";

  /**
   * Column filters for getAllColumns and getDisplayedColumns; all but this one cast their argument
   * to SortableTableColumn.
   */
  public static final Expression ALL_COLUMNS = new Expression() {
    public boolean evaluate(Object column) {
      return true;
    }
  };
  public static final Expression REMOVABLE_COLUMNS = new Expression() {
    public boolean evaluate(Object column) {
      return ((SortableTableColumn)column).isRemovable();
    }
  };
  public static final Expression GROUPABLE_COLUMNS = new Expression() {
    public boolean evaluate(Object column) {
      return ((SortableTableColumn)column).isGroupable();
    }
  };
  public static final Expression NON_HIDDEN_COLUMNS = new Expression() {
    public boolean evaluate(Object column) {
      return !((SortableTableColumn)column).isHidden();
    }
  };
  protected TableModel tableModel;
  protected SelectableTableColumnModel columnModel;
  /**
   * Class caches, filled on first use through classForName.
   */
  static Class treeTableModelClass;
  static Class genericGroupingListenerClass;

  /**
   * Interior node of the tree; the root created by createRootNode is one of these.
   */
  public abstract class GroupingNode extends DefaultMutableTreeNode {

    public GroupingNode(Object object) {
      super(object);
    }

    public String toString() {
      Object obj = getUserObject();
      return obj != null ? obj.toString() : "null";
    }

    /**
     * Collects the row index of every LeafNode at any depth in a post-order walk. For children
     * [leaf row 4, subgroup(leaf 1, leaf 7)] it returns [4, 1, 7].
     */
    public int[] getModelIndexForChildren() {
      ArrayList list = new ArrayList();
      Enumeration e = depthFirstEnumeration();
      while (e.hasMoreElements()) {
        Object elem = e.nextElement();
        if (elem instanceof LeafNode) {
          LeafNode leaf = (LeafNode) elem;
          list.add(new Integer(leaf.getTableRowIndex()));
        }
      }
      int[] arr = new int[list.size()];
      for (int i = 0; i < list.size(); i++) {
        arr[i] = ((Integer) list.get(i)).intValue();
      }
      return arr;
    }

    /**
     * Reorders the children list in place and fires no event, so the caller must notify tree
     * listeners; the comparator receives child nodes.
     */
    public void sortChildren(Comparator comparator) {
      Collections.sort(children, comparator);
    }
  }

  

  /**
   * createRootNode runs before tableModel and columnModel are assigned, so a subclass sees them as
   * null there. Both initializers need tableModel, and listener registration comes last so events
   * arrive only once columns and root exist.
   */
  public GenericTreeTableModel(TableModel tableModel, 
      boolean shouldRegisterWithTableModel) {
    setRoot(createRootNode("The Root"));
    this.tableModel = tableModel;
    this.columnModel = createColumnModel();
    initializeColumnModel();
    initializeRoot();
    if (shouldRegisterWithTableModel) tableModel.addTableModelListener(this); 
  }

  private SelectableTableColumnModel createColumnModel() {
    return new SelectableTableColumnModel() {
      // Answers with the column's removable flag, so the tree column, marked non-removable in
      // initializeColumnModel, answers false.
      protected boolean shouldRemoveColumn(TableColumn stc) {
        return ((SortableTableColumn)stc).isRemovable();
      }
    };
  }

  protected abstract GroupingNode createRootNode(String title);

  public void clearDisplayedColumns() {
    columnModel.clearDisplayedColumns();
  }

  /**
   * Discards any grouping and gives the root one leaf per wrapped row, in row order.
   */
  private void initializeRoot() {
    ((GroupingNode) root).removeAllChildren();
    for (int i = 0; i < tableModel.getRowCount(); i++) {
      ((GroupingNode) root).add(new LeafNode(i));
    }
  }

  /**
   * The tree column takes model index tableModel.getColumnCount(); for a 3-column model, data
   * columns 0 to 2 are added and displayed, and the tree column, index 3, is added last to all
   * columns only, hidden and not displayed.
   */
  protected void initializeColumnModel() {
    columnModel.removeAllColumns();
    SortableTableColumn treeColumn = createColumn(getTreeColumnIndex());
    treeColumn.setHeaderValue("");
    treeColumn.setIdentifier(TREE_COLUMN_IDENTIFIER);
    treeColumn.setHidden(true);
    for (int i = 0; i < tableModel.getColumnCount(); i++) {
      TableColumn col = createColumn(i);
      col.setHeaderValue(tableModel.getColumnName(i));
      col.setIdentifier(getColumnIdentifier(i));
      columnModel.addToAllColumns(col);
      columnModel.addToDisplay(col);
    }
    columnModel.addToAllColumns(treeColumn);
    treeColumn.setRemovable(false);
  }

  protected Object getColumnIdentifier(int modelIndex) {
    return tableModel.getColumnName(modelIndex);
  }

  protected SortableTableColumn createColumn(int columnIndex) {
    return new SortableTableColumn(columnIndex);
  }

  public Class getColumnClass(int modelIndex) {
    if (isTreeColumn(modelIndex)) {
      // Loaded once and cached in the static field.
      return treeTableModelClass == null ? treeTableModelClass = classForName("net.talvomex.gui.grid.TreeTableModel") : treeTableModelClass;
    } else if (modelIndex > -1) {
      return tableModel.getColumnClass(modelIndex);
    } else {
      // Negative indices fall back to the superclass.
      return super.getColumnClass(modelIndex);
    }
  }

  public boolean isCellEditable(Object node, int modelIndex) {
    // Grouping nodes and the tree column always report editable; a leaf asks the wrapped model
    // with its row index.
    if (!(node instanceof LeafNode) || isTreeColumn(modelIndex)) return true;
    return tableModel.isCellEditable(((LeafNode) node).getTableRowIndex(), modelIndex);
  }

  private boolean isTreeColumn(int modelIndex) {
    return getTreeColumnIndex() == modelIndex;
  }

  // The tree column sits right after the last column of the wrapped table model.
  private int getTreeColumnIndex() {
    return tableModel.getColumnCount();
  }

  public void setValueAt(Object aValue, Object node, int column) {
    // Writes to grouping nodes or the tree column are dropped; for leaves the column index goes to
    // the wrapped model unchanged.
    if (!(node instanceof LeafNode) || isTreeColumn(column)) return;
    int row = getModelIndexFor(node);
    tableModel.setValueAt(aValue, row, column);
  }

  public int getColumnCount() {
    return columnModel.getColumnCount();
  }

  public String getColumnName(int modelIndex) {
    if (isTreeColumn(modelIndex)) {
      return "";
    } else {
      return tableModel.getColumnName(modelIndex);
    }
  }

  public SortableTableColumn convertModelIndexToTableColumn(int modelIndex) {
    return (SortableTableColumn) columnModel.getColumnByModelIndex(modelIndex);
  }

  public SortableTableColumn convertDisplayIndexToTableColumn(int displayedColumnIndex) {
    return (SortableTableColumn) columnModel.getColumn(displayedColumnIndex);
  }

  /**
   * {@inheritDoc}
   */
  public List getAllColumns() {
    return getAllColumns(NON_HIDDEN_COLUMNS);
  }

  /**
   * Looks up columns by model index 0 to count-1, so the result is in model-index order with the
   * tree column last; this relies on model indices being contiguous.
   */
  public List getAllColumns(Expression filter) {
    List copy = new ArrayList(columnModel.getAllColumCount());
    for (int i = 0; i < columnModel.getAllColumCount(); i++) {
      SortableTableColumn col = (SortableTableColumn) columnModel.getColumnByModelIndex(i);
      if (filter.evaluate(col)) copy.add(col);
    }
    return copy;
  }

  /**
   * {@inheritDoc}
   */
  public List getDisplayedColumns(final boolean includeHidden) {
    // With includeHidden true every displayed column passes.
    return getDisplayedColumns(new Expression() {
        public boolean evaluate(Object col) {
          SortableTableColumn column = (SortableTableColumn) col;
          return includeHidden || !column.isHidden();
        }
      });
  }
  
  /**
   * Includes hidden columns, in display order.
   */
  public List getDisplayedColumns() {
    return getDisplayedColumns(ALL_COLUMNS);
  }
  public List getDisplayedColumns(Expression filter) {
    List displayed = new ArrayList();
    for (Enumeration e = columnModel.getColumns(); e.hasMoreElements();) {
      SortableTableColumn col = (SortableTableColumn) e.nextElement();
      if (filter.evaluate(col)) displayed.add(col);
    }
    return displayed;
  }

  /**
   * Only sets the hidden flag: the column stays displayed but drops out of getAllColumns().
   */
  public void hideColumnFromColumnSelection(int modelIndex) {
    SortableTableColumn col = convertModelIndexToTableColumn(modelIndex);
    col.setHidden(true);
  }

  public void setGroupable(int modelIndex, boolean groupable) {
    convertModelIndexToTableColumn(modelIndex).setGroupable(groupable);
  }

  public void setRemovable(int modelIndex, boolean removable) {
    convertModelIndexToTableColumn(modelIndex).setRemovable(removable);
  }

  public void setSortable(int modelIndex, boolean sortable) {
    convertModelIndexToTableColumn(modelIndex).setSortable(sortable);
  }

  public boolean isColumnDisplayed(SortableTableColumn column) {
    return columnModel.isColumnDisplayed(column);
  }

  public void addColumnToDisplay(SortableTableColumn column) {     
    doAddColumnToDisplay(column);
  }

  /**
   * Add and remove hooks used both by the public methods and by updateDisplayedColumns.
   */
  protected void doAddColumnToDisplay(TableColumn column) {
    columnModel.addColumn(column);
  }

  public void removeColumnFromDisplay(int displayedColumnIndex) {
    doRemoveColumnFromDisplay(convertDisplayIndexToTableColumn(displayedColumnIndex));
  }

  protected void doRemoveColumnFromDisplay(TableColumn column) {
    columnModel.removeColumn(column);
  }

  /**
   * {@inheritDoc}
   */
  public Object getValueAt(Object node, int modelIndex) {
    // The root check comes before the tree-column check, so the root returns its user object, the
    // title passed to createRootNode, for any column.
    if (node == null) {
      return null;
    } else if (node.equals(root)) {
      return ((GroupingNode) root).getUserObject();
    } 
    if (isTreeColumn(modelIndex)) {
      return "";
    }
    if (node instanceof LeafNode) {
      // The column is looked up by model index so its own model index picks the wrapped column.
      return getValueAt((LeafNode) node, columnModel.getColumnByModelIndex(modelIndex));
    } else if (node instanceof GroupingNode) {
      // Non-leaf nodes return themselves, leaving the display to their toString.
      return node;
    } else {
      return node;
    }
  }

  /**
   * {@inheritDoc}
   */
  public Object getChild(Object parent, int rowIndex) {
    // Leaves and other nodes have no children, so null comes back.
    if (parent instanceof GroupingNode) {
      GroupingNode node = (GroupingNode) parent;
      return node.getChildAt(rowIndex);
    } else {
      return null;
    }
  }

  /**
   * {@inheritDoc}
   */
  public int getChildCount(Object parent) {
    // Any parent passed in must be a MutableTreeNode or the cast fails.
    return ((MutableTreeNode) parent).getChildCount();
  }
  
  /**
   * {@inheritDoc}
   */
  public void tableChanged(TableModelEvent e) {
    // The non-short-circuit | evaluates all three tests, and any insert, delete or full update
    // rebuilds the whole grouping. A first row of TableModelEvent.HEADER_ROW rebuilds the
    // columns whether or not groups exist, and then the groups on the new columns.
    if ((allRowsChanged(e)) | e.getType() == TableModelEvent.DELETE | e.getType() == TableModelEvent.INSERT) {
      handleAllRowsChanged();
    } else if (e.getType() == TableModelEvent.UPDATE && doGroupsExist() && e.getFirstRow() != TableModelEvent.HEADER_ROW) {
      handleUpdateWhenGrouped(e);
    }else if (e.getType() == TableModelEvent.UPDATE) {
      if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
        // Captured before the columns are rebuilt, because initializeColumnModel removes all
        // columns and leaves the tree column undisplayed; regroupAndFire then puts it back.
        boolean wasGrouped = doGroupsExist();
        initializeColumnModel();
        if (wasGrouped) regroupAndFire();
      } else {
        handleUpdateWhenUngrouped(e);
      }
    }
  }

  protected void handleAllRowsChanged() {
    regroupAndFire();
  }

  /**
   * Finds the leaves whose row index lies in first..last, stopping once length of them are found,
   * groups them by parent and fires one nodes-changed event per parent. Rows 2 to 4 give length 3;
   * if those leaves sit under two groups, two events fire, in HashMap order.
   */
  protected void handleUpdateWhenGrouped(TableModelEvent e) {
    int first  = e.getFirstRow();
    int last  = e.getLastRow();
    int length = e.getLastRow() - e.getFirstRow() + 1;
    Map changedNodes = new HashMap();
    int found = 0; 
    for(Enumeration en = ((DefaultMutableTreeNode)root).depthFirstEnumeration(); en.hasMoreElements() && found < length;) {
      Object node = en.nextElement();
      if (node instanceof LeafNode) {
        LeafNode leaf = (LeafNode) node;
        if (leaf.getTableRowIndex() >= first && leaf.getTableRowIndex() <= last) {
          DefaultMutableTreeNode parent = (DefaultMutableTreeNode) leaf.getParent();
          addChangedNode(changedNodes, parent, leaf);
          found++;
        }
      }
    }
    for (Iterator it = changedNodes.keySet().iterator(); it.hasNext();) { 
      DefaultMutableTreeNode parent = (DefaultMutableTreeNode) it.next();
      List nodesForParent = (List) changedNodes.get(parent);
      fireTreeNodesChanged(this, parent.getPath(), getChildIndicies(parent, nodesForParent), nodesForParent.toArray());
    }
  }

  private void addChangedNode(Map changedNodes, DefaultMutableTreeNode parent, LeafNode leaf) {   
    List childNodes = (List) changedNodes.get(parent);
    if (childNodes == null) {
      childNodes = new ArrayList();
      changedNodes.put(parent, childNodes);
    }
    childNodes.add(leaf);
  }

  /**
   * Index positions follow the order of childNodes, matching the children array passed with them.
   */
  private int[] getChildIndicies(DefaultMutableTreeNode parent, List childNodes) {
    int[] indicies = new int[childNodes.size()];
    for (int i = 0; i < childNodes.size(); i++) {
      TreeNode childNode = (TreeNode) childNodes.get(i);
      indicies[i] = parent.getIndex(childNode);
    }
    return indicies;
  }

  protected void handleUpdateWhenUngrouped(TableModelEvent e) {
    // Without groups, any partial update redraws the whole tree from the root.
    fireTreeStructureChanged(this, new Object[] {root}, null, null);
  }

  public abstract boolean doGroupsExist();

  /**
   * Matches the event that TableModel.fireTableDataChanged sends: an UPDATE from row 0 to
   * Integer.MAX_VALUE over all columns.
   */
  protected boolean allRowsChanged(TableModelEvent e) {
    return e.getType() == TableModelEvent.UPDATE &&
        e.getFirstRow() == 0 &&
        e.getLastRow() == Integer.MAX_VALUE &&
        e.getColumn() == TableModelEvent.ALL_COLUMNS;
  }

  /**
   * Order: hide the tree column, let the subclass clear its grouping state, rebuild the flat root,
   * notify tree listeners, then notify grouping listeners.
   */
  public void resetGrouping() {
    removeTreeColumnFromDisplay();
    internalResetGrouping();
    initializeRoot();
    fireTreeStructureChanged(this, new Object[] {root}, null, null);
    fireGroupingReset();
  }

  protected abstract void internalResetGrouping();

  /**
   * The tree column is displayed exactly when groups exist; one structure-changed event from the
   * root follows the regroup.
   */
  public void regroupAndFire() {
    if (doGroupsExist()) {
      addTreeColumnToDisplay();
    } else { 
      removeTreeColumnFromDisplay();
    }
    regroup();
    fireTreeStructureChanged(this, new Object[] { root }, null, null);
  }

  public SortableTableColumn getTreeTableColumn() {  
    return (SortableTableColumn) columnModel.getColumnByModelIndex(getTreeColumnIndex());
  }

  private void removeTreeColumnFromDisplay() {
    columnModel.removeColumn(getTreeTableColumn());
  }
  
  protected void addTreeColumnToDisplay() {
    SortableTableColumn col = getTreeTableColumn();
    // Guarded so the column is never displayed twice; it goes to display position 0.
    if (!columnModel.isColumnDisplayed(col))  
      columnModel.addToDisplay(0, col);
  }

  public abstract void regroup();

  public boolean isLeaf(Object node) {
    return node instanceof LeafNode;
  }

  protected Object getValueAt(LeafNode child, TableColumn col) { 
    return tableModel.getValueAt(child.getTableRowIndex(), col.getModelIndex());
  }

  /**
   * Hook for subclasses; LeafNode.getUserObject(col) reads through it.
   */
  protected Object getTransformedValueAt(LeafNode child, TableColumn col) {
    return getValueAt(child, col);
  }

  protected void fireGroupingReset() {
    // Listeners are those registered in the superclass's listenerList under the
    // GenericGroupingListener class.
    EventListener[] listeners = listenerList.getListeners(genericGroupingListenerClass == null ? genericGroupingListenerClass = classForName("net.talvomex.gui.grid.GenericGroupingListener") : genericGroupingListenerClass);
    for (int i = 0; i < listeners.length; i++) {
      ((GenericGroupingListener) listeners[i]).groupsReset();
    }
  }

  /**
   * Brings the display in line with the selection model: adds the columns it marks displayed that
   * are not, removes the reverse, and fires one structure change even when nothing changed.
   */
  public void updateDisplayedColumns(ColumnSelectionModel model) {
    for (int i = 0; i < model.getSize(); i++) {
      SortableTableColumn col = (SortableTableColumn) model.getElementAt(i);
      if (model.isColumnDisplayed(col) && !isColumnDisplayed(col)) {
        doAddColumnToDisplay(col);
      } else if (!model.isColumnDisplayed(col) && isColumnDisplayed(col)) {
        doRemoveColumnFromDisplay(col);
      }
    }
    fireTreeStructureChanged(this, new Object[] { root }, null, null);
  }

  public int getModelIndexFor(Object node) {
    // Non-leaf nodes have no row and give -1.
    if (node instanceof LeafNode) return ((LeafNode) node).getTableRowIndex();
    return -1;
  }

  /**
   * Linear depth-first search; null when no leaf has that row or the root is not a
   * DefaultMutableTreeNode.
   */
  public Object getNodeForModelIndex(int modelIndex) {
    if (root instanceof DefaultMutableTreeNode) {
      DefaultMutableTreeNode theRoot = (DefaultMutableTreeNode) root;
      Enumeration enumeration = theRoot.depthFirstEnumeration();
      while (enumeration.hasMoreElements()) {
        Object node = enumeration.nextElement();
        if (node instanceof LeafNode) {
          if (((LeafNode)node).getTableRowIndex() == modelIndex) {
            return node;
          }
        }
      }
    }
    return null;
  }

  public int[] getModelIndexForChildren(Object node) {
    if (node instanceof GroupingNode) {
      GroupingNode group = (GroupingNode) node;
      return group.getModelIndexForChildren();
    } else if (node instanceof LeafNode) {
      return new int[] {((LeafNode)node).getTableRowIndex()};
    } else {
      // Anything else yields an empty array, never null.
      return new int[]{};
    } 
  }

  /**
   * Shallow copy into a new ArrayList.
   */
  protected List copyList(List src) {
    ArrayList dest = new ArrayList(src.size());
    for (int i = 0; i < src.size(); i++) {
      dest.add(src.get(i));
    }
    return dest;
  }

  public TableModel getDataModel() {
    return tableModel;
  }

  public Object getPrimaryKey(Object node) {
    // A key exists only when the wrapped model is SelectionTrackable and the node is a leaf;
    // otherwise null.
    if (tableModel instanceof SelectionTrackable && node instanceof LeafNode) {
      int modelIndex = ((LeafNode)node).getTableRowIndex();
      return ((SelectionTrackable)tableModel).getPrimaryKey(modelIndex);
    }
    return null;
  }

  public TableColumnModel getColumnModel() {
    return columnModel;
  }

  static Class classForName(String className) {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // Turns the checked exception into an error that keeps it as the cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

  /**
   * One row of the wrapped model; it may not have children.
   */
  public class LeafNode extends DefaultMutableTreeNode {

    private int tableRowIndex;

    public LeafNode(int tableRowIndex) {
      // The label passed to super is never shown, because getUserObject is overridden.
      super("LeafNode-" + tableRowIndex);
      setAllowsChildren(false);
      this.tableRowIndex = tableRowIndex;
    }

    public int getTableRowIndex() {
      return tableRowIndex;
    }

    public boolean isLeaf() {
      return true;
    }

    public Object getUserObject() {
      // Blank, so a leaf shows nothing in the tree column.
      return "";
    }

    public String toString() {
      Object obj = getUserObject();
      return obj != null ? obj.toString() : "null";
    }

    public Object getUserObject(TableColumn col) {
      // A null column gives the boxed row index; otherwise the possibly transformed cell value.
      return col == null ? new Integer(tableRowIndex) : getTransformedValueAt(this, col); 
    }

    /**
     * Remaps the leaf to another row without firing any event; the caller must notify listeners.
     */
    public void updateRowIndex(int rowIndex) {
      tableRowIndex = rowIndex;
    }

  }

}
