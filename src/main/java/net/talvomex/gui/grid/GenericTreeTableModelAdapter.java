package net.talvomex.gui.grid;

/**
 * The table model of a {@link GenericTreeTable}: one row per visible node. A leaf row shows the
 * values of its row of the wrapped table model; a group row shows its grouping node in the data
 * columns, which the GenericTreeTableCellRenderer hands to the tree column's renderer.
 */
public class GenericTreeTableModelAdapter extends TreeTableModelAdapter {

    /**
     * @param treeTable the table; its tree must exist
     */
    public GenericTreeTableModelAdapter(GenericTreeTable treeTable) {
        super(treeTable);
    }
}
