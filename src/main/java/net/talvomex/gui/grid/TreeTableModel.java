package net.talvomex.gui.grid;

import javax.swing.tree.TreeModel;

/**
 * A tree model whose nodes also have a value in each of a number of columns, as shown by a
 * {@link JTreeTable}: each visible node of the tree is one table row.
 */
public interface TreeTableModel extends TreeModel {

    /**
     * @return the number of columns
     */
    public int getColumnCount();

    /**
     * @param column a column (model) index
     * @return the column's name
     */
    public String getColumnName(int column);

    /**
     * @param column a column (model) index
     * @return the class of the column's values; the tree column reports TreeTableModel.class
     */
    public Class getColumnClass(int column);

    /**
     * @return the value of the node in the column
     */
    public Object getValueAt(Object node, int column);

    /**
     * @return whether the node's value in the column can be edited
     */
    public boolean isCellEditable(Object node, int column);

    /**
     * Sets the node's value in the column.
     */
    public void setValueAt(Object aValue, Object node, int column);

    /**
     * @param node a node
     * @return a key that names the node across model changes, or null if the model has none (the
     *         table then uses the node's tree path)
     */
    public Object getPrimaryKey(Object node);
}
