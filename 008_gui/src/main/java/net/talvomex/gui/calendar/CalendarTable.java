/*
 * Shows one month as a grid of day numbers, with one row per week and one column per weekday. The
 * single selected cell is always derived from the date held in the shared CalendarValueModel. Two
 * inner selection models, one for rows and one for columns, report the current date's week and
 * weekday as the selection. They also turn a cell click back into a date: the column model records
 * the clicked column, then the row model combines it with the row and sets the value model's time.
 * Cells are sized square from the widest header or day text, and DayCellRenderer greys out days
 * outside the current month.
 */
package net.talvomex.gui.calendar;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.EventListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.FocusManager;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import net.talvomex.gui.SwingUtils;

public class CalendarTable extends JTable implements ListSelectionListener {
	
	public CalendarTable(CalendarTableModel cal){
		// The model's own WeekDayModel becomes the column model, so the headers are the model's
		// weekday names; valueModel is assigned before the selection models are installed because
		// they read it through this outer field.
		super(cal, cal.getColumnModel());
		valueModel = cal.getValueModel();
		setSelectionModel(new CalendarTableSelectionModel(true));
		getColumnModel().setSelectionModel(new CalendarTableSelectionModel(false));
		init();
	}
	
	private void init(){
		if( SwingUtils.isXpThemed()){
			getTableHeader().setUI(new BasicTableHeaderUI());
		}
		getTableHeader().setReorderingAllowed(false);
		
		setRowSelectionAllowed(false);
		setColumnSelectionAllowed(false);
		setCellSelectionEnabled(true);
		
		// JTable passes this mode on to both inner selection models, which throw for anything
		// other than SINGLE_SELECTION.
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Takes the largest preferred width over every column's header and cells, with a floor of
		// 24 pixels, and uses it as both row height and column width so each cell is square; e.g.
		// widths 18 and 21 give 24.
		int maxWidth = 0;
		Enumeration e = ((CalendarTableModel)getModel()).getColumnModel().getColumns();
		while(e.hasMoreElements()){
			TableColumn col = (TableColumn)e.nextElement();
			col.setCellRenderer(new DayCellRenderer());
			int midWidth = getPreferredWidthForColumn(col);
			maxWidth = (midWidth > maxWidth) ? midWidth : maxWidth;
		}
		if(maxWidth < 24){
			maxWidth = 24;
		}
		setRowHeight(maxWidth);
		Enumeration e1 = ((CalendarTableModel)getModel()).getColumnModel().getColumns();
		while(e1.hasMoreElements()){
			TableColumn col = (TableColumn)e1.nextElement();
			col.setMinWidth(maxWidth);
			col.setPreferredWidth(maxWidth);
		}
		

		
		// Tab and Shift-Tab leave the table for the next or previous focusable component instead
		// of moving between cells; Enter, Shift-Enter and Escape are bound to an empty action
		// name, replacing the table's default bindings for those keys.
		InputMap im = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
	    
	    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false ), "focus-next");
	    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK, false ), "focus-previous");
	    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false ), "");
	    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_MASK, false ), "");
	    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false ), "");
	    
	    ActionMap am = getActionMap();
		   
	    am.put("focus-next", new AbstractAction() {
	    	
			public void actionPerformed(ActionEvent event) {
				FocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
			}
	    });
	    
	    am.put("focus-previous", new AbstractAction() {
	    	
			public void actionPerformed(ActionEvent event) {
				FocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent();
			}
	    });

	}
	  
	  
	  
	  /**
	   * This method returns the ideal width of the
	   * passed column.
	   *
	   * @param col - Column to calculate.
	   * @return Ideal width of the column
	   */
	  public int getPreferredWidthForColumn(TableColumn col){
	    // A column is as wide as the wider of its header and its widest day cell.
	    int hw = columnHeaderWidth(col);
	    int cw = widestCellInColumn(col);

	    return Math.max(hw,cw);
	  }

	  /**
	   * Works out the width of the column header.
	   *
	   * (eq. to the preferred width of the TableCellRenderer for the head)
	   * @param col Column to be calculated
	   * @return width of the column header in pixels
	   */
	  public int columnHeaderWidth(TableColumn col){
	    TableCellRenderer renderer = col.getHeaderRenderer();

	    if( renderer == null){
	      renderer = getTableHeader().getDefaultRenderer();
	    }

	    // The header is rendered as row 0 of the column's model index only to read its preferred
	    // width.
	    Component comp = renderer.getTableCellRendererComponent(this,col.getHeaderValue(),false,false,0,col.getModelIndex());

	    return comp.getPreferredSize().width;
	  }

	  /**
	   * Works out the width of the widest cell in given column
	   *
	   * @param col Column to be calculated
	   * @return Width of the widest cell in pixels
	   */
	  public int widestCellInColumn(TableColumn col){
	    // The model index is also used as the view column, which matches here because header
	    // reordering is disabled in init.
	    int c = col.getModelIndex();

	    int width = 0;
	    int maxw = 0;

	    // With zero rows the result is 0, so the header width alone decides.
	    for(int r=0; r<getRowCount(); r++){
	      TableCellRenderer renderer = getCellRenderer(r, c);
	      Component comp = renderer.getTableCellRendererComponent(this, getValueAt(r,c), false, false, r, c);
	      width = comp.getPreferredSize().width;
	      maxw = Math.max(width, maxw);
	    }

	    return maxw;
	  }
  
	public static class DayCellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table,
													   Object value,
													   boolean isSelected,
													   boolean cellHasFocus,
													   int row,
													   int col){
			// The focus flag is forced to false so no focus border is drawn on a day cell.
			super.getTableCellRendererComponent(table, value, isSelected, false, row, col);
			// Selected cells keep the selection colours set by the superclass; others are black on
			// white for days of the displayed month and grey on light grey for days spilling over
			// from neighbouring months.
			if(!isSelected){
				setOpaque(true);
				if(((CalendarTableModel)table.getModel()).inCalendar(row, col)){
					this.setBackground(Color.white);
					this.setForeground(Color.black);
				} else {
					this.setBackground(Color.lightGray);
					this.setForeground(Color.gray);
				}
			}
			setHorizontalAlignment(SwingUtilities.CENTER);
			return this;
		}
	}
	
	private CalendarValueModel valueModel;
	/**
	 * Last row and column chosen through the selection models; -1 until a selection is made.
	 */
	private int newColumnIndex = -1;
	private int newRowIndex = -1;
	
	/**
	 * Stores no selection of its own: indexes are computed from the value model's date, and
	 * setting a selection writes a new date into it. One instance serves rows (weeks) and another
	 * serves columns (weekdays).
	 */
	public class CalendarTableSelectionModel implements ListSelectionModel {
		public CalendarTableSelectionModel(boolean isRowSelection){
			this.isRowSelection = isRowSelection;
		}
		private boolean isRowSelection = false;
		private boolean valueIsAdjusting = false;
	    private EventListenerList listenerList = new EventListenerList();

		public void addListSelectionListener(ListSelectionListener x) {
			listenerList.add(ListSelectionListener.class, x);
		}

		public void removeListSelectionListener(ListSelectionListener x) {
			listenerList.remove(ListSelectionListener.class, x);
		}

		public void addSelectionInterval(int index0, int index1) {
			setSelectionInterval(index0, index1);
		}

		public void clearSelection() {

		}

		/**
		 * Only one cell is ever selected, so anchor, lead, min and max all return the same index.
		 */
		public int getAnchorSelectionIndex() {
			return getMinSelectionIndex();
		}


		public int getLeadSelectionIndex() {
			return getMinSelectionIndex();
		}

		public int getMaxSelectionIndex() {
			return getMinSelectionIndex();
		}

		public int getMinSelectionIndex() {
			// The row index is the date's week of month less the month's first week. The column
			// index is the weekday's offset from the first day of the week, wrapped into 0..6;
			// e.g. with Monday (2) first, a Sunday (1) gives roll(-1) = 6, the last column.
			if(isRowSelection){
				return valueModel.get(Calendar.WEEK_OF_MONTH) - valueModel.getFirstWeekOfMonth();
			}
			return CalendarTableModel.roll(valueModel.get(Calendar.DAY_OF_WEEK) - valueModel.getFirstDayOfWeek());
		}

		public int getSelectionMode() {
			return SINGLE_SELECTION;
		}

		public boolean getValueIsAdjusting() {
			return valueIsAdjusting;
		}

		/**
		 * Insertion simply selects the given index.
		 */
		public void insertIndexInterval(int index, int length, boolean before) {
			setSelectionInterval(index, index);
		}

		public boolean isSelectedIndex(int index) {
			if(isRowSelection){
				return index == valueModel.get(Calendar.WEEK_OF_MONTH) - valueModel.getFirstWeekOfMonth();
			}
			return index == CalendarTableModel.roll(valueModel.get(Calendar.DAY_OF_WEEK) - valueModel.getFirstDayOfWeek());
		}

		/**
		 * A date is always present, so the selection is never empty.
		 */
		public boolean isSelectionEmpty() {
			return false;
		}

		public void removeIndexInterval(int index0, int index1) {
			removeSelectionInterval(index0, index1);
		}

		/**
		 * Removal fires an event without changing the date, so listeners re-read the same
		 * selection.
		 */
		public void removeSelectionInterval(int index0, int index1) {
			fireListSelectionEvent(index0, index1);
		}

		public void setAnchorSelectionIndex(int index) {
			//we do nothing here as it is implied by selection
		}

		public void setLeadSelectionIndex(int index) {
			//we do nothing here as it is implied by selection
		}

		public void setSelectionInterval(int index0, int index1) {
			// The row model builds the date from its row and the column last stored by the column
			// model, so within one cell change the column model must be updated first; only index0
			// is used.
			if(isRowSelection){
				newRowIndex = index0;
				Calendar newCal = valueModel.getCalendar(newRowIndex, newColumnIndex);
				valueModel.setTime(newCal.getTime());
			} else {
				newColumnIndex = index0;
			}
			fireListSelectionEvent(index0, index1);
		}

		public void setSelectionMode(int selectionMode) {
			//we must keep it SINGLE_SELECTION
			if(selectionMode != SINGLE_SELECTION){
				throw new IllegalArgumentException("CalendarTableSelectionModel cannot be anything but SINGLE_SELECTION.");
			}
		}

		public void setValueIsAdjusting(boolean valueIsAdjusting) {
			this.valueIsAdjusting = valueIsAdjusting;
		}
	    /**
	     * Notifies all listeners that have registered interest for
	     * notification on this event type, then repaints the table.
	     * @see EventListenerList
	     */
	    protected void fireListSelectionEvent(int firstIndex, int lastIndex) {
	    	ListSelectionEvent event = new ListSelectionEvent(this, firstIndex, lastIndex, valueIsAdjusting);
	        // Guaranteed to return a non-null array
	        EventListener[] listeners = listenerList.getListeners(ListSelectionListener.class);
	        for (int i = 0; i < listeners.length; i++) {
	            ((ListSelectionListener)listeners[i]).valueChanged(event);
	        }
	        // repaint resolves to the enclosing CalendarTable, so the newly selected cell is
	        // redrawn.
	        repaint();
	    }

	}
}
