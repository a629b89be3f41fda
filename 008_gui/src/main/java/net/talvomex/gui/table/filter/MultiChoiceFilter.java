package net.talvomex.gui.table.filter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * A specific implementation of the filter
 * interface that filters rows based on comparison
 * of a given list of values.
 */
public class MultiChoiceFilter extends AbstractFilter {

    List valueList;
    FilterComparisonStrategy strategy;

    /**
     * Create a filter with the given name that will apply the filter to the list of objects.
     * Uses the default comparison strategy.
     */
    public MultiChoiceFilter(String filterViewName, List valueList) {
        super(filterViewName);
        this.valueList = valueList;
        strategy = new DefaultFilterComparisonStrategy();
    }

    public MultiChoiceFilter(String filterViewName, List filterValues, FilterComparisonStrategy aStrategy) {
        super(filterViewName);
        this.strategy = aStrategy;
        this.valueList = getComparisonValues(filterValues);
    }

    private List getComparisonValues(List filterValues) {
        ArrayList list = new ArrayList(filterValues.size());
        for (int index = 0; index < filterValues.size(); index++) {
            list.add(strategy.getComparisonValue(filterValues.get(index)));
        }
        return list;
    }

    /**
     * Create the multi-choice filter from the given element representation.
     *
     * @throws Exception
     */
    public MultiChoiceFilter(Element filterElement, FilterComparisonStrategy aStrategy) throws Exception {
        super(filterElement);
        this.strategy = aStrategy;
        valueList = new ArrayList();
        Iterator i = filterElement.getChildren().iterator();
        Element current;
        while (i.hasNext()) {
            current = (Element) i.next();
            valueList.add(load(current));
        }
    }

    /**
     * From the given element representation create the object.
     *
     * @throws Exception
     */
    protected Object load(Element filterElement) throws Exception {
        // Create the class
        String classname = filterElement.getAttributeValue("class");
        if (classname != null) {
            Class clazz = Class.forName(classname);
            // find the constructor that takes a String
            Constructor constructor = clazz.getConstructor(new Class[] { String.class });
            return constructor.newInstance(new Object[] { filterElement.getAttributeValue("value") });
        }
        return filterElement.getAttributeValue("value");

    }

    /**
     * Save only that which makes up the essence of the object.
     */
    protected Element save(Object obj) {
        Element elem = new Element("object");
        elem.setAttribute("class", obj.getClass().getName());
        elem.setAttribute("value", obj.toString());
        return elem;
    }

    /**
     * @return true if the data equals any of the values in the list.
     */
    public boolean filter(Object data) {
        if (data == null) {
            return false;
        } else if (data instanceof Collection) {
            return !disjoint((Collection) data, valueList);
        } else {
            return compareCollectionTo(valueList, data);
        }
    }

    protected boolean compareCollectionTo(Collection c2, Object e) {
        if (strategy.getComparisonValue(e) instanceof Collection) {
            Collection c1 = (Collection) strategy.getComparisonValue(e);
            return containsAny(c1, c2);
        } else {
            Object c1 = strategy.getComparisonValue(e);
            return c2.contains(c1);
        }
    }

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
            } else {
                list.add(e);
            }
        }
        return list;
    }

    private boolean disjoint(Collection c1, Collection c2) {
        Iterator it = c1.iterator();
        while (it.hasNext()) {
            Object e = it.next();
            if (compareCollectionTo(c2, e)) {
                return false;
            }
        }
        return true;
    }

    public List getList() {
        return valueList;
    }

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
