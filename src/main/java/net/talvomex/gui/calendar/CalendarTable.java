package net.talvomex.gui.calendar;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.EventListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.FocusManager;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import net.talvomex.gui.SwingUtils;

/**
 * The calendar table is the portion of the calendar that displays the days of the month.
 */
public class CalendarTable extends JTable implements ListSelectionListener {

    /**
     * The selection in both selection models is computed from this value model on every query, so
     * changing its date moves the highlighted cell.
     */
    private CalendarValueModel valueModel;

    // Rows are weeks and columns are days of the week, so a day is only known once both a row and a column
    // have been chosen.  Each index keeps its last value until its own selection model changes it.
    private int newColumnIndex = -1;
    private int newRowIndex = -1;
    
    /**
     * Constructor.
     * 
     * @param model Table model that controls behavior of the calendar table.
     */
    public CalendarTable(CalendarTableModel model) {
        // The column model comes from the table model, so the columns measured in init are the
        // ones the table shows.
        super(model, model.getColumnModel());
        this.valueModel = model.getValueModel();

        // Rows are weeks and columns are weekdays. Each axis gets its own single-index model, told
        // apart by the flag.
        setSelectionModel(new CalendarTableSelectionModel(true));
        getColumnModel().setSelectionModel(new CalendarTableSelectionModel(false));

        init();
    }

    private void init() {
        if (SwingUtils.isXpThemed()) {
            getTableHeader().setUI(new BasicTableHeaderUI());
        }
        // A column's position is read as a weekday offset, and widestCellInColumn uses the model
        // index as a view index, so columns must not move.
        getTableHeader().setReorderingAllowed(false);
        setRowSelectionAllowed(false);
        setColumnSelectionAllowed(false);
        setCellSelectionEnabled(true);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // set the row height based on the currently defined formatting for the DayCellRenderer, and the font used for the column header.
        int maxWidth = 0;
        for (Enumeration e = ((CalendarTableModel)getModel()).getColumnModel().getColumns(); e.hasMoreElements(); ) {
            TableColumn col = (TableColumn)e.nextElement();
            // The renderer is set before measuring so the widths match the cells as they will be
            // drawn.
            col.setCellRenderer(new DayCellRenderer());
            int midWidth = getPreferredWidthForColumn(col);
            maxWidth = (midWidth > maxWidth ? midWidth : maxWidth);
        }
        
        // enforce a minimum cell size
        if (maxWidth < 24)
            maxWidth = 24;
        // Row height equals the widest column and every column is then forced to that width. This
        // gives square cells no smaller than 24 pixels.
        setRowHeight(maxWidth);
        
        // force all the columns to be as wide as the maximum width
        for (Enumeration e = ((CalendarTableModel)getModel()).getColumnModel().getColumns(); e.hasMoreElements(); ) {
            TableColumn col = (TableColumn)e.nextElement();
            col.setMinWidth(maxWidth);
            col.setPreferredWidth(maxWidth);
        }

        InputMap im = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Tab and Shift-Tab move focus out of the table instead of from cell to cell.
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false), "focus-next");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK, false), "focus-previous");
        // Binding to an empty action name leaves Enter, Shift-Enter and Escape with no action in
        // the table.
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_MASK, false), "");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "");
        ActionMap am = getActionMap();
        am.put("focus-next", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                FocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
            }
        });
        am.put("focus-previous", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                FocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent();
            }            
        });
    }

    /**
     * Width needed to show both the header and every cell of the column without clipping.
     */
    public int getPreferredWidthForColumn(TableColumn col) {
        int hw = columnHeaderWidth(col);
        int cw = widestCellInColumn(col);
        return Math.max(hw, cw);
    }

    public int columnHeaderWidth(TableColumn col) {
        TableCellRenderer renderer = col.getHeaderRenderer();
        // Columns without their own header renderer use the header's default one.
        if (renderer == null) 
            renderer = getTableHeader().getDefaultRenderer();
        Component comp = renderer.getTableCellRendererComponent(
                            this, col.getHeaderValue(), false, false, 0, col.getModelIndex());
        return comp.getPreferredSize().width;
    }

    /**
     * Returns 0 when the table has no rows.
     */
    public int widestCellInColumn(TableColumn col) {
        int c = col.getModelIndex(), width, maxw = 0;

        for (int r = 0; r < getRowCount(); r++) {
            TableCellRenderer renderer = getCellRenderer(r, c);
            Component comp = renderer.getTableCellRendererComponent(this,
                        getValueAt(r, c), false, false, r, c);
            width = comp.getPreferredSize().width;
            maxw = Math.max(width, maxw);
        }
        return maxw;
    }    
    
    
    
    /**
     * Renderer for the cells in the day table.
     */
    public static class DayCellRenderer extends DefaultTableCellRenderer
    {
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected,
                boolean cellHasFocus, int row, int col)
        {
            // Focus is passed as false so no cell ever draws a focus border.
            super.getTableCellRendererComponent(table, value, isSelected, false, row, col);

            if (!isSelected)
            {
                // One renderer instance paints every cell of its column, so the colours must be
                // set on each call. Selected cells keep the selection colours set by the
                // superclass.
                setOpaque(true);
                // Cells outside the calendar month are greyed out; the others look normal.
                if (((CalendarTableModel)table.getModel()).inCalendar(row, col)) {
                    setBackground(Color.white);
                    setForeground(Color.black);
                } else {
                    setBackground(Color.lightGray);
                    setForeground(Color.gray);
                }
            }

            setHorizontalAlignment(JLabel.CENTER);

            return this;
        }
    }
    
    
    /**
     * The selection model for the calendar table.  This is provided so that only one day can be selected at a time.
     */
    public class CalendarTableSelectionModel implements ListSelectionModel {

        /**
         * Holds no selected index of its own: every query is answered from the value model. The
         * selection is therefore never empty and is always exactly one index.
         */
        private boolean isRowSelection = false;
        private boolean valueIsAdjusting = false;
        private EventListenerList listenerList = new EventListenerList();

        public CalendarTableSelectionModel(boolean isRowSelection) {
            this.isRowSelection = isRowSelection;
        }


        //***********************************************************************************
        //* Implementations of ListSelectionModel methods.
        //*

        /**
         * @see javax.swing.ListSelectionModel#addListSelectionListener(javax.swing.event.ListSelectionListener)
         */
        public void addListSelectionListener(ListSelectionListener listener) {
            listenerList.add(ListSelectionListener.class, listener);
        }

        /**
         * @see javax.swing.ListSelectionModel#removeListSelectionListener(javax.swing.event.ListSelectionListener)
         */
        public void removeListSelectionListener(ListSelectionListener listener) {
            listenerList.remove(ListSelectionListener.class, listener);
        }

        /**
         * @see javax.swing.ListSelectionModel#addSelectionInterval(int, int)
         */
        public void addSelectionInterval(int index0, int index1) {
            // With single selection, adding an interval is the same as replacing the selection.
            setSelectionInterval(index0, index1);
        }

        /**
         * @see javax.swing.ListSelectionModel#clearSelection()
         */
        public void clearSelection() {
            ; // CalendarTable should always have one item selected.
        }

        /**
         * @see javax.swing.ListSelectionModel#getAnchorSelectionIndex()
         */
        public int getAnchorSelectionIndex() {
            // With exactly one selected index, anchor, lead, min and max are all the same.
            return getMinSelectionIndex();
        }

        /**
         * @see javax.swing.ListSelectionModel#getLeadSelectionIndex()
         */
        public int getLeadSelectionIndex() {
            return getMinSelectionIndex();
        }

        /**
         * @see javax.swing.ListSelectionModel#getMaxSelectionIndex()
         */
        public int getMaxSelectionIndex() {
            return getMinSelectionIndex();
        }

        /**
         * @see javax.swing.ListSelectionModel#getMinSelectionIndex()
         */
        public int getMinSelectionIndex() {
            // Example: a date in week 3 with a first week of 1 gives row 2. The weekday difference
            // can be negative before roll is applied, e.g. Sunday (1) minus Monday (2) is -1.
            if (isRowSelection)
                return (valueModel.get(Calendar.WEEK_OF_MONTH) - valueModel.getFirstWeekOfMonth());
            return CalendarTableModel.roll(valueModel.get(Calendar.DAY_OF_WEEK) - valueModel.getFirstDayOfWeek());
        }

        /**
         * @see javax.swing.ListSelectionModel#getSelectionMode()
         */
        public int getSelectionMode() {
            return ListSelectionModel.SINGLE_SELECTION;
        }

        /**
         * @see javax.swing.ListSelectionModel#getValueIsAdjusting()
         */
        public boolean getValueIsAdjusting() {
            return this.valueIsAdjusting;
        }

        /**
         * @see javax.swing.ListSelectionModel#insertIndexInterval(int, int, boolean)
         */
        public void insertIndexInterval(int index, int length, boolean before) {
            setSelectionInterval(index, index);
        }

        /**
         * @see javax.swing.ListSelectionModel#isSelectedIndex(int)
         */
        public boolean isSelectedIndex(int index) {
            // Must use the same formulas as getMinSelectionIndex, or the painted cell and the
            // reported index will disagree.
            if (isRowSelection)
                return (index == (valueModel.get(Calendar.WEEK_OF_MONTH) - valueModel.getFirstWeekOfMonth()));
            return (index == CalendarTableModel.roll(valueModel.get(Calendar.DAY_OF_WEEK) - valueModel.getFirstDayOfWeek()));
        }

        /**
         * @see javax.swing.ListSelectionModel#isSelectionEmpty()
         */
        public boolean isSelectionEmpty() {
            return false;
        }

        /**
         * @see javax.swing.ListSelectionModel#removeIndexInterval(int, int)
         */
        public void removeIndexInterval(int index0, int index1) {
            // Removal only notifies listeners; the selected day stays as it is.
            removeSelectionInterval(index0, index1);
        }

        /**
         * @see javax.swing.ListSelectionModel#removeSelectionInterval(int, int)
         */
        public void removeSelectionInterval(int index0, int index1) {
            fireListSelectionEvent(index0, index1);
        }

        /**
         * @see javax.swing.ListSelectionModel#setAnchorSelectionIndex(int)
         */
        public void setAnchorSelectionIndex(int index) {
            ;// CalendarTable should always have one item selected.
        }

        /**
         * @see javax.swing.ListSelectionModel#setLeadSelectionIndex(int)
         */
        public void setLeadSelectionIndex(int index) {
            ; // CalendarTable should always have one item selected.
        }

        /**
         * @see javax.swing.ListSelectionModel#setSelectionInterval(int, int)
         */
        public void setSelectionInterval(int index0, int index1) {
            // Only index0 is used. A column choice is only recorded. The date changes when a row
            // is chosen, combined with the last recorded column. Both index fields start at -1
            // until their model is first set.
            if (isRowSelection) {
                // combine the new row index with the last column index to get the new day.
                newRowIndex = index0;
                Calendar newCal = valueModel.getCalendar(newRowIndex, newColumnIndex);
                valueModel.setTime(newCal.getTime());
            } else {
                newColumnIndex = index0;
            }
            fireListSelectionEvent(index0, index1);
        }

        /**
         * @see javax.swing.ListSelectionModel#setSelectionMode(int)
         */
        public void setSelectionMode(int selectionMode) {
            // JTable.setSelectionMode in init passes SINGLE_SELECTION to both models, so that call
            // is accepted.
            if (selectionMode != ListSelectionModel.SINGLE_SELECTION)
                throw new IllegalArgumentException("CalendarTableSelectionModel cannot be anything but SINGLE_SELECTION.");
        }

        /**
         * @see javax.swing.ListSelectionModel#setValueIsAdjusting(boolean)
         */
        public void setValueIsAdjusting(boolean valueIsAdjusting) {
            this.valueIsAdjusting = valueIsAdjusting;
        }


        //**********************************************************************************
        // helper methods
        //

        /**
         * Notify interested listeners that the selected value has been changed,
         * and that calendarTable should be repainted.
         * @param firstIndex Index of first item in selection.
         * @param lastIndex Index of last item in selection.
         */
        protected void fireListSelectionEvent(int firstIndex, int lastIndex) {
            ListSelectionEvent event = new ListSelectionEvent(this, firstIndex,
                    lastIndex, valueIsAdjusting);
            // fetch the current set of listeners each time
            EventListener[] listeners = listenerList
                    .getListeners(ListSelectionListener.class);
            for (int i = 0; i < listeners.length; i++) {
                ((ListSelectionListener)listeners[i]).valueChanged(event);
            }
            // The whole table is repainted because the highlighted cell comes from the value
            // model, not from the event's indices.
            repaint();
        }
    }

}
