/*
 * Builds a Swing panel around a filterable, sortable table: a factory creates the table, its
 * filter table model and its sorter from one shared FilterModel, and init wires a column popup,
 * named actions and a filter gutter above the scroll pane. Clearing filters, confirming the filter
 * editor and restoring a view state all run in the same order: change the filter model, refresh
 * the gutter, then ask the loader to refilter the delegate model. When no loader is passed, the
 * panel is its own loader, and filterTable simply refilters the filter table model. View state
 * (filters, column layout and tracked selection) is written to and read from XML files.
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
import net.talvomex.util.Sortable;
import net.talvomex.util.TableModelDecorator;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class FilterTreeTable extends AbstractFilterTable
{
   private final static Logger log = Logger.getLogger (FilterTreeTable.class);

   public static final String SORT_ACTION = "sort";
   public static final String SORT_DESCENDING_ACTION = "sortDescending";
   public static final String SORT_ASCENDING_ACTION = "sortAscending";
   public static final String ADD_REMOVE_COLUMN_ACTION = "addRemoveColumn";
   public static final String FILTER_ACTION = "filter";
   public static final String LOAD_VIEW_ACTION = "loadView";
   public static final String SAVE_VIEW_ACTION = "saveView";
   public static final String CLEAR_FILTERS = "clearFilters";
   
   EnhancedTable table;
   FilterGutter gutter;
   SelectableTableColumnModel colModel;
   ColumnSelectionPopup popup;
   FilterModel filterModel;
   FilterTableModel filterTableModel;
   FilterEditorPanel filterPanel;
   /**
    * Receives every refilter request from this panel; the two constructors without a loader
    * argument pass the panel itself.
    */
   FilterTableLoader loader;
   File viewDirectory;
   /**
    * Last file handed to loadState, recorded even when that file does not exist.
    */
   File currentView;
   Sortable sortable;
   private FilterEditorLoader filterEditorLoader;

   /**
    * Wraps a plain table model in the default factory; the panel acts as its own loader.
    */
   public FilterTreeTable(AbstractTableModel tableModel, File viewDirectory) 
   {
      this(new DefaultFilterTableFactory(tableModel), viewDirectory);
   }

   public FilterTreeTable(FilterTableFactory factory, File viewDirectory) 
   {
      init(factory, this, viewDirectory);
   }

   public FilterTreeTable(AbstractTableModel aTableModel, FilterTableLoader aLoader, File viewDirectory)
   {
      this(new DefaultFilterTableFactory(aTableModel), aLoader, viewDirectory);
   }

   public FilterTreeTable(FilterTableFactory factory, FilterTableLoader aLoader, File viewDirectory)
   {      
      init(factory, aLoader, viewDirectory);
   }

   /**
    * The FilterModel must exist before factory.createTable, because the factory builds the table
    * from it. The cast to SelectableTableColumnModel requires the factory's table to use that
    * column model. Without it, the column model and the sort and popup actions could not be wired.
    */
   private void init (FilterTableFactory factory, FilterTableLoader aLoader, File aViewDirectory)
   {
      this.viewDirectory = aViewDirectory;
      setLayout(new BorderLayout());
      this.loader = aLoader;
      filterModel = new FilterModel();

      table = factory.createTable(filterModel);
      this.filterTableModel = factory.getFilterTableModel();
      this.sortable = factory.getSortable();

      colModel = (SelectableTableColumnModel)table.getColumnModel();
      // With auto-creation off, a model structure change does not rebuild the columns, so the
      // column model keeps its own hidden, shown and ordered columns.
      table.setAutoCreateColumnsFromModel(false);
      table.addKeyListener(this);

      popup = new ColumnSelectionPopup(colModel, table);
      popup.hookUpTable(table);           

      filterPanel = new FilterEditorPanel(filterModel);

      Action addRemoveColumnsAction = new AddRemoveColumnsAction(I18n.getInstance().getString("AddRemoveColumnsAction"), 
         null, this);
      final FilterAction filterByAction = new FilterAction(this);
      // The filter action is enabled only when the popup's column has a filter, or when no column
      // has been recorded yet (see doesCurrentTableColumnHaveFilter).
      filterByAction.addActionEnabler(new ActionEnabler() {
         public boolean shouldEnable()
         {
            return doesCurrentTableColumnHaveFilter();
         }
      });

      Action sortAscendingAction = new EnablingAction(I18n.getInstance().getString("SortAscending"))
      {
         public void actionPerformed(ActionEvent e) 
         {
            // Sorts the column the popup was opened on; this is null if the popup never recorded
            // one.
            TableColumn column = getTableColumn();
            sortAscending(column);
         }
      };     

      Action sortDescendingAction = new EnablingAction(I18n.getInstance().getString("SortDescending")) 
      {
         public void actionPerformed(ActionEvent e) 
         {
            TableColumn column = getTableColumn();
            sortDescending(column);
         }
      };     

      Action sortAction = new SortAction(I18n.getInstance().getString("SortAction"), this, colModel, sortable);

      // After a yes, all filters are cleared and the loader refilters. The gutter is refreshed
      // first so it already shows the empty filter set.
      Action clearFilters = new EnablingAction(I18n.getInstance().getString("ClearFiltersAction"))
      {
         public void actionPerformed(ActionEvent e) 
         {
            if (JOptionPane.showConfirmDialog(FilterTreeTable.this, I18n.getInstance().getString("ClearFilters.question"), I18n.getInstance().getString("ClearFilters.title"), 
               JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
            {
               filterModel.clear();
               gutter.updateGutter();  
               loader.filterTable(filterModel, filterTableModel.getDelegateModel());
            }
         }
      };     

      // Load and save view actions are registered only when a view directory was given, so lookups
      // of LOAD_VIEW_ACTION or SAVE_VIEW_ACTION find nothing otherwise.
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

      // Only the filter and the two sort actions go into the column popup; the generic sort,
      // add/remove-columns and clear-filters actions are reachable only through the action map.
      popup.add(filterByAction);
      popup.addSeparator();
      popup.add(sortAscendingAction);
      popup.add(sortDescendingAction);

      // The gutter is created after the actions, and filterModel is already in place, so it can
      // show the current filters at once.
      gutter = new FilterGutter(this, filterModel);
      add(gutter, BorderLayout.NORTH);
      add(new TableScrollPane(table).turnOffBorder(), BorderLayout.CENTER);
   }

   public void setFilterEditorLoader(FilterEditorLoader filterEditorLoader)
   {
      this.filterEditorLoader = filterEditorLoader;
   }
   
   /**
    * Ctrl+Shift+F<n> opens the filter editor for the n-th visible column,
    * or beeps if that column has no filter.
    */
   public void keyReleased(KeyEvent e)
   {
      if (!e.isConsumed() & (e.isControlDown() & e.isShiftDown()) & 
         e.getKeyCode() >= KeyEvent.VK_F1 && e.getKeyCode() < KeyEvent.VK_F1 + table.getColumnCount())
      {
         // The key code is turned into a view column index: Ctrl+Shift+F3 gives VK_F3 - VK_F1 = 2,
         // the third visible column. The filter name is then looked up by that column's model
         // index, so a moved column still finds its own filter. Keys beyond the visible column
         // count fail the check above and are ignored.
         TableColumn column = table.getColumnModel().getColumn(e.getKeyCode() - KeyEvent.VK_F1);

         String filterviewname = filterTableModel.getFilterName(new Integer(column.getModelIndex()));
         if (filterviewname != null)
         {
            // The event is consumed so that other key listeners, which check isConsumed, do not
            // act on the same keystroke.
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
    * Reads the column the popup recorded under the "tableColumn" client property; returns null
    * while none is set.
    */
   private TableColumn getTableColumn()
   {
      return (TableColumn)popup.getClientProperty ("tableColumn");
   }

   /**
    * Returns the popup column's model index boxed as an Integer, the key getFilterName expects, or
    * null when no column is recorded.
    */
   private Integer getTableColumnModelIndex()
   {
      TableColumn col = getTableColumn();
      if (col != null)
      {
         final Integer modelIndex = new Integer(col.getModelIndex());
         return modelIndex;
      }
      else
      {
         return null;
      }
   }

   /**
    * Here the int is a model index, mapped to the TableColumn through the column model before
    * sorting.
    */
   public void sortAscending(int column)
   {
      sortAscending(colModel.getColumnByModelIndex(column));
   }

   public void sortDescending(int column)
   {
      sortDescending(colModel.getColumnByModelIndex(column));
   }

   public void sortDescending(TableColumn column)
   {
      // The sorter changes the sort; the header is then resized and repainted so it is redrawn for
      // the new sort state.
      sortable.sortDescending(column);
      table.getTableHeader().resizeAndRepaint();
   }

   public void sortAscending(TableColumn column)
   {
      sortable.sortAscending(column);
      table.getTableHeader().resizeAndRepaint();
   }

   /**
    * Both arguments are ignored; the filter table model refilters from the state it already holds.
    * This is the path taken when the panel is its own loader.
    */
   public void filterTable(FilterModel filterModel, TableModel model)
   {
      filterTableModel.filter();
   }

   public void addFilterUI(int modelIndex, FilterUI filterUI)
   {
      filterTableModel.addFilterUI(modelIndex, filterUI);
   }

   public SelectableTableColumnModel getColumnModel()
   {
      return colModel;
   }

   /**
    * Filter and column state are always included. Selected rows are stored as primary keys, and
    * only when the model is SelectionTrackable and a selection tracker exists. Selected columns
    * are added only in cell-selection mode.
    */
   public FilterTableViewState getState()
   {
      FilterTableViewState state = new FilterTableViewState(filterModel.getState(), colModel.getState());
      if (state != null && table.getModel() instanceof SelectionTrackable && table.getSelectionTracker() != null)
      {
         state.setSelectedRows(table.getSelectionTracker().getPrimaryKeys());
         if (table.getCellSelectionEnabled())
            state.setSelectedColumns(table.getSelectionTracker().getSelectedCols());
      }

      return state;
   }

   /**
    * Any failure while building the state from XML is rethrown as an IOException that keeps the
    * original as its cause.
    */
   public void restoreState(Element filterElement) throws IOException
   {
      try
      {
         restoreState(new FilterTableViewState(filterTableModel, filterElement));
      }
      catch(Exception e)
      {
         throw (IOException)new IOException(e.getMessage()).initCause(e);
      }
   }

   /**
    * A null state is ignored. Filters and columns are restored and the gutter refreshed before
    * refiltering. Refiltering here goes through the loader.
    */
   public void restoreState(FilterTableViewState state)
   {
      // Filters are restored before columns, and the gutter is refreshed before the loader
      // refilters, so the gutter already matches the new filters.
      if (state != null)
      {
         filterModel.restoreState(state.getFilterState());
         colModel.restoreState(state.getColumnState(), false);
         gutter.updateGutter();
         loader.filterTable(filterModel, filterTableModel.getDelegateModel());
      }
   }

   /**
    * Rows are matched by primary key rather than by index, so a saved selection survives resorting
    * and refiltering. The scan stops once the table's selected row count reaches the number of
    * saved keys; for example, with keys {A, B}, it ends at the row where the second match is
    * added. Saved column indexes are applied as they are, and only when at least one saved row
    * exists.
    */
   public void selectRowsAndColumnsFromFilterTableViewState(FilterTableViewState state)
   {
      if (state != null && table.getModel() instanceof SelectionTrackable)
      {
         if (state.getSelectedRows() != null && table != null && state.getSelectedRows().size() > 0)
         {
            final int size = table.getRowCount();
            for (int row = 0; row < size && table.getSelectedRowCount() < state.getSelectedRows().size(); row++)
            {
               final Object pk = ((SelectionTrackable)table.getModel()).getPrimaryKey(row);
               if (state.getSelectedRows().contains(pk))
               {
                  table.getSelectionModel().addSelectionInterval(row, row);
               }
            }

            ListSelectionModel columnSelectionModel = table.getColumnModel().getSelectionModel();
            // column selection
            if (table.getCellSelectionEnabled() && columnSelectionModel != null)
            {
               int[] selectedColumns = state.getSelectedColumns();
               if (selectedColumns != null)
               {
                  for (int column = 0; column < selectedColumns.length; column++)
                  {
                     columnSelectionModel.addSelectionInterval(selectedColumns[column], selectedColumns[column]);
                  }
               }
            }
         }
      }
   }

   /**
    * Filter listeners are registered on the shared FilterModel, so they hear changes made by any
    * of the paths that update it.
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
    * Demo with seven columns and five rows. The view directory is null, so there are no load or
    * save view actions. One filter UI is registered per model index, 0 to 6, after construction.
    */
   public static void main(String[] argv) throws ParseException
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
      model.add(new ArrayTableEntity(new Object[]{"Alex", "Doe", "1 First Street", "Atlanta", "Georgia", "USA",
         format.parse("1976/03/21")}));
      model.add(new ArrayTableEntity(new Object[]{"Jordan", "Doe", "2 Second Street", "Carrollton", "Georgia", "USA",
         format.parse("1948/09/19")}));
      model.add(new ArrayTableEntity(new Object[]{"Taylor", "Roe", "3 Third Street", "Atlanta", "Georgia", "USA",
         format.parse("1975/09/29")}));
      model.add(new ArrayTableEntity(new Object[]{"Casey", "Doe", "4 Fourth Street", "Chatanooga", "Tennessee", "USA",
         format.parse("1978/07/05")}));
      model.add(new ArrayTableEntity(new Object[]{"Morgan", "Doe", "5 Fifth Street", "Atlanta", "Georgia", "USA",
         format.parse("1980/03/25")}));

      final FilterTreeTable table = new FilterTreeTable(model, null);
      table.addFilterUI(0, new RegularExpressionFilterUI("first", "First Name"));
      table.addFilterUI(1, new RegularExpressionFilterUI("last", "Last Name"));
      table.addFilterUI(2, new RegularExpressionFilterUI("address", "Address"));
      table.addFilterUI(3, new RegularExpressionFilterUI("city", "City"));
      table.addFilterUI(4, new RegularExpressionFilterUI("state", "State"));
      table.addFilterUI(5, new RegularExpressionFilterUI("country", "Country"));
      table.addFilterUI(6, new DateFilterUI("birthday", "Birthday"));

      final JFrame frame = new JFrame("Filter");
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
    * Runs the optional editor-loader hook first. With a null name, it uses the filter of the
    * column the popup was opened on. If no filter UI is found for the name, the dialog opens
    * without a preselected view. The OK button is gated by the panel's verifyFilters.
    */
   public void openFilterEditor(String filterViewName)
   {
      if (filterEditorLoader != null)
         filterEditorLoader.openFilterEditor();
      
      filterPanel.initFilterEditor();
      if (filterViewName == null)
      {
         final Integer modelIndex = getTableColumnModelIndex();
         filterViewName = filterTableModel.getFilterName(modelIndex);
      }
      FilterUI filterUI = filterModel.getFilterUI(filterViewName);
      if (filterUI != null)
         filterPanel.setCurrentView(filterUI);

      Action reset = filterPanel.getClearAction();
      Action helpAction = filterPanel.getHelpAction();
      StandardDialog dialog = StandardDialog.createOkCancelHelp(table, filterPanel, null, helpAction, new Object[]{reset});
      dialog.setTitle(I18n.getInstance().getString("EditFiltersTitle"));
      dialog.setInputVerifier (new InputVerifier () 
         {
            public boolean verify(JComponent input)
            {
               return filterPanel.verifyFilters(input);
            }
         });

      // Changes are committed, then the gutter is refreshed, then the loader
      // refilters. Cancel leaves the filter model untouched.
      if (dialog.showDialog() == StandardDialog.OK_OPTION)
      {
         filterPanel.commitChanges();
         gutter.updateGutter();
         loader.filterTable(filterModel, filterTableModel.getDelegateModel());
      }
   }

   /**
    * Returns true when no popup column is recorded, so the filter action stays enabled until a
    * column without a filter is chosen.
    */
   public boolean doesCurrentTableColumnHaveFilter()
   {
      final Integer col = getTableColumnModelIndex();
      if (col == null)
      {
         return true;
      }
      else
      {
         String filterName = filterTableModel.getFilterName(col);
         return filterName != null;
      }
   }

   /**
    * True once at least one column has a filter registered.
    */
   public boolean canFilter()
   {
      return filterTableModel.getFilterColumnCount() > 0;
   }

   /**
    * Negative rows, such as -1 for no selection, pass through unchanged. Otherwise the table's
    * model must be a TableModelDecorator, which maps the visual row down to the innermost model.
    */
   public int translateVisualRow(int visualRow)
   {
      if (visualRow < 0)
         return visualRow;
      TableModelDecorator modelDecorator = (TableModelDecorator)getTable().getModel();
      return modelDecorator.getInnermostModelIndex(visualRow);
   }

   /**
    * Reverses translateVisualRow in two steps: model row to the filter table model's visible
    * index, then to the outer decorator's visible row.
    */
   public int translateModelRow(int modelRow)
   {
      final int index = filterTableModel.getVisibleIndex(modelRow);
      return ((TableModelDecorator)getTable().getModel()).getVisibleIndex(index);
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

   public ListSelectionModel getSelectionModel()
   {
      return table.getSelectionModel();
   }

   public int getSelectedRow()
   {
      return table.getSelectedRow();
   }

   public void addMouseListenerToTable(MouseListener listener)
   {
      table.addMouseListener(listener);
   }

   public void addSelectionListener(ListSelectionListener l)
   {
      table.getSelectionModel().addListSelectionListener(l);
   }

   /**
    * A missing file leaves the table unchanged. A file that cannot be opened is silently ignored.
    * Parse and restore errors are logged and shown in a dialog. The stream is closed in every
    * case. Whenever the file exists, auto layout is switched off afterwards, even if loading
    * failed.
    */
   public void loadState(File viewFile)
   {
      currentView = viewFile;
      if (viewFile.exists())
      {
         try
         {
            InputStream fis = new BufferedInputStream(new FileInputStream(viewFile));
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
            // ignore errors
         }
         catch (Exception e) // get runtime exceptions
         {
            log.error(e.getMessage(), e);
            JOptionPane.showMessageDialog(this, e.getMessage(), I18n.getInstance().getString("iss.error"), JOptionPane.ERROR_MESSAGE);
         }
         table.setAutoLayout(false);
      }      
   }

   /**
    * Overwrites viewFile. Write errors propagate, and the stream is closed either way.
    */
   public void saveState(final File viewFile) throws IOException
   {
      // Uses the same state as getState, so selected rows are saved only for selection-trackable
      // models.
      FilterTableViewState state = getState();
      Element savedViewElement = state.toElement();         
      XMLOutputter xml = new XMLOutputter(Format.getPrettyFormat());
      OutputStream stream = new BufferedOutputStream(new FileOutputStream(viewFile));
      try
      {
         // Writes pretty-printed XML; the stream is flushed before the close in finally.
         xml.output(savedViewElement, stream);
         stream.flush();
      }
      finally
      {
         stream.close();        
      }
   }

   /**
    * Goes through the registered save action with a synthetic event (id 0, command "save"), so
    * saving follows whatever that action does.
    */
   public void saveCurrentView()
   {
      final Action saveViewAction = getActionMap().get(SAVE_VIEW_ACTION);
      saveViewAction.actionPerformed(new ActionEvent(this, 0, "save"));
   }

   public File getCurrentView()
   {
      return currentView;
   }   
}
