package net.talvomex.gui.table.filter;

import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JPanel;

import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.SelectableTableColumnModel;

/**
 * The AbstractFilterTable defines interfaces and behaviour in common
 * for the FilterTable and the FilterTreeTable.
 */
public abstract class AbstractFilterTable extends JPanel implements FilterTableLoader, KeyListener
{
	/**
	 * Column model for this filter table.
	 */
    public abstract SelectableTableColumnModel getColumnModel();
	
	/**
	 * Opens a FilterEditor dialog for the currently selected column.
	 * @param preSelectedFilterValueName - preSelects the value with this name in the editor; if null, then it is not preselected.
	 */
	public abstract void openFilterEditor(String preSelectedFilterValueName);
	
	/**
	 * Returns a java.io.File that points to the most recently used FilterTableViewState.
	 */
	public abstract File getCurrentView();
	
	/**
	 * Loads the FilterTableViewState at the given file path.
	 * @param viewFile - a File pointing to the view to load.
	 */
	public abstract void loadState(File viewFile);
	
	/**
	 * Saves the current state to file.
	 * @param viewFile - the File to which the view will be saved.
	 * @throws IOException if there is an exception saving the file.
	 */
	public abstract void saveState(File viewFile) throws IOException;
	
	/**
	 * Restores the state of this FilterTable to the given FilterTableViewState.
	 * @param state - the FilterTableViewState to restore.
	 */
	public abstract void restoreState(FilterTableViewState state);

	/**
	 * Returns the <b>EnhancedTable</b> (either a <b>FilterTable</b> or <b>FilterTreeTable</b>) at
	 * the core of this custom FilterTable view.
	 * @return the EnhancedTable, whose call to getModel() will get you the FilterTableModel.
	 */
	public abstract EnhancedTable getTable();
	
	/**
	 * Adds a new panel to the filter view.
	 * @param modelIndex - the column it belongs to.
	 * @param filterUI - the FilterUI concerned for this column.
	 */
	public abstract void addFilterUI(int modelIndex, FilterUI filterUI);
	
	/**
	 * Sorts the given column (identified by its original model index) in
	 * ascending order (low to high).
	 * @param modelIndex - the index of the column that will be sorted.
	 */
	public abstract void sortAscending(int modelIndex);

	/**
	 * Renders a row in the FilterTable in its original model order
     * given a view order.
     * @param row           the index of the row in the view.
     * @return              the index of the rendered row in the table
                model.
     */
	public abstract int translateVisualRow(int row);

}
