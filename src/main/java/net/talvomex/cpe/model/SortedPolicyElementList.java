package net.talvomex.cpe.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The children of a composite element, kept in two orders. The schema order is the order the
 * children were created in (parent type, then child elements, then attributes) and is the order
 * XML is written in. The display order, used everywhere else (forms, tables, DOM adapters and
 * the walks that pair the children of two elements), puts the attributes first and the child
 * elements after them, each group keeping its schema order.
 */
class SortedPolicyElementList implements Iterable {

    private final List schemaOrder;
    private final List displayOrder;

    /**
     * @param children the children in schema order
     */
    SortedPolicyElementList(Iterator children) {
        List inOrder = new ArrayList();
        List attributes = new ArrayList();
        List elements = new ArrayList();
        while (children.hasNext()) {
            PolicyElement child = (PolicyElement) children.next();
            inOrder.add(child);
            if (child instanceof TypeInstance) {
                attributes.add(child);
            } else {
                elements.add(child);
            }
        }
        attributes.addAll(elements);
        schemaOrder = Collections.unmodifiableList(inOrder);
        displayOrder = Collections.unmodifiableList(attributes);
    }

    /**
     * @return the number of children
     */
    public int size() {
        return displayOrder.size();
    }

    /**
     * @return the children in display order: attributes first, then child elements
     */
    public Iterator iterator() {
        return displayOrder.iterator();
    }

    /**
     * @return the children in the order the schema declares them
     */
    public Iterator getSchemaOrderIterator() {
        return schemaOrder.iterator();
    }
}
