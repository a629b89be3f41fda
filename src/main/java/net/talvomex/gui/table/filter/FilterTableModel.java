package net.talvomex.gui.table.filter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import net.talvomex.gui.table.SelectableTableColumnModel;
import net.talvomex.util.AbstractTableModelDecorator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * <p>FilterTableModel: A model for filtering table data.  The 
 * filter is determined by a set of user defined UI components.  This 
 * model acts as a mediator between the user defined UI component and 
 * the graphical presentation.</p>
 * 
 * <p>The user defines UI components to control filter criteria, the FilterTableModel 
 * filters the tableModel according to the settings of the filter UI
 * components.</p>
 */
public class FilterTableModel extends AbstractTableModelDecorator implements TableModelListener {

	//Model row indexes of the rows that pass all filters; null when filtering is disabled.
	ArrayList filterList;
	
	FilterModel filterModel;
	
	SelectableTableColumnModel selectableColumnModel;
	
	Map filterColumnMap; //<modelIndex,name>
	
	/**
	 * Constructor
	 * 
	 * @param filterModel
	 * @param theDelegateModel
	 */
	public FilterTableModel(FilterModel filterModel, TableModel theDelegateModel) {
		super(theDelegateModel);
		delegateModel.addTableModelListener(this);
		this.filterModel = filterModel;
		selectableColumnModel = new SelectableTableColumnModel(theDelegateModel);
		filterColumnMap = new HashMap(theDelegateModel.getColumnCount());
	}

	/**
	 * Column count comes from the selectable column model, not the delegate, so it can differ from
	 * the delegate's count.
	 */
	public int getColumnCount() {
		return selectableColumnModel.getColumnCount();
	}

	public Class getColumnClass(int columnIndex) {
		if(columnIndex > -1) {
			return delegateModel.getColumnClass(columnIndex);
		}
		return super.getColumnClass(columnIndex);
	}

	public int getRowCount() {
		if(filterList == null) {
			return delegateModel.getRowCount();
		} 
		return filterList.size();
	}
	
	/**
	 * Rebuilds the visible-row list from scratch. A row is kept only if no column's filter rejects
	 * it. Always ends with a full data-changed event.
	 */
	public void filter() {
		if(filterModel.areFiltersEnabled()) {
			if(filterList == null) {
				filterList = new ArrayList();
			} 
			filterList.clear();
			// Rows are appended in ascending model order, so filterList stays sorted, which the
			// binarySearch in tableChanged depends on.
			for(int row = 0; row < delegateModel.getRowCount(); row++) {
				boolean filtered = false;
				for(int col = 0; col < delegateModel.getColumnCount(); col++) {
					//get the filter name for the column
					Integer column = new Integer(col);
					String viewName = getFilterName(column);
					//check for the filter for that column
					Filter filter = filterModel.getFilter(viewName);
					//get the appropriate data element
					Object value = delegateModel.getValueAt(row, col);
					//a row is hidden if any column filter rejects it
					if(filter != null && !filter.filter(value)) {
						filtered = true;
					}
				}
				if(!filtered){
					filterList.add(new Integer(row));
				}
			}
		} else {
			// Null rather than empty, so getRowCount and the index mappings fall back to the
			// delegate's rows one to one.
			filterList = null;
		}
		fireTableDataChanged();
	}
	
	public void tableChanged(TableModelEvent e) {
		// Refilter first so filterList matches the delegate before the change is forwarded to
		// listeners.
		ArrayList oldList = filterList == null ? null : new ArrayList(filterList);
		filter();
		switch(e.getType()) {
			case(TableModelEvent.DELETE): {
				int first = -1, last = -1;
				if(oldList != null) {
					for(int i = e.getFirstRow(); i <= e.getLastRow(); i++) {
						Integer row = new Integer(i);
						int index = Collections.binarySearch(oldList, row);
						if(index >= 0) {
							if(first < 0) {
								first = index;
							}
							last = index; 
						}
					}
					if(first >= 0) {
						fireTableRowsDeleted(first, last);
					}
				} else {
					fireTableRowsDeleted(e.getFirstRow(), e.getLastRow());
				}
				
				break;
			}
			case(TableModelEvent.UPDATE): {
				fireTableDataChanged();
				break;
			}
			case(TableModelEvent.INSERT): {
				fireTableDataChanged();
				break;
			}
			default: {
				//unknown state...
			}
		}
	}
	
	/**
	 * @param modelIndex
	 * @param filterUI
	 */
	public void addFilterUI(int modelIndex, FilterUI filterUI) {
		// Links a model column to the filter UI's name; filter() later looks up each column's
		// filter by that name.
		filterColumnMap.put(new Integer(modelIndex), filterUI.getName());
		filterModel.addFilterUI(filterUI);
	}
	
	public String getFilterName(Integer modelIndex) {
		return (String) filterColumnMap.get(modelIndex);
	}

	public int getFilterColumnCount() {
		return filterColumnMap.size();
	}
	
	public void serializeFilterState(FilterTableViewState state, OutputStream os) throws IOException {
		try {
			Element root = state.toElement();
			XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
			outputter.output(root, os);
			os.flush();
		} finally {
			// The stream is closed even when writing fails, so the caller cannot reuse it.
			os.close();
		}
	}
	
	public FilterTableViewState deserializeFilterState(InputStream is) throws Exception {
		SAXBuilder builder = new SAXBuilder();
		//serialized state never carries a DOCTYPE; refuse one to block external entities
		builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = builder.build(is);
		// Filter settings in the document are bound to this model's FilterModel.
		return new FilterTableViewState(this, doc.getRootElement());
	}
	
	public FilterModel getFilterModel() {
		return filterModel;
	}
	
	/**
	 * Maps a visible row to its model row. With filterList [2, 5, 9], visible row 1 gives model
	 * row 5; a row past the end gives -1. With filtering off, the index is returned unchanged.
	 */
	public int getModelIndex(int visualRow) {
		if(filterList == null) {
			return visualRow;
		} else if(visualRow >= 0 && visualRow < filterList.size()) {
			return ((Integer) filterList.get(visualRow)).intValue();
		}
		return -1;
	}
	
	/**
	 * Inverse of getModelIndex, done as a linear search. It gives -1 when the model row is
	 * filtered out; negative rows and the unfiltered case pass through unchanged.
	 */
	public int getVisibleIndex(int modelRow) {
		if(modelRow >= 0 && filterList != null) {
			return filterList.indexOf(new Integer(modelRow));
		}
		return modelRow;
	}
}
