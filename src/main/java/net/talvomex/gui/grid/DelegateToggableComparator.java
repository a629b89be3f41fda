/*
 * Orders tree-table nodes for a sort on one column by turning each node into a value and passing
 * those values to a delegate comparator, then applying a direction that callers can flip or set.
 * Grouping nodes give their own user object, leaf nodes give their value in the column set at
 * construction, and mixed pairs compare those two kinds of value.
 */
package net.talvomex.gui.grid;

import java.util.Comparator;

import javax.swing.table.TableColumn;

/**
 * A comparator for the grouping and leaf nodes of a GenericTreeTableModel.
 * 
 * It delegates the comparison to another comparator, but it takes into account the nature of the underlying nodes,
 * and it allows the sort direction to be changed.
 * 
 */
public class DelegateToggableComparator implements Comparator 
{
    Comparator delegate;
    boolean isAscending;
    /**
     * The column whose value is read from leaf nodes; grouping nodes do not use it.
     */
    TableColumn col;
    
    public DelegateToggableComparator(Comparator comparator, TableColumn aCol, boolean anIsAscending){
        this.delegate = comparator;
        this.isAscending = anIsAscending;
        this.col = aCol;
    }

    public int compare(Object o1, Object o2) {
        int result = -1;

        if (o1 instanceof GenericTreeTableModel.GroupingNode && o2 instanceof GenericTreeTableModel.GroupingNode){
            GenericTreeTableModel.GroupingNode g1 = (GenericTreeTableModel.GroupingNode)o1;
            GenericTreeTableModel.GroupingNode g2 = (GenericTreeTableModel.GroupingNode)o2;
            result = delegate.compare(g1.getUserObject(), g2.getUserObject());
        } else if (o1 instanceof GenericTreeTableModel.LeafNode && o2 instanceof GenericTreeTableModel.LeafNode){
            GenericTreeTableModel.LeafNode leaf1 = (GenericTreeTableModel.LeafNode)o1;
            GenericTreeTableModel.LeafNode leaf2 = (GenericTreeTableModel.LeafNode)o2;
            result = delegate.compare(leaf1.getUserObject(col), leaf2.getUserObject(col));
        } else if (o1 instanceof GenericTreeTableModel.GroupingNode && o2 instanceof GenericTreeTableModel.LeafNode){
            result = compareLeafAndGroup((GenericTreeTableModel.GroupingNode)o1, (GenericTreeTableModel.LeafNode)o2);
        } else if (o1 instanceof GenericTreeTableModel.LeafNode && o2 instanceof GenericTreeTableModel.GroupingNode){
            // A leaf-first pair reuses the group-first comparison and negates it, so compare(a, b)
            // and compare(b, a) have opposite signs: if the group-first call gives -1, the
            // leaf-first call gives 1.
            result = compareLeafAndGroup((GenericTreeTableModel.GroupingNode)o2, (GenericTreeTableModel.LeafNode)o1);
            result = result * -1;
        } else {
            // Any pair other than the four node combinations goes to the delegate unchanged.
            result = delegate.compare(o1, o2);
        }
        
        if (isAscending){
            return result;
        } else {
            return result * -1;
        }
    }

    private int compareLeafAndGroup(GenericTreeTableModel.GroupingNode group, GenericTreeTableModel.LeafNode leaf) {
        return delegate.compare(group.getUserObject(), leaf.getUserObject(col));
    }
    
    public boolean flipComparison(){
        // Returns the new direction, which is true when the order is now ascending.
        isAscending = !isAscending;
        return isAscending;
    }
    
    public boolean isAscending(){
        return isAscending;
    }
    
    public void setAscending(){
        this.isAscending = true;
    }
    
    public void setDescending(){
        this.isAscending = false;
    }

}
