package net.talvomex.gui.table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.TableColumn;

import net.talvomex.gui.grid.SortableTableColumn;

import org.jdom.Element;

/**
 * A saved view of the displayed columns of a table: for each displayed column, in display order,
 * its model index, its width and its sort direction, plus the model indexes of the sorted columns
 * in sort priority order. It can be written to and read from a <code>&lt;columns&gt;</code>
 * element.
 */
public class SelectableColumnViewState {

    private static final String ASCENDING = "ascending";

    private static final String DESCENDING = "descending";

    private static final String COLUMNS_ELEMENT = "columns";

    private static final String COLUMN_ELEMENT = "column";

    private static final String SORTED_COLUMN_ELEMENT = "sortedColumn";

    private static final String MODEL_INDEX_ATTRIBUTE = "modelIndex";

    private static final String WIDTH_ATTRIBUTE = "width";

    private static final String SORT_ATTRIBUTE = "sort";

    /**
     * Model indexes (Integer) of the sorted columns, first sort column first.
     */
    public List sortedColumns = new ArrayList();

    /**
     * One ColumnState per displayed column, in display order.
     */
    private List columns = new ArrayList();

    /**
     * Creates an empty state.
     */
    public SelectableColumnViewState() {
    }

    /**
     * Reads a state written by {@link #toElement()}.
     *
     * @param columnsElement a <code>&lt;columns&gt;</code> element; null gives an empty state
     */
    public SelectableColumnViewState(Element columnsElement) {
        if (columnsElement == null) {
            return;
        }
        for (Iterator it = columnsElement.getChildren(COLUMN_ELEMENT).iterator(); it.hasNext();) {
            Element column = (Element) it.next();
            ColumnState state = new ColumnState();
            state.modelIndex = Integer.parseInt(column.getAttributeValue(MODEL_INDEX_ATTRIBUTE));
            String width = column.getAttributeValue(WIDTH_ATTRIBUTE);
            state.width = width == null ? -1 : Integer.parseInt(width);
            state.sort = column.getAttributeValue(SORT_ATTRIBUTE);
            columns.add(state);
        }
        for (Iterator it = columnsElement.getChildren(SORTED_COLUMN_ELEMENT).iterator(); it.hasNext();) {
            Element sorted = (Element) it.next();
            sortedColumns.add(new Integer(sorted.getAttributeValue(MODEL_INDEX_ATTRIBUTE)));
        }
    }

    /**
     * Adds a displayed column that is not sorted.
     *
     * @param column the column, added after those already added
     */
    public void addTableColumnState(TableColumn column) {
        addTableColumnState(column, false);
    }

    /**
     * Adds a displayed column. A column that has not been laid out yet is stored with an unknown
     * width (-1).
     *
     * @param column the column, added after those already added
     * @param sorted whether the table is sorted by it; its direction is then taken from the
     *        column when it is a SortableTableColumn, else ascending
     */
    public void addTableColumnState(TableColumn column, boolean sorted) {
        ColumnState state = new ColumnState();
        state.modelIndex = column.getModelIndex();
        state.width = column.getWidth() > 0 ? column.getWidth() : -1;
        if (sorted) {
            boolean ascending = !(column instanceof SortableTableColumn)
                    || ((SortableTableColumn) column).isSortedAscending();
            state.sort = ascending ? ASCENDING : DESCENDING;
        }
        columns.add(state);
    }

    /**
     * @return the number of displayed columns stored
     */
    public int getColumnCount() {
        return columns.size();
    }

    /**
     * @param col a display position
     * @return the model index of the column shown there
     */
    public int modelIndex(int col) {
        return ((ColumnState) columns.get(col)).modelIndex;
    }

    /**
     * @param col a display position
     * @return the width of the column shown there, or -1 when unknown
     */
    public int columnWidth(int col) {
        return ((ColumnState) columns.get(col)).width;
    }

    /**
     * @param col a display position
     * @return "ascending" or "descending" for a sorted column, null for one not sorted
     */
    public String columnSort(int col) {
        return ((ColumnState) columns.get(col)).sort;
    }

    /**
     * @return the number of sorted columns
     */
    public int getSortColumnCount() {
        return sortedColumns.size();
    }

    /**
     * @param sortIndex a sort priority, 0 for the first sort column
     * @return the model index of that sort column
     */
    public int getSortColumnModelIndex(int sortIndex) {
        return ((Integer) sortedColumns.get(sortIndex)).intValue();
    }

    /**
     * Writes this state as a <code>&lt;columns&gt;</code> element holding one
     * <code>&lt;column modelIndex width sort&gt;</code> per displayed column and one
     * <code>&lt;sortedColumn modelIndex&gt;</code> per sort column.
     *
     * @return a new element
     */
    public Element toElement() {
        Element columnsElement = new Element(COLUMNS_ELEMENT);
        for (Iterator it = columns.iterator(); it.hasNext();) {
            ColumnState state = (ColumnState) it.next();
            Element column = new Element(COLUMN_ELEMENT);
            column.setAttribute(MODEL_INDEX_ATTRIBUTE, String.valueOf(state.modelIndex));
            if (state.width != -1) {
                column.setAttribute(WIDTH_ATTRIBUTE, String.valueOf(state.width));
            }
            if (state.sort != null) {
                column.setAttribute(SORT_ATTRIBUTE, state.sort);
            }
            columnsElement.addContent(column);
        }
        for (Iterator it = sortedColumns.iterator(); it.hasNext();) {
            Element sorted = new Element(SORTED_COLUMN_ELEMENT);
            sorted.setAttribute(MODEL_INDEX_ATTRIBUTE, it.next().toString());
            columnsElement.addContent(sorted);
        }
        return columnsElement;
    }

    /**
     * The stored facts of one displayed column.
     */
    private static class ColumnState {
        int modelIndex;
        int width = -1;
        String sort;
    }
}
