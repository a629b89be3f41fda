/*
 * Builds a filterable, sortable table view on top of a plain table model and lets its filters,
 * columns and selection be saved to and restored from XML files. init chains the models: the
 * caller's model is wrapped by a FilterTableModel backed by a shared FilterModel, which a
 * SortedTableModel wraps in turn, and an EnhancedTable shows the result with a
 * SelectableTableColumnModel. Popup and action-map entries sort by, or edit filters for, the
 * column recorded on the popup, and openFilterEditor commits edits, refreshes the gutter and then
 * asks the loader to reapply filters. Row numbers move through three index spaces (view, sorted,
 * unfiltered model), which translateVisualRow and translateModelRow convert between.
 */
package net.talvomex.gui.table.filter;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.i18n.I18n;
import net.talvomex.gui.table.AddRemoveColumnsAction;
import net.talvomex.gui.table.ColumnSelectionPopup;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.EntityTableModel;
import net.talvomex.gui.table.SelectableTableColumnListener;
import net.talvomex.gui.table.SelectableTableColumnModel;
import net.talvomex.gui.table.SelectionTrackable;
import net.talvomex.gui.table.TableScrollPane;
import net.talvomex.gui.table.test.ArrayTableEntity;
import net.talvomex.util.SortedTableModel;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Both `this` being passed as a FilterTableLoader and `table.addKeyListener(this)` compile only
 * because AbstractFilterTable supplies those types, so this class can act as its own loader and
 * key listener.
 */
public class FilterTable extends AbstractFilterTable
{	
	private final static Logger log = Logger.getLogger(FilterTable.class);
	
	/**
	 * Keys under which init stores actions in this component's action map; load and save view are
	 * present only when a view directory is given, and sort, add/remove column and clear filters
	 * are reachable only through the map, not the popup.
	 */
	public static final String SORT_ACTION = "sort";
	public static final String SORT_DESCENDING_ACTION = "sortDescending";
	public static final String SORT_ASCENDING_ACTION = "sortAscending";
	public static final String ADD_REMOVE_COLUMN_ACTION = "addRemoveColumn";
	public static final String FILTER_ACTION = "filter";
	public static final String LOAD_VIEW_ACTION = "loadView";
	public static final String SAVE_VIEW_ACTION = "saveView";
	public static final String CLEAR_FILTERS = "clearFilters";
	
	/**
	 * The table shows the sorted model, so its row numbers are view rows that must be translated
	 * before use against the caller's model.
	 */
	EnhancedTable table;
	/**
	 * Shows the active filters; every path that changes filters here (clear, restore, editor OK)
	 * calls updateGutter before reapplying them.
	 */
	FilterGutter gutter;
	
	/**
	 * Built from the caller's unwrapped model, so its model indices match that model's columns,
	 * which is what sorting and filter-name lookups expect.
	 */
	SelectableTableColumnModel colModel;
	
	/**
	 * Its "tableColumn" client property records the column the sort and filter actions apply to.
	 */
	ColumnSelectionPopup popup;
	
	/**
	 * Shared by filterTableModel, filterPanel and gutter, so all three see the same set of active
	 * filters.
	 */
	FilterModel filterModel;
	
	FilterTableModel filterTableModel;
	
	FilterEditorPanel filterPanel;
	
	/**
	 * Called after filters change to reapply them; when this instance is the loader, that just
	 * refilters filterTableModel in memory.
	 */
	FilterTableLoader loader;
	
	/**
	 * May be null, in which case no load or save view actions are registered.
	 */
	File viewDirectory;
	
	/**
	 * The optional filter editor loader, notified when the filter editor opens.
	 */
	private FilterEditorLoader filterEditorLoader;
	
	/**
	 * Set by loadState before it checks whether the file exists.
	 */
	File currentView;
	
	/**
	 * Generic list constructor with an option to save or restore the expresion
	 * in a directory file
	 *
	 */
	public FilterTable(AbstractTableModel tableModel, File expressionDirectory)
	{
		// Passes itself as loader, so applying filters only calls filterTableModel.filter().
		init(tableModel, this, expressionDirectory);
	}
	
	
	/**
	 * The given loader receives the filter model and the unwrapped model each time filters are
	 * cleared, restored or edited.
	 */
	public FilterTable(AbstractTableModel aTableModel, FilterTableLoader aLoader, File viewDirectory)
	{
		init(aTableModel, aLoader, viewDirectory);
	}
	
	/**
	 * Set the filter editor loader.
	 * @param eul
	 */
	public void setFilterEditorLoader(FilterEditorLoader eul)
	{
		filterEditorLoader = eul;
	}
	
	/**
	 * filterModel must exist before filterTableModel and filterPanel are built, since both hold
	 * it; the gutter is built last, which is fine because the actions only read it when performed.
	 */
	private void init(AbstractTableModel tableModel, FilterTableLoader aLoader, File aViewDirectory)
	{
	    viewDirectory = aViewDirectory;
	    
		setLayout(new BorderLayout());
		loader = aLoader;
		filterModel = new FilterModel();
		colModel = new SelectableTableColumnModel(tableModel);
		filterTableModel = new FilterTableModel(filterModel, tableModel);
		SortedTableModel model = new SortedTableModel(filterTableModel, true);
		table = new EnhancedTable(model, colModel);
		// Keeps the table from rebuilding its columns from the model, so the column set stays
		// under colModel's control.
		table.setAutoCreateColumnsFromModel(false);
		table.addKeyListener(this);
		
		popup = new ColumnSelectionPopup(colModel, table);
		
		// Let's make sure we copy the column button is in the table.
		popup.hookUpTable(table);
		
		model.addMouseListener(table);

		filterPanel = new FilterEditorPanel(filterModel);
		
		Action addRemoveColumnsAction = new AddRemoveColumnsAction(I18n.getInstance().getString(
				"AddRemoveColumnsAction"), null, this);
		
		FilterAction filterByAction = new FilterAction(this);
		// Filtering is enabled when the popup's column has a filter UI, or when no column is
		// recorded (see doesCurrentTableColumnHaveFilter).
		filterByAction.addActionEnabler(new ActionEnabler()
		{
			public boolean shouldEnable()
			{
				return doesCurrentTableColumnHaveFilter();
			}
		});

        
		Action sortAscendingAction = new EnablingAction(I18n.getInstance().getString("SortAscending")) //$NON-NLS-1$
		{
			public void actionPerformed(ActionEvent e)
			{
				// The Integer is unboxed into sortAscending's int parameter, so this expects the
				// popup to have a recorded column.
				Integer colIndex = getTableColumnModelIndex();
				sortAscending(colIndex);
			}
		};
		
		Action sortDescendingAction = new EnablingAction(I18n.getInstance().getString("SortDescending")) //$NON-NLS-1$
		{
			public void actionPerformed(ActionEvent e)
			{
				Integer colIndex = getTableColumnModelIndex();
				sortDescending(colIndex);
			}
		};
		
		// SortAction receives the sorted model directly rather than through the table.
		Action sortAction = new SortAction(I18n.getInstance().getString("SortAction"), this, colModel, (SortedTableModel)table
				.getModel());
		

		Action clearFilters = new EnablingAction(I18n.getInstance().getString("ClearFiltersAction"))
		{
			public void actionPerformed(ActionEvent e)
			{
				// Filters are cleared only after the user confirms; FilterModel.clear empties the
				// map without firing listener events, then the gutter and loader see the empty
				// model.
				if (JOptionPane.showConfirmDialog(FilterTable.this, 
						I18n.getInstance().getString("ClearFilters.question"), 
						I18n.getInstance().getString("ClearFilters.title"), 
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
				{
					filterModel.clear();
					gutter.updateGutter();
					loader.filterTable(filterModel, filterTableModel.getDelegateModel());
				}
			}
		};

		// Without a view directory there is nowhere to load or save views, so those actions are
		// left out.
		if (viewDirectory != null)
		{
			Action loadViewAction = new LoadViewAction(this, viewDirectory);
			Action saveViewAction = new SaveViewAction(this, viewDirectory);
			
			getActionMap().put(LOAD_VIEW_ACTION, loadViewAction);
			getActionMap().put(SAVE_VIEW_ACTION, saveViewAction);
		}

		getActionMap().put(SORT_ACTION, sortAction);
		getActionMap().put(SORT_ASCENDING_ACTION, sortAscendingAction);
		getActionMap().put(SORT_DESCENDING_ACTION, sortDescendingAction);		
		getActionMap().put(FILTER_ACTION, filterByAction);
		getActionMap().put(ADD_REMOVE_COLUMN_ACTION, addRemoveColumnsAction);
		getActionMap().put(CLEAR_FILTERS, clearFilters);
		
		// Only filter and the two directional sorts go on the column popup.
		popup.add(filterByAction);
		
		popup.addSeparator();
		
		popup.add(sortAscendingAction);
		popup.add(sortDescendingAction);

		gutter = new FilterGutter(this, filterModel);
		
        add(gutter, BorderLayout.NORTH);
        add(new TableScrollPane(table).turnOffBorder(), BorderLayout.CENTER);		
	}
	
	
	  /**
	   * Ctrl+Shift+F1 maps to the first visible column, F2 to the second and so on; with four
	   * visible columns, F1 through F4 qualify, and F3 gives view column 2, whose model index is
	   * used to find the filter name. The event is consumed only when a filter exists; otherwise
	   * it beeps.
	   */
	  public void keyReleased(KeyEvent e)
	   {
	     // Ctrl+Shift+F<n> opens the filter editor for the n-th visible column.
	      if (!e.isConsumed() &
	          e.isControlDown() &
	          e.isShiftDown() &
	          e.getKeyCode() >= KeyEvent.VK_F1 &&
	          e.getKeyCode() < KeyEvent.VK_F1 + table.getColumnCount())
	      {
	        TableColumn column =
	            table.getColumnModel().getColumn(e.getKeyCode() - KeyEvent.VK_F1);
	
	        String filterviewname = filterTableModel.getFilterName(new
	            Integer(column.getModelIndex()));
	        if (filterviewname != null)
	        {
	          e.consume();
	          openFilterEditor(filterviewname);
	        }
	        else
	        {
	          Toolkit.getDefaultToolkit().beep();
	        }
	      }
	  }

	  public void keyPressed(KeyEvent e)
	  {
	  }

	  public void keyTyped(KeyEvent e)
	  {
	  }	
	
	
	public void disableTooltipForColumnModel(int columnIndex)
	{
		table.disableTooltipForColumnModel(columnIndex);
	}
	
	
	/**
	 * Retrieve column index from the hidden popup menu if there is one specified.
	 */
	private Integer getTableColumnModelIndex()
	{
		// Returns null when the popup has no recorded column; doesCurrentTableColumnHaveFilter
		// treats that as true and openFilterEditor passes it on to getFilterName.
		TableColumn col = (TableColumn) popup.getClientProperty("tableColumn"); //$NON-NLS-1$
		if (col != null)
		{
			Integer modelIndex = new Integer(col.getModelIndex());
			return modelIndex;
		}
		
		return null;
	}
	
	
	/**
	 * Sort a particular column specified by modelIndex in descending order
	 * @param modelIndex
	 */
	public void sortDescending(int modelIndex)
	{
	    // The cast relies on init having installed a SortedTableModel as the table's model.
	    SortedTableModel sortedModel = (SortedTableModel) table.getModel();
	    sortedModel.sortDescending(modelIndex);
	    table.getTableHeader().resizeAndRepaint();
	}
	
	
	/**
	 * Sort a particular column specified by modelIndex in ascending order
	 * @param modelIndex
	 */
	public void sortAscending(int modelIndex)
	{
	    SortedTableModel sortedModel = (SortedTableModel) table.getModel();
	    sortedModel.sortAscending(modelIndex);
	    table.getTableHeader().resizeAndRepaint();
	}
	
	
	/**
	 * Loader callback used when this instance is its own loader; both arguments are ignored
	 * because filterTableModel already holds the same FilterModel.
	 */
	public void filterTable(FilterModel filterModel, TableModel model)
	{
		filterTableModel.filter();
	}

	
	/**
	 * modelIndex is a column of the caller's unwrapped model, e.g. main registers indices 0 to 6
	 * in the order the columns were listed.
	 */
	public void addFilterUI(int modelIndex, FilterUI filterUI)
	{
		filterTableModel.addFilterUI(modelIndex, filterUI);
	}
	
	
	public SelectableTableColumnModel getColumnModel()
	{
		return colModel;
	}
	
	
	public FilterTableViewState getState()
	{
		// FilterModel.getState copies the filters map, so later edits do not alter the snapshot;
		// selected rows are saved only for a SelectionTrackable model with a tracker, and columns
		// only when cell selection is on.
		FilterTableViewState state = new FilterTableViewState(filterModel.getState(), colModel.getState());
		
		if ((state != null) && (table.getModel() instanceof SelectionTrackable) &&
				(table.getSelectionTracker() != null))
		{
			state.setSelectedRows(table.getSelectionTracker().getPrimaryKeys());

			if (table.getCellSelectionEnabled())
				state.setSelectedColumns(table.getSelectionTracker().getSelectedCols());
		}
		return state;
	}
	
	
	public void restoreState(Element filterElement) throws IOException
	{
	    try
	    {
		    // Any failure while parsing the element is rethrown as an IOException that keeps the
		    // original as its cause.
		    restoreState(new FilterTableViewState(filterTableModel, filterElement));
	    }
	    catch (Exception e)
	    {
	        throw (IOException) new IOException(e.getMessage()).initCause(e);
	    }
	}
	
	/**
	 * A null state is ignored; selection is not restored here but by
	 * selectRowsAndColumnsFromFilterTableViewState, after the loader has refiltered.
	 */
	public void restoreState(FilterTableViewState state)
	{
		if (state != null)
		{
			filterModel.restoreState(state.getFilterState());
			colModel.restoreState(state.getColumnState(), false);
			gutter.updateGutter();
			loader.filterTable(filterModel, filterTableModel.getDelegateModel());
		}
	}
	
	
	/**
	 * Selects all the rows that were previously selected in this table before it was changed.
	 * 
	 * @param state
	 */
	public void selectRowsAndColumnsFromFilterTableViewState(FilterTableViewState state)
	{
		// Rows are matched by primary key rather than index, so the selection survives sorting and
		// filtering; the loop stops once the selected count reaches the saved count, e.g. after
		// the third match when three keys were saved. Columns are restored only when at least one
		// row was saved, using the saved indices as they are.
		if ((state != null) && (table.getModel() instanceof SelectionTrackable))
		{
			// Restore the selection.
			if ((state.getSelectedRows() != null) && (table != null) && (state.getSelectedRows().size() > 0))
			{
				int size = table.getRowCount();
				for (int row = 0; (row < size) && (table.getSelectedRowCount() < state.getSelectedRows().size()); row++)
				{
					Object pk = ((SelectionTrackable) table.getModel()).getPrimaryKey(row);
					if (state.getSelectedRows().contains(pk))
					{
						table.getSelectionModel().addSelectionInterval(row, row);
					}
				}
				
				ListSelectionModel columnSelectionModel = table.getColumnModel().getSelectionModel();
				if (table.getCellSelectionEnabled() && (columnSelectionModel != null))
				{
					int[] selectedColumns = state.getSelectedColumns();
					if (selectedColumns != null)
					{
						for (int column=0; column < selectedColumns.length; column++)
							columnSelectionModel.addSelectionInterval(selectedColumns[column], selectedColumns[column]);
					}
				}
			}
		}
	}
	
	/**
	 * FilterModel fires listener events only from saveFilterUI; clearing filters and restoreState
	 * here notify no one.
	 */
	public void addListener(FilterModelListener listener)
	{
		filterModel.addFilterModelListener(listener);
	}
	
	public void removeListener(FilterModelListener listener)
	{
		filterModel.removeFilterModelListener(listener);
	}
	
	public void addListener(SelectableTableColumnListener listener)
	{
		colModel.addListener(listener);
	}
	
	
	public void removeListener(SelectableTableColumnListener listener)
	{
		colModel.removeListener(listener);
	}
	
	
	public File getViewDirectory()
	{
		return viewDirectory;
	}
	
	
	/**
	 * Demo: seven columns, no view directory so no view actions, regular-expression filters on the
	 * text columns and a date filter on the birthday column.
	 */
	public static void main(String[] args) throws ParseException
	{
		List columns = new ArrayList();
		columns.add("First Name");
		columns.add("Last Name");
		columns.add("Address");
		columns.add("City");
		columns.add("State");
		columns.add("Country");
		columns.add("Birthday");
		
		EntityTableModel model = new EntityTableModel(columns, false);
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		
		model.add(new ArrayTableEntity(new Object[]{"Alex", "Sample", "1 Oak Street", "Atlanta", "Georgia", "USA", format.parse("1970/01/01")}));
		model.add(new ArrayTableEntity(new Object[]{"Beth", "Sample", "2 Elm Street", "Carrollton", "Georgia", "USA", format.parse("1950/02/02")}));
		model.add(new ArrayTableEntity(new Object[]{"Cara", "Tester", "3 Pine Street", "Atlanta", "Georgia", "USA", format.parse("1971/03/03")}));
		model.add(new ArrayTableEntity(new Object[]{"Dan", "Sample", "4 Maple Street", "Chatanooga", "Tennessee", "USA", format.parse("1972/04/04")}));
		model.add(new ArrayTableEntity(new Object[]{"Eve", "Sample", "5 Cedar Street", "Atlanta", "Georgia", "USA", format.parse("1973/05/05")}));
		
		FilterTable table = new FilterTable(model, null);
		
		table.addFilterUI(0, new RegularExpressionFilterUI("first", "First Name"));
		table.addFilterUI(1, new RegularExpressionFilterUI("last", "Last Name"));
		table.addFilterUI(2, new RegularExpressionFilterUI("address", "Address"));
		table.addFilterUI(3, new RegularExpressionFilterUI("city", "City"));
		table.addFilterUI(4, new RegularExpressionFilterUI("state", "State"));
		table.addFilterUI(5, new RegularExpressionFilterUI("country", "Country"));
		table.addFilterUI(6, new DateFilterUI("birthday", "Birthday"));
		
		JFrame frame = new JFrame("Filter");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setContentPane(table);
		frame.pack();
		frame.setVisible(true);
	}


	public EnhancedTable getTable()
	{
		return table;
	}
	
	
	/**
	 * Opens up the filter editor.  If an optional filter view name is provided, the
	 * filter either for the filter view name is opened up, else the filter for the
	 * current column is opened up.
	 * 
	 * @param filterViewName the filter view name to open up. If <code>null</code> the
	 * current column popup filter is opened up.
	 */
	public void openFilterEditor(String filterViewName)
	{
		// The optional loader is told before the panel is reset for editing.
		if (filterEditorLoader != null)
			filterEditorLoader.openFilterEditor();
		
		filterPanel.initFilterEditor();
		FilterUI filterUI;
		Integer modelIndex;
		
		// With no name given, the name comes from the popup's column; if none is recorded, null is
		// looked up.
		if (filterViewName == null)
		{
			modelIndex = getTableColumnModelIndex();
			filterViewName = filterTableModel.getFilterName(modelIndex);
		}
		
		filterUI = filterModel.getFilterUI(filterViewName);
		
		// When no filter UI matches, the panel's current view is left as it is.
		if (filterUI != null)
			filterPanel.setCurrentView(filterUI);
		
		
		Action reset = filterPanel.getClearAction();

		Action helpAction = filterPanel.getHelpAction();
		
		StandardDialog dialog = StandardDialog.createOkCancelHelp(table, filterPanel, null, helpAction, new Object[] {reset});
		
		dialog.setTitle(I18n.getInstance().getString("EditFiltersTitle"));
		
		// Filter input is checked by filterPanel.verifyFilters through the dialog's input
		// verifier.
		dialog.setInputVerifier(new InputVerifier()
		{
			public boolean verify(JComponent input)
			{
				return filterPanel.verifyFilters(input);
			}
		});

		// Changes are committed, the gutter refreshed and filters reapplied only when the dialog
		// returns OK_OPTION.
		if (dialog.showDialog() == StandardDialog.OK_OPTION)
		{
			filterPanel.commitChanges();
			
			gutter.updateGutter();
			
			loader.filterTable(filterModel, filterTableModel.getDelegateModel());
		}		
	}


	public boolean doesCurrentTableColumnHaveFilter()
	{
		Integer col = getTableColumnModelIndex();
		if (col == null)
			return true;
		
		String filterName = filterTableModel.getFilterName(col);
		return (filterName != null);
	}


	public boolean canFilter()
	{
		// True once filterTableModel reports at least one filter column, i.e. after addFilterUI
		// has been used.
		return filterTableModel.getFilterColumnCount() > 0;
	}
	
	/**
	 * Translates the passed in visual row into the model index of the table.
	 * 
	 * @param visualRow
	 */
	public int translateVisualRow(int visualRow) 
	{
		// Negative rows, such as -1 from getSelectedRow when nothing is selected, pass through
		// unchanged.
		if (visualRow < 0)
			return visualRow;
		
		// Convert the view index into a sorted model index.
		SortedTableModel sorted = (SortedTableModel)getTable().getModel();
	    // Two steps: view row to filtered row via the sorted model, then filtered row to
	    // unfiltered row. E.g. if sorting shows filtered row 3 at view row 0 and filtered row 3 is
	    // unfiltered row 7, translateVisualRow(0) returns 7.
	    int sortedRow = sorted.getModelIndex(visualRow);
	    
	    // Convert the sorted index into the un-filtered model index.
	    return filterTableModel.getModelIndex(sortedRow);
	}
	
	
	/**
	 * Converts the row of a model index to the current table's visual row.
	 * 
	 * @param modelRow
	 */
	public int translateModelRow(int modelRow)
	{
		// Convert the model index to a sorted index.
		int filteredRow = filterTableModel.getVisibleIndex(modelRow);
		
		// Now convert the sorted index into a visual index.
		SortedTableModel sorted = (SortedTableModel)getTable().getModel();
		// The reverse of translateVisualRow, filtered index first, then view index; there is no
		// guard for negative input here.
		return sorted.getVisibleIndex(filteredRow);
	}
	
	
	public int[] getSelectedRows()
	{
		return table.getSelectedRows();
	}
	
	
	public String getCopyText(String itemSeperator, String lineSeperator, boolean includeHeaders) 
	{
		return table.getCopyText(itemSeperator, lineSeperator, includeHeaders);
	}
	
	
	public void setSelectionMode(int selectionMode) 
	{
		table.setSelectionMode(selectionMode);
	}
	
	
	/**
	 * @return the selection model of table
	 */
	public ListSelectionModel getSelectionModel()
	{
		return table.getSelectionModel();
	}
	
	
	/**
	 * @return the selected row of the table
	 */
	public int getSelectedRow()
	{
		return table.getSelectedRow();
	}
	
	
	/**
	 * Adds a mouse listener to this table.
	 */
	public void addMouseListenerToTable(MouseListener listener)
	{
		table.addMouseListener(listener);
	}
	
	
	public void addSelectionListener(ListSelectionListener l)
	{
		table.getSelectionModel().addListSelectionListener(l);	
	}


	/**
	 * Loads the view state from the given file, if it exists.
	 * @param viewFile
	 */
	public void loadState(File viewFile) 
	{
		// Recorded before the existence check, so getCurrentView reports the file even if it is
		// missing or fails to load.
		currentView = viewFile;
		
		if (viewFile.exists())
		{
		    InputStream fis = null;
	        
		    try
	        {
	            fis = new BufferedInputStream(new FileInputStream(viewFile));
	
	            // The inner finally closes the stream even when parsing or restoring throws,
	            // before the outer catches run.
	            try
	            {
	                Document doc = XmlUtil.parse(fis);
	                restoreState(new FilterTableViewState(filterTableModel, doc.getRootElement()));
	            }
	            finally
	            {
	                fis.close();
	            }
	        }
		    catch (FileNotFoundException e)
		    {
		        // Ignore file not found errors.
		    }
		    catch (Exception e)
	        {
    		    // Errors are logged and shown to the user but not rethrown, so callers cannot tell
    		    // a load failed.
    		    log.error(e.getMessage(), e);
	            JOptionPane.showMessageDialog(this, e.getMessage(), 
	                    I18n.getInstance().getString("iss.error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$;

	        }
		    
			// Automatic layout is turned off whenever the file exists, even if loading failed.
			table.setAutoLayout(false);
		}
	}


	/**
	 * Saves the view state to the given file.
	 * @param viewFile
	 * @throws IOException 
	 */
	public void saveState(File viewFile) throws IOException 
	{
		// Create the saved view document.
		FilterTableViewState state = getState();
		// The state is written as a pretty-printed XML element, the same form loadState parses
		// back.
		Element savedViewElement = state.toElement();
		
		// Create the XML from the input.
		XMLOutputter xml = new XMLOutputter(Format.getPrettyFormat());
		// Creates or overwrites the file; write errors propagate to the caller after the stream is
		// closed in finally.
		OutputStream stream = new BufferedOutputStream(new FileOutputStream(viewFile));
		try
		{
			xml.output(savedViewElement, stream);
			stream.flush();
		}
		finally
		{
			stream.close();
		}
	}
	
	
	/**
	 * Saves the current view through the save view action.
	 */
	public void saveCurrentView()
	{
		// Relies on SAVE_VIEW_ACTION, which init registers only when a view directory was given.
		Action saveViewAction = getActionMap().get(SAVE_VIEW_ACTION);
		saveViewAction.actionPerformed(new ActionEvent(this, 0, "save"));	
	}
	
	public File getCurrentView()
	{
		return currentView;
	}
}
