/*
 * Holds a table view's filter state and column state for saving as XML: toElement nests both under
 * a new "view" element, and the Element constructor rebuilds them from a root's "filters" and
 * "columns" children. Row and column selections are kept alongside but never written.
 */
package net.talvomex.gui.table.filter;

import java.util.Set;

import net.talvomex.gui.table.SelectableColumnViewState;

import org.jdom.Element;

public class FilterTableViewState {

	FilterViewState filterState;
	SelectableColumnViewState columnState;
	private Set selectedRows;
	private int[] selectedColumns;
	
	public FilterTableViewState(FilterViewState filterState, 
			SelectableColumnViewState colState) {
		this.filterState = filterState;
		this.columnState = colState;
		this.selectedRows = null;
		this.selectedColumns = null;
	}
	
	public FilterTableViewState(FilterTableModel model, Element rootElement) 
		throws Exception {
		// The rebuilt filter state gets the table's own filter model; a root with no "filters"
		// child passes null here, as JDOM getChild returns null.
		this.filterState = new FilterViewState(model.getFilterModel(), rootElement.getChild("filters"));
		this.columnState = new SelectableColumnViewState(rootElement.getChild("columns"));
		selectedRows = null;
		selectedColumns = null;
	}
	
	public FilterViewState getFilterState() {
		return filterState;
	}
	
	public SelectableColumnViewState getColumnState() {
		return columnState;
	}
	
	public Element toElement() {
		Element viewElement = new Element("view");
		viewElement.addContent(filterState.toElement());
		viewElement.addContent(columnState.toElement());
		return viewElement;
	}
	
	public void setSelectedRows(Set rows) {
		selectedRows = rows;
	}
	
	public Set getSelectedRows() {
		return selectedRows;
	}
	
	public void setSelectedColumns(int[] cols) {
		selectedColumns = cols;
	}
	
	public int[] getSelectedColumns() {
		return selectedColumns;
	}
}
