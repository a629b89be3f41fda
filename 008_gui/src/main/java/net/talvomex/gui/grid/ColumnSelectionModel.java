/*
 * Presents a grid model's removable columns as a Swing list, with the displayed ones first, and
 * keeps its own on/off flag for each entry that list views can show and edit. The constructor
 * reads the order and the starting flags from the GridTableModel once. Later changes through
 * setDisplayColumn update only the local flags and notify the registered ListDataListeners, so the
 * grid itself is not changed here.
 */
package net.talvomex.gui.grid;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * List model of the removable columns (SortableTableColumn) of a GridTableModel.
 * 
 * It lists the displayed columns first, in display order, followed by the other removable columns,
 * and tracks which of them are selected for display.
 */
public class ColumnSelectionModel implements ListModel
{
    GridTableModel model;
    EventListenerList listeners;
    List allColumns;
    /**
     * Runs parallel to allColumns: entry i tells whether column i is marked for display.
     */
    boolean[] columnEnabled;
    
    public ColumnSelectionModel(GridTableModel model){
        this.model = model;
        listeners = new EventListenerList();
        // The order must be fixed before the flags are built, because each flag is matched to its
        // column by position.
        allColumns = sortToDisplayOrder();

        columnEnabled = new boolean[allColumns.size()];
        int index = 0;
        for(Iterator i=allColumns.iterator();i.hasNext();){
            SortableTableColumn col = (SortableTableColumn)i.next();
            columnEnabled[index] = model.isColumnDisplayed(col);
            index++;
        }
    }

    /**
     * This list has to be in the current display order, then
     * all other removable columns in the order they are in the underlying table.
     */
    private List sortToDisplayOrder() {
        // Example: displayed columns [C, A] and removable columns [A, B, C] give the list [C, A,
        // B].
        List orderedList = new ArrayList(model.getDisplayedColumns(GenericTreeTableModel.REMOVABLE_COLUMNS));
        for(Iterator i=model.getAllColumns(GenericTreeTableModel.REMOVABLE_COLUMNS).iterator();i.hasNext();){
            Object o = i.next();
            if (!orderedList.contains(o))
                orderedList.add(o);
        }
        return orderedList;
    }

    public int getSize() {
        return allColumns.size();
    }

    public Object getElementAt(int index) {
        return allColumns.get(index);
    }
    
    public boolean isColumnDisplayed(SortableTableColumn col){
        // A column that is not in the removable list counts as not displayed.
        int index = allColumns.indexOf(col);
        if (index < 0) return false;
        return columnEnabled[index];
    }
    
    public boolean isColumnGrouped(SortableTableColumn col){
        return model.isColumnGrouped(col);
    }
    
    public boolean setDisplayColumn(SortableTableColumn col, boolean enabled){
        int index = allColumns.indexOf(col);
        if (index < 0 )
            return false;
        else {
            // Counts the marked columns so that the last one cannot be unmarked. With two marked,
            // unmarking one succeeds; unmarking the one left then returns false and changes
            // nothing.
            int displayed = 0;
            for(int i=0;i<columnEnabled.length;i++){
                if (columnEnabled[i]) displayed++;
            }
            if (displayed > 1 || enabled){
                columnEnabled[index] = enabled;
                fireContentsChanged(index);
                return true;
            } else {
                return false;
            }
        }
    }

    protected void fireContentsChanged(int index){
        EventListener[] list = listeners.getListeners(ListDataListener.class);
        // Type 0 is ListDataEvent.CONTENTS_CHANGED, and the event covers only the changed index.
        ListDataEvent evt = new ListDataEvent(this, 0, index, index);
        for(int i=0;i<list.length;i++){
            ((ListDataListener)list[i]).contentsChanged(evt);
        }
    }
    
    public void addListDataListener(ListDataListener l) {
        listeners.add(ListDataListener.class, l);
    }

    public void removeListDataListener(ListDataListener l) {
        listeners.remove(ListDataListener.class, l);
    }

    /**
     * A column that is grouped in the grid must stay, even if it is removable.
     */
    public boolean canBeRemoved(SortableTableColumn col){
        return (col.isRemovable() && !isColumnGrouped(col) ) ? true : false;
    }
    
}
