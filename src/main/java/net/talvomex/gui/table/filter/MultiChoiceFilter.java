package net.talvomex.gui.table.filter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Will select those nodes whose data Object implements the Collection
 * interface and data Object's contain, at least one of the elements of the
 * valueList.  If the data Object does not implement the Collection interface,
 * then it checks whether it is in the valueList.
 *
 * This could be used to filter an array or collection against multiple objects.
 */
public class MultiChoiceFilter extends AbstractFilter {
    List valueList;
    // used to encapsule the way that the data given to this filter should
    // be interpreted.  For example, if filtering an Animal that is a Bird,
    // a strategy might be used to make this filter look at its color, type
    // or HomeTown.
    FilterComparisonStrategy strategy;

    /**
     * @param filterViewName a description of the filter.  Used by the FilterMenu
     * when displaying checkbox option.
     * @param valueList list of the values to look for.
     */
    public MultiChoiceFilter(String filterViewName, List valueList) {
        super(filterViewName);
        this.valueList = valueList;
        strategy = new DefaultFilterComparisonStrategy();
    }

    /**
     * @param filterValues these are the values that will be compared to data
     * inserted into this filter's filter method.  The comparison strategy is
     * used for getting the values that should actually be compared.
     * @param aStrategy turns filter values and data into comparison values.
     */
    public MultiChoiceFilter(String filterViewName, List filterValues, FilterComparisonStrategy aStrategy) {
        super(filterViewName);
        strategy = aStrategy;
        valueList = getComparisonValues(filterValues);
    }

    /**
     * @param filterValues the values to filter.
     * @return the comparison values for each filterValue
     */
    private List getComparisonValues(List filterValues) {
        ArrayList list = new ArrayList(filterValues.size());
        for (int index = 0; index < filterValues.size(); index++) {
            list.add(strategy.getComparisonValue(filterValues.get(index)));
        }
        return list;
    }

    /**
     * @param filterElement must be the XML which was created by toElement.
     */
    public MultiChoiceFilter(Element filterElement, FilterComparisonStrategy aStrategy) throws Exception {
        super(filterElement);
        strategy = aStrategy;
        valueList = new ArrayList();
        Iterator i = filterElement.getChildren().iterator();
        while (i.hasNext()) {
            Element current = (Element) i.next();
            valueList.add(load(current));
        }
    }

    /**
     * @return an object that filterElement represents.
     */
    protected Object load(Element filterElement) throws Exception {
        String classname = filterElement.getAttributeValue("class");
        if (classname != null) {
            Class clazz = Class.forName(classname);
            Constructor constructor = clazz.getConstructor(String.class);
            return constructor.newInstance(new Object[] {
				filterElement.getAttributeValue("value")
			});
        } else {
            return filterElement.getAttributeValue("value");
        }
    }

    /**
     * @return an XML representation of obj.
     */
    protected Element save(Object obj) {
        Element elem = new Element("object");
        elem.setAttribute("class", obj.getClass().getName());
        elem.setAttribute("value", obj.toString());
        return elem;
    }

    /**
     * @param data the Object to filter.  If it implements Collection, it is
     * checked against the valueList for a common element, otherwise its
     * comparison value is looked up in the valueList.
     */
    public boolean filter(Object data) {
        if (data == null) { // we are only interested in non-null values
            return false;
        } else if (data instanceof Collection) {
            return !disjoint((Collection) data, valueList); // if the intersection
            // of the two collections != 0, then it filters.
        } else { // it is not a collection
            return compareCollectionTo(valueList, data);
        }
    }

    /**
     * @param c2 the comaprison to make with e
     * @param e the object to compare with c2
     * @return true if c2 contains an object within e, otherwise false.
     */
    protected boolean compareCollectionTo(Collection c2, Object e) {
        // if the comparison value of e implements the Collection interface,
        // then use containsAny against c2.
        if (strategy.getComparisonValue(e) instanceof Collection) {
            Collection c1 = (Collection) strategy.getComparisonValue(e);
            return containsAny(c1, c2);
        } else {
            Object c1 = strategy.getComparisonValue(e);
            return c2.contains(c1);
        }
    }

    /**
     * @param A the collection that may contain a value from B.
     * @param B the collection to check if A contains any of its objects.
     * @return true if one of the elements in B is in A.
     */
    private boolean containsAny(Collection A, Collection B) {
        boolean contains = false;
        Collection c1 = getExpandedCollection(A);
        Collection c2 = getExpandedCollection(B);
        Iterator it = c1.iterator();
        while (it.hasNext()) {
            Object e = it.next();
            if (c2.contains(e)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * @return each object in collection a.  If the object implements Collection,
     * then it returns each element in turn.
     */
    private Collection getExpandedCollection(Collection a) {
        ArrayList list = new ArrayList();
        Iterator it = a.iterator();
        while (it.hasNext()) {
            Object e = it.next();
            if (e instanceof Collection) {
                Iterator i = ((Collection) e).iterator();
                while (i.hasNext()) {
                    Object ee = i.next();
                    list.add(ee);
                }
            } else {// not a collection
                list.add(e);
            }
        }
        return list;
    }

    /**
     * @return true if c1 and c2 are disjoint, otherwise false.
     */
    private boolean disjoint(Collection c1, Collection c2) {
        Iterator it = c1.iterator();
        while (it.hasNext()) {
            Object e = it.next();
            // if any one of the components match, then we are not disjoint.
            if (compareCollectionTo(c2, e)) {
                return false;
            } // otherwise, keep going
        }
        return true; // all of the elements WERE disjoint.
    }

    /**
     * @return the values specified in the valueList member variable.
     */
    public List getList() {
        return valueList;
    }

    /**
     * @return an XML representation of this filter, thus the information from
     * AbstractFilter as well as the filter values, set in each value's 'value'
     * attribute.
     */
    public Element toElement() {
        Element element = super.toElement();
        Iterator it = valueList.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            element.addContent(save(obj));
        }
        return element;
    }
}
