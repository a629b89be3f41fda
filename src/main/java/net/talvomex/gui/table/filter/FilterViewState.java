package net.talvomex.gui.table.filter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Element;

/**
 * The filters of a FilterModel keyed by view name, as saved in a view file.
 *
 * @see FilterModel#getState()
 * @see FilterTableViewState
 */
public class FilterViewState
{
    Map filters;

    /**
     * @param filtersByViewName - the filters keyed by their view names.
     */
    public FilterViewState(Map filtersByViewName)
    {
        this.filters = filtersByViewName;
    }

    /**
     * Reads the filters of a &lt;filters&gt; element written by {@link #toElement()}; each filter
     * is restored by the FilterUI of its view name in the model.
     * @param model - the model whose FilterUIs read the filters.
     * @param filtersElement - the &lt;filters&gt; element; <b>null</b> gives no filters.
     * @throws Exception if a filter cannot be read.
     */
    public FilterViewState(FilterModel model, Element filtersElement) throws Exception
    {
        this.filters = new HashMap();
        if (filtersElement != null)
        {
            Iterator i = filtersElement.getChildren("filter").iterator();
            while (i.hasNext())
            {
                Filter filter = model.restoreFilterFromElement((Element) i.next());
                filters.put(filter.getFilterViewName(), filter);
            }
        }
    }

    /**
     * @return the filters keyed by view name.
     */
    public Map getFilters()
    {
        return filters;
    }

    /**
     * @return a &lt;filters&gt; element holding the element of each filter.
     */
    public Element toElement()
    {
        Element filtersElement = new Element("filters");
        Iterator i = filters.values().iterator();
        while (i.hasNext())
        {
            Filter filter = (Filter) i.next();
            filtersElement.addContent(filter.toElement());
        }
        return filtersElement;
    }
}
