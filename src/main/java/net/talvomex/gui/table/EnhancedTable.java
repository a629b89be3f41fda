/*
 * A JTable subclass that adds four behaviours on top of the standard table. First, Tab and
 * Shift-Tab move focus out of the table, and while a cell is being edited Enter and Escape run the
 * table's "enter" and "cancel" actions. Second, when the data model supports selection tracking,
 * the selection is saved before each model change and restored afterwards. Third, a cell whose
 * rendered content is wider than the cell is painted again in tooltip colours over the table while
 * the mouse is over it; the marked cell is shared through tableRow and tableColumn. Fourth, it
 * sizes columns on the first layout and offers copy text, best-fit resizing and a gated popup
 * menu.
 */
package net.talvomex.gui.table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.CellRendererPane;
import javax.swing.FocusManager;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import net.talvomex.gui.FullyVisiblePopupMenu;
import net.talvomex.gui.SwingUtils;
import net.talvomex.gui.table.test.ArrayTableEntity;
import net.talvomex.util.SortedTableModel;

/**
 * Table class that creates enhanced keyboard traversal.
 * 
 * Pressing <tab> and <shift-tab> will cause focus to traverse the UI hierarchy, not just table cells.
 * Pressing <escape> while editing will cancel the edit.
 * 
 * @see javax.swing.JTable
 */
public class EnhancedTable extends JTable {

	/**
	 * Padding unit in pixels. Preferred-width measurements add three of these (12 pixels), and
	 * header hit-testing shifts the click point left by one.
	 */
	public static final int SPACER = 4; // gui spacing


	/**
	 * View column index of the cell whose content overflows and is painted as an overlay, or null
	 * when no cell is marked. It is set together with tableRow in mouseMoved and cleared on mouse
	 * exit, on edit start, or when it falls out of range.
	 */
	protected Integer tableColumn;

	/**
	 * View row index of the marked overflow cell, paired with tableColumn.
	 */
	protected Integer tableRow;
	
	/**
	 * Stays true until layoutColumnsFromVisibleSpace succeeds, so the initial column sizing runs
	 * on every layout until the table has a usable width.
	 */
	private boolean isInitialLayout = true;
	/**
	 * Column identifier mapped to an Integer percentage of the width left for resizable columns.
	 */
	private Map relativeColumnWidths = new HashMap();
	/**
	 * When false, the first successful layout ends the initial phase without changing any column
	 * widths.
	 */
	private boolean shouldAutoLayout = true;
	/**
	 * Column names, not indices, whose overflow overlay is suppressed. It is filled in init and
	 * not at the declaration, because the constructor calls overridden methods before field
	 * initializers run.
	 */
	private ArrayList noRenderTooltipColumns;
	/**
	 * Left without an initializer on purpose. JTable's constructor calls the overridden setModel
	 * and setSelectionModel before this class's field initializers run, so an initializer here
	 * would erase the tracker they install.
	 */
	private SelectionTracker selectionTracker;
	private JPopupMenu popupMenu;
	/**
	 * Set by getPopupLocation and read by the popup's show override to decide whether the menu
	 * appears at all.
	 */
	private boolean showPopup;
	/**
	 * ActionMap key run on a double click, and also bound to Enter by setDoubleClickActionKey.
	 */
	private Object doubleClickActionKey;
	/**
	 * Child pane used to paint renderer components for the overlay without adding them to the
	 * table.
	 */
	private CellRendererPane tooltipRendererPane;

	public EnhancedTable() {
		super();
		init();
	}
	
	public EnhancedTable(TableModel dm) {
		super(dm);
		init();
	}
	
	public EnhancedTable(TableModel tm, TableColumnModel cm) {
		super(tm, cm);
		init();
	}

	
	public EnhancedTable(TableModel tm, TableColumnModel cm, ListSelectionModel sm) {
		super(tm, cm, sm);
		init();
	}	
	
	/**
	 * Runs after the superclass constructor in every constructor. It sets up key bindings, mouse
	 * listeners and the overlay pane, and creates the column list the paint code reads.
	 */
	private void init() {
		noRenderTooltipColumns = new ArrayList();
		// These bindings apply whenever focus is anywhere inside the table, including an active
		// cell editor.
		InputMap im = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// bind <tab> and <shift-tab> to ignore focus traversal and instead move focus out of table
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false), "focus-next");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, Event.SHIFT_MASK, false), "focus-previous");
		// bind <enter> and <escape> to null, instead relying on fall-through to edit key bindings in key press processing
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, Event.SHIFT_MASK, false), "");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "");
		
		ActionMap am = getActionMap();
		// Delegates to the keyboard focus manager so focus leaves the table instead of moving
		// between cells.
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
		
		// Handles clicks on the header: double-clicking a column edge resizes to best fit, and a
		// press selects the column.
		getTableHeader().addMouseListener(createResizeAdapter());
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Runs only when a key is set and the action is found and enabled; the action must
				// be placed in the ActionMap separately.
				if (doubleClickActionKey != null && e.getClickCount() == 2) {
					Action doubleClickAction = getActionMap().get(doubleClickActionKey);
					if (doubleClickAction != null && doubleClickAction.isEnabled())
						doubleClickAction.actionPerformed(new ActionEvent(EnhancedTable.this, 0, doubleClickActionKey.toString()));
				}
			}
			// Leaving the table clears the marked cell so the overlay disappears.
			public void mouseExited(MouseEvent e) {
				tableRow = null;
				tableColumn = null;
				repaint();	
			}
			// Gives the table focus when a popup trigger is released, so later key bindings act on
			// this table.
			public void mouseReleased(MouseEvent e) { 
				if (e.isPopupTrigger())
					EnhancedTable.this.requestFocus();
			}	
		});
		
		addMouseMotionListener(new MouseMotionAdapter() {
			// Marks a cell only when its renderer's preferred width is wider than the cell; every
			// other position, including empty space, clears the mark.
			public void mouseMoved(MouseEvent e) {
				Point point = e.getPoint();
				int row = rowAtPoint(point);
				int col = columnAtPoint(point);
				if (row >= 0 && col >= 0) {	
					// Get the renderer for the cell.
					Component comp = getCellComponentForToolTip(row, col);		
					if (comp != null) {			
						Dimension dim = comp.getPreferredSize();								
						Rectangle cell = getCellRect(row, col, false);
						// For example, text needing 180 pixels in a 100-pixel cell marks the cell,
						// while text needing 90 pixels does not.
						if (dim.width > cell.width) {							
							tableRow = new Integer(row);
							tableColumn = new Integer(col);
							repaint();
							return;
						}
					}						
				}	
				resetToolTip();		
			}
		});
		
		tooltipRendererPane = new CellRendererPane();
		// The pane must be a child of the table for paintComponent to render through it.
		add(tooltipRendererPane);
		// Repaints on both focus gain and focus loss so the selection and the overlay are redrawn
		// in the new focus state.
		addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				repaint();
			}
			public void focusGained(FocusEvent e) {
				repaint();								
			}
		});
	}
	
	/**
	 * Re-evaluates tracking because only some models implement SelectionTrackable.
	 */
	public void setModel(TableModel dataModel) {
		super.setModel(dataModel);
		installSelectionTracking();
	}
	
	public void setSelectionModel(ListSelectionModel newModel) {
		// Detaches the tracker from the outgoing selection model before replacing it, so it no
		// longer receives events from that model.
		if (selectionTracker != null && getSelectionModel() != null)
			getSelectionModel().removeListSelectionListener(selectionTracker);
		super.setSelectionModel(newModel);
		installSelectionTracking();
	}	
	
	/**
	 * Removes any previous tracker from both the row and column selection models, then installs a
	 * new one only when the model is SelectionTrackable and reports that tracking is supported.
	 * Otherwise selectionTracker ends up null and tableChanged takes the plain path.
	 */
	private void installSelectionTracking() {
		ListSelectionModel lm = getSelectionModel();
		if (selectionTracker != null) {
			lm.removeListSelectionListener(selectionTracker);
			if (getColumnModel() != null && getColumnModel().getSelectionModel() != null)
				getColumnModel().getSelectionModel().removeListSelectionListener(selectionTracker);
		}
		selectionTracker = null;
		TableModel dataModel = getModel();
		if (dataModel instanceof SelectionTrackable) {
			SelectionTrackable trackable = (SelectionTrackable)dataModel;
			if (trackable.isSelectionTrackingSupported()){ 
				selectionTracker = new SelectionTracker(this, (SelectionTrackable)dataModel);
				lm.addListSelectionListener(selectionTracker);
			}
			// The column selection model gets the tracker too, so column selection changes are
			// recorded as well.
			if (getColumnModel() != null && 
				getColumnModel().getSelectionModel() != null &&
				selectionTracker != null)
			getColumnModel().getSelectionModel().addListSelectionListener(getSelectionTracker());
		}
		else
			selectionTracker = null;		
	}
	
	/**
	 * Keys and columns are saved and cleared before the superclass handles the event, and restored
	 * only after it has rebuilt its state. Column selection is saved only in cell-selection mode,
	 * and the matching restore overload is chosen the same way.
	 */
	public void tableChanged(TableModelEvent e) {
		if (selectionTracker != null) {
			Set savedKeys = selectionTracker.saveAndClearPrimaryKeys();
			int[] savedSelectedCols = null;
			if (getCellSelectionEnabled()) {
				savedSelectedCols = selectionTracker.saveAndClearSelectedCols();
			}
			super.tableChanged(e);
			if (getCellSelectionEnabled()) {
				selectionTracker.restore(savedKeys, savedSelectedCols);			
			}
			else {
				selectionTracker.restore(savedKeys);
			}
		}
		else 
			super.tableChanged(e);
	}
	
	public SelectionTracker getSelectionTracker() {
		return selectionTracker;
	}
	
	/**
	 * Stores the name of the column at that view index. Suppression then matches by name, so it
	 * still applies after the column is moved, and it applies to every column that shares the
	 * name.
	 */
	public void disableTooltipForColumnModel(int columnIndex) {
		noRenderTooltipColumns.add(getColumnName(columnIndex));
	}
	
	/**
	 * Keeps header reordering and resizing, and sorting on a SortedTableModel, in step with the
	 * table's enabled state.
	 */
	public void setEnabled(boolean enabled) {	
		super.setEnabled(enabled);
		getTableHeader().setReorderingAllowed(enabled);
		getTableHeader().setResizingAllowed(enabled);		
		if (getModel() instanceof SortedTableModel)
			((SortedTableModel)getModel()).setEnabled(enabled);
	}
	
	/**
	 * The key is stored for the double-click handler and also bound to Enter in the ancestor input
	 * map. Both paths resolve the action through getActionMap at the time of use. A null key
	 * rebinds Enter to the empty action name.
	 */
	public void setDoubleClickActionKey(Object doubleClickActionKey) {
		this.doubleClickActionKey = doubleClickActionKey;
		InputMap im = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// bind <enter> to the double-click action, or to null when there is none
		if (doubleClickActionKey != null)
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), doubleClickActionKey);
		else
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "");
	}
	
	/**
	 * Builds the header mouse listener used by init.
	 */
	private MouseAdapter createResizeAdapter() {
	 return new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (!isEnabled() || SwingUtilities.isRightMouseButton(e)) {
					return;
				}
				if (e.getComponent() instanceof JTableHeader) {
					JTable table = ((JTableHeader)e.getComponent()).getTable();
					int testCursor = e.getComponent().getCursor().getType();
					// The header shows a horizontal resize cursor only while the pointer is over a
					// column edge, so this tells an edge click from a click on a header cell.
					if (testCursor == Cursor.W_RESIZE_CURSOR || testCursor == Cursor.E_RESIZE_CURSOR) {					
						// Measures every row of the table, not only the rows that are visible.
						if (e.getClickCount() > 1)
							resizeToBestFit(getColumnFromPoint(e.getPoint()), table.getRowCount());
						// Edge clicks are marked consumed, single or double, so listeners that
						// check isConsumed can skip them.
						e.consume();
					}
				}
			}
			public void mousePressed(MouseEvent e) { 
				JTable table = ((JTableHeader)e.getComponent()).getTable();
				int column = table.getTableHeader().getColumnModel().getColumnIndexAtX(e.getPoint().x);
				// A negative index means the press fell past the last column.
				if (column >= 0) { // clicking deadspot clears selection and makes key bindings call actions in the wrong context 
					table.setColumnSelectionInterval(column, column);
					// Move the header cell to allow sorting on long fields
					Action focusAction = table.getActionMap().get("focusHeader");
					focusAction.actionPerformed(new ActionEvent(table, 0, "focusHeader"));	
				}		
			}
		};
	}
	
	/**
	 * Repaints only when a cell was actually marked, which avoids a repaint on every mouse move
	 * over cells that fit.
	 */
	private void resetToolTip() {
		if (tableRow != null || tableColumn != null) {
			tableRow = null;
			tableColumn = null;
			repaint();
		}
	}
	
	public void setAutoLayout(boolean shouldAutoLayout) {		
		this.shouldAutoLayout = shouldAutoLayout;
	}
	
	public void setRelativeColumnWidths(Map relativeColumnWidths) {
		// Map columnIdentifier to percentage of total view width, integer
		this.relativeColumnWidths = relativeColumnWidths;
	}
	
	/**
     * Will use the above percentage maps and layout from available space during the initial table
     * size event, then no longer resets columns widths. 
     */
	public void doLayout() {	
		super.doLayout();
		if (isInitialLayout) {
			isInitialLayout = !layoutColumnsFromVisibleSpace();
			if (!isInitialLayout)
				setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		}
	}
	
	/**
	 * Returns false only when no width is available yet. Fixed-width columns are subtracted first,
	 * and the remainder is shared among resizable columns. For example, a view width of 500 with
	 * one fixed 100-pixel column leaves 400; a resizable column mapped to 50 gets 200, and one
	 * with no entry gets 400/3 = 133, or its header width if that is larger.
	 */
	public boolean layoutColumnsFromVisibleSpace() {
		int viewWidth = getViewWidth();
		if (viewWidth <= 0) {
			return false; // cannot layout table
		}
		if (!shouldAutoLayout)
			return true; // prevents relayout after table size event has passed if disabled		
		TableColumnModel model =  getColumnModel();	
		// how much width is available for resizing?
		int numberOfResiableColumns = 0;
		for (int i = 0; i < getColumnCount(); i++) {
			TableColumn col = getColumnModel().getColumn(i);
			if (!col.getResizable())
				viewWidth -= col.getWidth();
			else
				numberOfResiableColumns++;
		}
		if (numberOfResiableColumns > 0) {
			for (int i = 0; i < model.getColumnCount(); i++) {	
				TableColumn column = model.getColumn(i);	
				// Set this column's size, making sure it is large enough for the header
				if (column.getResizable()) { 
					Integer widthPercent = (Integer)relativeColumnWidths.get(column.getIdentifier());
					int preferredColumnWidth;
					if (widthPercent != null) {
						int relativeWidthPercent = widthPercent.intValue();
						// Percentages apply to the width left after fixed columns, and the result
						// is truncated to an int.
						preferredColumnWidth = (int)(viewWidth * (relativeWidthPercent *.01));
					}
					else {
						int colWidth = viewWidth / numberOfResiableColumns; 
						preferredColumnWidth = Math.max(colWidth, getHeaderPreferredWidth(column));
					}		
					column.setPreferredWidth(preferredColumnWidth);
				}
			}
		}
		return true;
	}
	
	/**
	 * Inside a viewport this is the viewport width minus the look-and-feel scroll bar width, or
	 * minus zero if none is defined. For example, a 620-pixel viewport with a 17-pixel scroll bar
	 * gives 603. Outside a viewport it is the table's own width.
	 */
	public int getViewWidth() {
		if (getParent() instanceof JViewport) {
			JViewport viewport = (JViewport)getParent();
			Integer scrollBarWidth = (Integer)UIManager.get("ScrollBar.width");
			if (scrollBarWidth == null)
				scrollBarWidth = new Integer(0);
			return (viewport.getWidth() - scrollBarWidth.intValue());
		}
		else
			return getWidth();		
	}		
	
	/**
	 * Sets only the preferred width; the column model applies it.
	 */
	protected void resizeToBestFit(TableColumn column, double visibleRowCount) {
		column.setPreferredWidth(getBestFitSizeForColumn(column, visibleRowCount));
	}	
	
    /**
     * Counts the rows that fit in the visible height, capped at the row count. For example, a
     * height of 300 with 16-pixel rows rounds 18.75 to 19, and with 6 rows the result is 6. A zero
     * visible height, as before the table is shown, falls back to all rows.
     */
    public void resizeToBestFit() {
		double visibleRowCount = Math.min(Math.round(getVisibleRect().getHeight() / getRowHeight()), getModel().getRowCount());
		if (visibleRowCount == 0 && getModel().getRowCount() > 0)
			visibleRowCount = getModel().getRowCount();
		for (int i = 0; i < getColumnCount(); i++) {			
			resizeToBestFit(getColumnModel().getColumn(i), visibleRowCount);			      
		}	 
	}	
	
	/**
	 * Shifts the given point left by SPACER before the lookup, and so changes the caller's point
	 * object.
	 */
	protected TableColumn getColumnFromPoint(Point point) {
		// create cell point
		point.x -= SPACER;
		int clickedOnColumn = net.talvomex.gui.SwingUtils.getTableColumnFromPoint(this, point);		
		return getTableHeader().getColumnModel().getColumn(clickedOnColumn);
	}
	
	/**
	 * Measures rows 0 up to visibleRowCount in view order, not the rows scrolled into view. With
	 * no rows, maxWidth stays -1 and the header width wins.
	 */
	public int getBestFitSizeForColumn(TableColumn column, double visibleRowCount) {
		// determine width needed for header
		int columnIndex = getColumnModel().getColumnIndex(column.getIdentifier());
		int headerWidth = getHeaderPreferredWidth(column);
		int maxWidth = -1;	
		for (int r = 0; r < visibleRowCount; r++) {
			int cellWidth = getCellPreferredWidth(r, columnIndex);
			maxWidth = cellWidth > maxWidth ? cellWidth : maxWidth;
		}
		return Math.max(headerWidth, maxWidth);
	}	
	
	/**
	 * Uses the column's own header renderer, falling back to the header default, plus 12 pixels of
	 * padding. For example, a 60-pixel label gives 72.
	 */
	protected int getHeaderPreferredWidth(TableColumn column) {
		TableCellRenderer headerRenderer = column.getHeaderRenderer();
		if (headerRenderer == null)
			headerRenderer = getTableHeader().getDefaultRenderer();
		int columnIndex = getColumnModel().getColumnIndex(column.getIdentifier());
		Component comp = headerRenderer.getTableCellRendererComponent(
						   this,
						   column.getHeaderValue(),
						   false, false,
						   0, columnIndex);					
		return comp.getPreferredSize().width + (3 * SPACER);
	}
	
	/**
	 * Measures the renderer component the table would use for this cell, with the same 12-pixel
	 * padding as the header.
	 */
	protected int getCellPreferredWidth(int row, int col) {
		TableCellRenderer renderer = getCellRenderer(row, col);
		Component cellComp = renderer.getTableCellRendererComponent(this, getValueAt(row, col), false, false, row, col);
		int cellWidth = cellComp.getPreferredSize().width + (3 * SPACER);
		return cellWidth;
	}

	/**
	 * Wraps keyboard traversal logic into an action, and rebinds default
	 * key actions to run edit related actions.
	 * Must override processKeyBinding instead of binding to keys because
	 * edits start on key press (the editor must register the change in order to
	 * start the edit), and doing action lookup during processKeyBinding
	 * a cell being edited checks in both WHEN_FOCUSED and WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
	 * input map entries.  Otherwise, behavior would be determined by how keys were
	 * bound, and not by the state of the table.
	 */
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		// Enter and Escape are intercepted only while editing. Each runs the named action if the
		// ActionMap has one; otherwise, and for all other keys, the normal binding lookup runs.
		if (isEditing()) {
			Action action;
			switch (ks.getKeyCode()) {
				// enter keeps action and cell update
				case KeyEvent.VK_ENTER: 
					action = getActionMap().get("enter");
					if (action != null) {
						action.actionPerformed(new ActionEvent(this, 0, "enter"));
						return true;
					}
					break;
				// escape cancels the edit and reverts the changes to the cell value
				case KeyEvent.VK_ESCAPE: 
					action = getActionMap().get("cancel");
					if (action != null) {
						action.actionPerformed(new ActionEvent(this, 0, "cancel"));
						return true;
					}
					break;
			}
			// all other keys fall through to the default key binding processing
            if (super.processKeyBinding(ks, e, condition, pressed))
            	return true;
			return false;
		}
		else {
			return super.processKeyBinding(ks, e, condition, pressed);
		}
	}
    
	/**
	 * The table is painted first, and the overlay is drawn on top of it.
	 */
	protected void paintComponent(Graphics g) {		
		super.paintComponent(g);
		// Columns listed by disableTooltipForColumnModel are compared by name, and only while the
		// stored index is still in range.
		if (tableColumn != null && tableColumn.intValue() < getColumnCount()
			&& noRenderTooltipColumns.contains(getColumnName(tableColumn))) {
			return;
		}
		// The overlay is drawn only when neither the editing row nor the editing column matches
		// the marked cell; without an editor both are -1.
		if (tableColumn != null && tableRow != null && getEditingColumn() != tableColumn.intValue() 
			&& getEditingRow() != tableRow.intValue()) { // dont render if a relevant cell editor is active		
				// Rows or columns may have been removed since the mouse marked the cell, so an
				// index that is out of range clears the mark and skips the overlay.
				if (tableColumn.intValue() >= getColumnCount()) {
					tableColumn = null;
					return;
				}
				if (tableRow.intValue() >= getRowCount()) {
					tableRow = null;
					return;
				}
				// Get the renderer for the cell.
				Component comp = getCellComponentForToolTip(tableRow, tableColumn);
				if (comp != null) {
					Rectangle toolTipRect = findToolTipRectangle(comp);
					paintCell(g, toolTipRect, comp);
			    }
		}
	}

	
	/**
	 * The renderer component is shared with normal cell painting, so its border and background are
	 * restored in finally after it is painted in tooltip style.
	 */
	private void paintCell(Graphics g, Rectangle toolTipRect, Component comp) {		
		Border oldBorder = ((JComponent)comp).getBorder();
		Color oldColor = comp.getBackground();
		try {
			((JComponent)comp).setBorder(UIManager.getBorder("ToolTip.border"));
			Color backgroundColor = UIManager.getColor("ToolTip.background");
			// When the tooltip background equals the table background, red is moved by one: 255
			// becomes 254, and any other value goes up by one. This keeps the two colours unequal.
			if (getBackground().equals(backgroundColor)) {
				int red = backgroundColor.getRed() == 255 ? backgroundColor.getRed() - 1 : backgroundColor.getRed() + 1;
				backgroundColor = new Color(red, backgroundColor.getGreen(), backgroundColor.getBlue());
			}
			comp.setBackground(backgroundColor);
			comp.setForeground(UIManager.getColor("ToolTip.foreground"));
			tooltipRendererPane.paintComponent(g, comp, this, toolTipRect.x, toolTipRect.y, toolTipRect.width, toolTipRect.height, true);
		}
		finally {
			comp.setBackground(oldColor);
			((JComponent)comp).setBorder(oldBorder);
		}
	}
	
	/**
	 * Starts from the cell's rectangle and widens it to the content's preferred width. If that
	 * overruns the table's width, it is shifted left so its right edge meets the cell's right
	 * edge. For example, a cell at x 200 and 100 wide with content 180 wide, in a 350-pixel table,
	 * is shifted by 80 to x 120.
	 */
	private Rectangle findToolTipRectangle(Component comp) {
		Dimension dim = comp.getPreferredSize();								
		// Build the rectangle for the tool tip proper.
		Rectangle rect = getCellRect(tableRow.intValue(), tableColumn.intValue(), false);
		Rectangle toolTipRect = new Rectangle(rect);
		int cellRightEdge = toolTipRect.x + toolTipRect.width;
		toolTipRect.width = dim.width;			
	    // See if we need to move the rectangle to the left to stay within the table.
	    Rectangle tableRect = getBounds();
	    if (toolTipRect.x + toolTipRect.width > tableRect.width) {
	    	// This assignment is dependent upon the left edge of the text
	    	// remaining inside the table.
	        int shiftx = toolTipRect.x + toolTipRect.width - cellRightEdge;
          	toolTipRect.x -= shiftx;
	     }
	    
	    return toolTipRect;
	}
	 	
	/**
	 * Returns the component the cell's renderer produces, rendered as unselected and without
	 * focus, so its preferred size reflects the content alone.
	 */
	protected Component getCellComponentForToolTip(int row, int col) {
		TableCellRenderer renderer = getCellRenderer(row, col);
		Object value = getValueAt(row, col);
		return renderer.getTableCellRendererComponent(this, value, false, false, 
															    row, col);
	}
	
	/**
	 * Clears the marked cell once editing is attempted, so the overlay is not painted over the
	 * editor.
	 */
	public boolean editCellAt(int row, int column, EventObject evt) {
		boolean edit = false;
		edit = super.editCellAt(row, column, evt);
		tableRow = null;
		tableColumn = null;
		return edit;
	}
	
	/**
	 * Rows come from the selection. In cell-selection mode only the selected columns are copied;
	 * otherwise every column is. Every item, including the last one in a row, is followed by
	 * itemSeperator, and every row by lineSeperator. For example, tab and newline give "a\tb\t\n"
	 * for a two-column row.
	 */
	public String getCopyText(String itemSeperator, String lineSeperator, boolean includeHeaders) {
		int[] iSelected = getSelectedRows();
		int[] selectedCols = null;
		if (getCellSelectionEnabled()) {
			selectedCols = getSelectedColumns();			
		}
		StringBuffer outString = new StringBuffer();
		if (includeHeaders) {
			copySelectedColumnHeaders(outString, itemSeperator, lineSeperator, selectedCols);
		}
		boolean isToGetAllColumns = !getCellSelectionEnabled();
		for (int row = 0; row < iSelected.length; row++) {
			if (isToGetAllColumns)
				outString.append(getAllColumns(iSelected[row], itemSeperator));
			else	
				outString.append(getSelectedColumns(iSelected[row], selectedCols, itemSeperator));
			outString.append(lineSeperator);
		}
		return outString.toString();
	}

	private String getAllColumns(int rowNumber, String itemSeperator) {
		StringBuffer outString = new StringBuffer();
		for (int col = 0; col < getColumnCount(); col++) {	
			outString.append(getText(rowNumber, col));
			outString.append(itemSeperator);
		}
		return outString.toString();
	}
	
	private String getSelectedColumns(int rowNumber, int[] selectedColumns, String itemSeperator) {
		StringBuffer outString = new StringBuffer();
		for (int col = 0; col < selectedColumns.length; col++) {
			outString.append(getText(rowNumber, selectedColumns[col]));
			outString.append(itemSeperator);
		}
		return outString.toString();
	}

	/**
	 * A null column list, as in row-selection mode, stands for all columns in view order.
	 */
	private void copySelectedColumnHeaders(StringBuffer outString, String itemSeperator, String lineSeperator, int[] selectedCols) {
		if (selectedCols == null) {
			selectedCols = new int [getColumnCount()];
			for (int i = 0; i < getColumnCount(); i++) {
				selectedCols[i] = i;
			}
		}
		for (int j = 0; j < selectedCols.length; j++) {
			outString.append(getColumnModel().getColumn(selectedCols[j]).getHeaderValue().toString());
			outString.append(itemSeperator);
		}
		outString.append(lineSeperator);		
	}	
	
	/**
	 * Returns the text the user sees: a JLabel renderer's text, with empty for null, then a
	 * JComponent renderer's tooltip if it has one, and otherwise the value's toString. The value
	 * is read from the model through the column's model index.
	 */
	private String getText(int row, int col) {
		Object value = getModel().getValueAt(row, getColumnModel().getColumn(col).getModelIndex());
		TableCellRenderer cellRenderer = getCellRenderer(row, col);
		Component renderedComponent = cellRenderer.getTableCellRendererComponent(this, value, false, false, row, col);
		if (renderedComponent instanceof JLabel) {
			JLabel label = (JLabel)renderedComponent;
			String text = label.getText();
			return text != null ? text : "";
		}
		else if (renderedComponent instanceof JComponent) {
			JComponent jcomp = (JComponent)renderedComponent;
			if ((jcomp).getToolTipText() != null)
				return jcomp.getToolTipText();
		}
		return value.toString();
	}
	
	/**
	 * Returns true when the rows are shorter than the parent, which makes the viewport stretch the
	 * table to its full height.
	 */
	public boolean getScrollableTracksViewportHeight() {
		return getPreferredSize().height < getParent().getHeight();
	}
	
	/**
	 * A mouse event means a right click. The row under the pointer is selected unless it is
	 * already selected, which keeps a multi-row selection; a click below the last row suppresses
	 * the popup. A null event means the menu key. The popup is then placed under the selected row,
	 * for example at y 48 for row 2 with 16-pixel rows, and suppressed when nothing is selected.
	 */
	public Point getPopupLocation(MouseEvent event) {				
		requestFocus();
		showPopup = true;
		if (event != null) { // right mouse click
			Point click = event.getPoint();
			int row = rowAtPoint(click); 			
			if (row >= 0) { // on a row
				if  (!getSelectionModel().isSelectedIndex(row)) {
					getSelectionModel().setSelectionInterval(row, row);
				}
			}
			else { // past end of last row
				showPopup = false;			
			}
			return click;
		} else { // menu button push, lookup based on selected rows
			int selectedRow = getSelectedRow();
			if (selectedRow < 0)
				showPopup = false;							
			return new Point(getVisibleRect().x, (selectedRow + 1) * getRowHeight());
		}
	}
	
	/**
	 * The popup menu is created lazily here, and only here. Its show method does nothing unless
	 * getPopupLocation last set showPopup.
	 */
	public void addPopupMenuListener(PopupMenuListener listener) {
		if (popupMenu == null) {
			popupMenu = new FullyVisiblePopupMenu() {
				public void show(Component invoker, int x, int y) {
					if (showPopup)
						super.show(invoker, x, y);
				}
			};
		}
		popupMenu.addPopupMenuListener(listener);
	}
	
	/**
	 * Returns null until addPopupMenuListener has created the menu, so Swing then shows no
	 * component popup.
	 */
	public JPopupMenu getComponentPopupMenu() {
		if (popupMenu != null)
			return popupMenu;
		return null;
	}	

	/**
	 * Demo frame with a sorted six-column model. Double-click or Enter runs "showName", which
	 * joins the values of column 1 and column 0 in the selected row. A button fires a full
	 * table-changed event to exercise the selection save and restore in tableChanged.
	 */
	public static void main(String args[]) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {} 
		List columns = new ArrayList();
		columns.add("First Name");
		columns.add("Last Name");
		columns.add("Address");
		columns.add("City");
		columns.add("State");
		columns.add("Comment");
		final EntityTableModel model = new EntityTableModel(columns, false);			
		
		model.add(new ArrayTableEntity(new Object [] {"Marlowe", "Dana", "12 Example Road", "Atlanta", "GA", "Totally Radical Funky Yeah!"}));
		model.add(new ArrayTableEntity(new Object [] {"Ostrander", "Mira", "34 Sample Avenue", "Atlanta", "GA", ""}));
		model.add(new ArrayTableEntity(new Object [] {"Marlowe", "Rowan", "56 Placeholder Court", "Carrollton", "GA", ""}));
		model.add(new ArrayTableEntity(new Object [] {"Kessler", "Tobin", "78 Demo Way", "Carrollton", "GA", ""}));
		model.add(new ArrayTableEntity(new Object [] {"Lindqvist", "Neve", "90 Test Lane", "Atlanta", "GA", ""}));
		model.add(new ArrayTableEntity(new Object [] {"Marlowe", "Jules", "11 Mock Boulevard", "Denver", "CO", "Colorado Hippie."}));
		final SortedTableModel smodel = new SortedTableModel(model);
		final EnhancedTable table = new EnhancedTable(smodel);
		smodel.addMouseListener(table);
		// The key is set before the action is registered, which works because both paths look the
		// action up only when they run.
		table.setDoubleClickActionKey("showName");
		table.getActionMap().put("showName", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				int row = table.getSelectedRow();
				String lastname = smodel.getValueAt(row, 0).toString();
				String firstname = smodel.getValueAt(row, 1).toString();
				JOptionPane.showMessageDialog(table, new StringBuffer().append(firstname).append(" ").append(lastname).toString());
			}
		});
		JFrame frame = new JFrame("ToolTip Test");
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(new JButton(new AbstractAction("fireTableChanged") {
			public void actionPerformed(ActionEvent e) {
				table.tableChanged(new TableModelEvent(smodel));
			}
		}));			
		frame.getContentPane().add(buttonPanel, BorderLayout.NORTH);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
}
