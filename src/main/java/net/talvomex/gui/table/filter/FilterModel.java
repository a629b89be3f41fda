package net.talvomex.gui.table.filter;

import java.util.Collection;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.event.EventListenerList;

import org.jdom.Element;

/**
 * Keeps the editor views keyed by name and the saved filters keyed by the same view name. Only
 * views that were enabled at the last save have an entry in filters.
 */
public class FilterModel
{
	/**
	 * A LinkedHashMap keeps the views in the order they were added, so getAllFilterUIs and the
	 * load and save loops walk them in that order. A second view with the same name replaces the
	 * first.
	 */
	Map filterColumnMap = new LinkedHashMap();
	Map filters = new HashMap();
	EventListenerList listeners = new EventListenerList();
	
	/**
	 * Add a new FilterView object.
	 */
	public void addFilterUI(FilterUI filterView)
	{
		filterColumnMap.put(filterView.getName(), filterView);
	}
	
	
	/**
	 * Get the FilterView object by view name.
	 */
	public FilterUI getFilterUI(String filterViewName)
	{
		return (FilterUI) filterColumnMap.get(filterViewName);
	}
	
	
	/**
	 * Get all the FilterView objects.
	 */
	public Collection getAllFilterUIs()
	{
		return filterColumnMap.values();
	}
	
	
	/**
	 * Sets the filter values into the filter views.
	 */
	public void loadFilterUI()
	{
		Iterator it = filterColumnMap.values().iterator();
		while (it.hasNext())
		{
			FilterUI filterUI = (FilterUI) it.next();
			Filter filter = getFilter(filterUI.getName());
			
			// Views with no saved filter get null, which clears any stale filter left from an
			// earlier load.
			if (filter != null)
				filterUI.setFilter(filter);
			else
				filterUI.setFilter(null);
		}
	}
	
	
	/**
	 * Persists the filter views to the FilterModel.
	 */
	public void saveFilterUI()
	{
		// The "requested" event fires before the old filters are cleared, so listeners still see
		// the previous set. The "changed" event fires only after the new set is built.
		fireFilterChangeRequested();
		
		filters.clear();
		
		Iterator i = filterColumnMap.values().iterator();
		while (i.hasNext())
		{
			FilterUI filterUI = (FilterUI) i.next();
			// A disabled view adds no entry, so saving with it disabled drops its earlier filter.
			if (filterUI.isFilterEnabled())
				filters.put(filterUI.getName(), filterUI.getFilter());
		}
		
		fireFilterChanged();
	}
	
	
	/**
	 * Get all the filters that are set.
	 */
	public Iterator getAllFilters()
	{
		// This yields view names, not Filter objects. Pass each name to getFilter to get its
		// filter.
		return filters.keySet().iterator();
	}
	
	
	/**
	 * Get the filter by view name.
	 */
	public Filter getFilter(String viewName)
	{
		return (Filter) filters.get(viewName);
	}
	
	
	/**
	 * Returns the state of the FilterModel.
	 */
	public FilterViewState getState()
	{
		// The map is copied, so a later saveFilterUI or clear does not change a snapshot taken
		// here.
		return new FilterViewState(new HashMap(filters));
	}
	
	
	/**
	 * Restores the state of the FilterModel.
	 */
	public void restoreState(FilterViewState state)
	{
		filters = state.getFilters();
	}
	
	
	/**
	 * Attach a listener for filter change events.
	 */
	public void addFilterModelListener(FilterModelListener listener)
	{
		listeners.add(FilterModelListener.class, listener);
	}
	
	
	/**
	 * Remove a listener for filter change events.
	 */
	public void removeFilterModelListener(FilterModelListener listener)
	{
		listeners.remove(FilterModelListener.class, listener);
	}	
	
	
	/**
	 * Notify concerned parties that the filters are changing.
	 *
	 */
	protected void fireFilterChangeRequested()
	{
		// getListeners returns an array, so adding or removing a listener inside a callback does
		// not change the current pass.
		EventListener[] l = listeners.getListeners(FilterModelListener.class);
		for (int i = 0; i < l.length; i++)
		{
			FilterModelListener listener = (FilterModelListener)l[i];
			listener.filterChangeRequested(this);
		}
	}
	
	
	/**
	 * Notify concerned parties that the filters are done changing.
	 *
	 */
	protected void fireFilterChanged()
	{
		EventListener[] l = listeners.getListeners(FilterModelListener.class);
		for (int i = 0; i < l.length; i++)
		{
			FilterModelListener listener = (FilterModelListener)l[i];
			listener.filterChanged(this);
		}
	}
	
	
	/**
	 * Restore a single filter from the stored element.
	 * @throws Exception
	 */
	public Filter restoreFilterFromElement(Element filterElement) throws Exception
	{
	    String viewName = filterElement.getAttributeValue("viewName");
	    FilterUI ui = getFilterUI(viewName);
	    return ui.restoreFilter(filterElement);
	}
    
	
	/**
	 * Clears the filter data for this model.
	 *
	 */
	public void clear()
	{
		filters.clear();
	    
	}
	
	
	/**
	 * Check to see if any filters are enabled using this filter model.
	 */
	public boolean areFiltersEnabled()
	{
		return !filters.isEmpty();
	}
}
