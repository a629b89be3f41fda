/*
 * Base for filters that keeps the name of the filter view a filter belongs to and round-trips it
 * through the viewName attribute of a filter XML element; subclasses extend the element from
 * toElement with their own attributes.
 */
package net.talvomex.gui.table.filter;

import org.jdom.Element;

/**
 * Basis class for filters.
 * 
 * @see FilterUI#restoreFilter(Element)
 * @see Filter#toElement()
 * @see DateFilter
 */
public abstract class AbstractFilter implements Filter {

    String filterViewName;

    protected AbstractFilter(String filterViewName) {
        this.filterViewName = filterViewName;
    }

    public AbstractFilter(Element element) {
        // A missing viewName attribute leaves the name null.
        this.filterViewName = element.getAttributeValue("viewName");
    }

    /*
     * @see net.talvomex.gui.table.filter.Filter#getFilterViewName()
     */
    public String getFilterViewName() {
        return this.filterViewName;
    }

    /*
     * @see net.talvomex.gui.table.filter.Filter#toElement()
     */
    public Element toElement() {
        Element filterElement = new Element("filter");
        filterElement.setAttribute("viewName", this.filterViewName);
        return filterElement;
    }

}
