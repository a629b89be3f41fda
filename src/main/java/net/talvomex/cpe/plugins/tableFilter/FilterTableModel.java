package net.talvomex.cpe.plugins.tableFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import net.talvomex.cpe.domadapter.CompositePolicyElementDomAdapter;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.view.ListPolicyElementTableModel;
import net.talvomex.util.AbstractTableModelDecorator;
import net.talvomex.util.RowIdTableModel;

/**
 * Decorator that hides delegate rows not matching every filter, and maps between visible and model
 * row indexes.
 */
public class FilterTableModel extends AbstractTableModelDecorator implements TableModelListener, RowIdTableModel
{
   /* Constants */
   /* ========= */
   public static final List NO_FILTER_ROWS = Collections.EMPTY_LIST;
   /* Members */
   /* ======= */
   private List filters;
   /**
    * Model indexes of matching rows, in ascending order. The NO_FILTER_ROWS instance itself,
    * compared by identity, means filtering is off and indexes pass through unchanged.
    */
   private List filteredRows;

   /* Construction */
   /* ============ */
   public FilterTableModel(ListPolicyElementTableModel lpeModel, List filters)
   {
      super (lpeModel);
      filteredRows = NO_FILTER_ROWS;
      delegateModel.addTableModelListener(this);
      this.filters = filters;
   }

   private ListPolicyElementTableModel getLpeModel()
   {
      return (ListPolicyElementTableModel)delegateModel;
   }

   public List getFilters()
   {
      return filters;
   }

   public void toggleFilteringState()
   {
      // Identity check: a filter run with no matches yields a new empty list, not NO_FILTER_ROWS,
      // so filtering stays on with zero rows.
      if (filteredRows == NO_FILTER_ROWS)
      {
         filterData();
      }
      else
      {
         filteredRows = NO_FILTER_ROWS;
      }
      fireTableDataChanged();
   }

   public int getRowCount()
   {
      if (filteredRows == NO_FILTER_ROWS)
      {
         return delegateModel.getRowCount();
      }
      else
      {
         return filteredRows.size();
      }

   }

   public int getModelIndex(int visibleIndex)
   {
      int modelIndex = visibleIndex;
      if (filteredRows != NO_FILTER_ROWS)
      {
         try
         {
            modelIndex = ((Integer)filteredRows.get(visibleIndex)).intValue();
         }
         catch (IndexOutOfBoundsException e)
         {
            // A visible index beyond the filtered rows maps to -1.
            modelIndex = -1;
         }
      }

      return modelIndex;
   }

   public int getVisibleIndex(int modelIndex)
   {
      int visibleIndex = modelIndex;
      if (filteredRows != NO_FILTER_ROWS)
      {
         // Returns -1 when the model row is hidden by the filters.
         visibleIndex = filteredRows.indexOf(new Integer(modelIndex)); 
      }

      return visibleIndex;
   }

   public CompositePolicyElement get(int visibleIndex)
   {
      return getLpeModel().get(getModelIndex(visibleIndex));
   }

   public Object getIdentityAt(int visibleIndex)
   {
      return get(visibleIndex);
   }

   public void filterData()
   {
      filteredRows = new ArrayList();
      for (int i = 0; i < delegateModel.getRowCount(); i++)
      {
         if (rowMatchesFilters(i))
         {
            filteredRows.add(new Integer(i));
         }
      }
   }

   /**
    * Filters combine with AND and stop at the first failure. An empty filter list matches every
    * row.
    */
   private boolean rowMatchesFilters(int row)
   {
      CompositePolicyElementDomAdapter cpeDom = new CompositePolicyElementDomAdapter(getLpeModel().get(row));
      Iterator fiter = filters.iterator();
      while (fiter.hasNext())
      {
         TableFilter tableFilter = (TableFilter)fiter.next();
         if (!tableFilter.matchesFilter(cpeDom))
         {
            return false;
         }
      }
      return true;
   }

   /**
    *
    * This method translates the model indexes in the event to visible indexes
    * and fires a new event. If the model indexes (or any of them) do not match
    * any filtered row, the event is not forwarded. The types of event can also
    * be changed. For example, a change to a record might be translated into a
    * DELETE if the row no longer matches the filter but had previously been in
    * the visible rows. Finally, the translated event is NOT forwarded if the
    * indexes do not match a filtered row and an UPDATE all rows is not
    * received.
    * <p>
    * The first and last rows in the event are assumed to be continuous.
    * </p>
    *
    * @param e the event to translate
    */
   public void tableChanged(TableModelEvent e)
   {
      int firstRow = -1;
      int lastRow = -1;
      int eventType = e.getType();
      if (filteredRows == NO_FILTER_ROWS)
      {
         firstRow = e.getFirstRow();
         lastRow = e.getLastRow();
      }
      else
      {
         // Positions before refiltering show whether the rows were visible; inserted rows were not.
         // Positions after show whether they still are.
         int origFirst = (eventType == TableModelEvent.INSERT) ? -1 : getVisibleIndex(e.getFirstRow());
         int origLast = (eventType == TableModelEvent.INSERT) ? -1 : getVisibleIndex(e.getLastRow());
         filterData();
         int newFirst = getVisibleIndex(e.getFirstRow());
         int newLast = getVisibleIndex(e.getLastRow());
         // Rows that are still visible, or were not fully visible before, are reported at their
         // new positions. Rows visible before but not after become a DELETE at their old
         // positions. Example: model row 7 was visible at 2 and no longer matches, giving a DELETE
         // of row 2.
         if (((newFirst != -1) && (newLast != -1)) || (origFirst == -1) || (origLast == -1))
         {
            firstRow = newFirst;
            lastRow = newLast;
         }
         else
         {
            firstRow = origFirst;
            lastRow = origLast;
            eventType = TableModelEvent.DELETE;
         }
      }
      // Events whose rows are not visible are dropped unless they cover the whole table.
      if ((firstRow != -1) && (lastRow != -1))
      {
         // the row indexes have to match a filtered row
         TableModelEvent eFilter = new TableModelEvent((TableModel)e.getSource(),
                                                       firstRow,
                                                       lastRow,
                                                       e.getColumn(),
                                                       eventType);
         fireTableChanged(eFilter);
      }
      else if (allRowsChanged(e))
      {
         fireTableChanged(e);
      }
   }

   /**
    * Assumes e is non-null
    */
   private boolean allRowsChanged(TableModelEvent e)
   {
      // This is the event that fireTableDataChanged sends. Structure changes use HEADER_ROW and do
      // not match.
      return (e.getType() == TableModelEvent.UPDATE)
         && (e.getFirstRow() == 0) 
         && (e.getLastRow() == Integer.MAX_VALUE) 
         && (e.getColumn() == TableModelEvent.ALL_COLUMNS);
   }

}
