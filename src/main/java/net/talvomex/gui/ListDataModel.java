package net.talvomex.gui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import javax.swing.AbstractListModel;

/**
 * A list model that is also a <code>java.util.List</code>: a JList shows it, and code changes it
 * with the usual List calls (add, remove, clear, ...), each of which tells the list's views.
 * <p>
 * The reading methods go through {@link #size()} and {@link #get(int)}, so a subclass that
 * overrides those two shows other data through every view. The sub-list and list iterators are
 * read-only.
 */
public class ListDataModel extends AbstractListModel implements List {

    private List list;

    /**
     * Creates an empty model.
     */
    public ListDataModel() {
        this(new ArrayList());
    }

    /**
     * Creates a model over the given list, which it then holds and changes; the list should not be
     * changed behind the model's back.
     *
     * @param list the items
     */
    public ListDataModel(List list) {
        this.list = list;
    }

    // ListModel

    public int getSize() {
        return size();
    }

    public Object getElementAt(int index) {
        return get(index);
    }

    // List: reading

    public int size() {
        return list.size();
    }

    public Object get(int index) {
        return list.get(index);
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public int indexOf(Object o) {
        for (int i = 0; i < size(); i++) {
            if (o == null ? get(i) == null : o.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    public int lastIndexOf(Object o) {
        for (int i = size() - 1; i >= 0; i--) {
            if (o == null ? get(i) == null : o.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(Object o) {
        return indexOf(o) >= 0;
    }

    public boolean containsAll(Collection c) {
        for (Iterator it = c.iterator(); it.hasNext();) {
            if (!contains(it.next())) {
                return false;
            }
        }
        return true;
    }

    public Object[] toArray() {
        return snapshot().toArray();
    }

    public Object[] toArray(Object[] a) {
        return snapshot().toArray(a);
    }

    /**
     * The iterator's remove removes from this model and tells the views.
     */
    public Iterator iterator() {
        return new Iterator() {
            int next = 0;
            int last = -1;

            public boolean hasNext() {
                return next < size();
            }

            public Object next() {
                if (next >= size()) {
                    throw new NoSuchElementException();
                }
                last = next++;
                return get(last);
            }

            public void remove() {
                if (last < 0) {
                    throw new IllegalStateException();
                }
                ListDataModel.this.remove(last);
                next = last;
                last = -1;
            }
        };
    }

    public ListIterator listIterator() {
        return listIterator(0);
    }

    public ListIterator listIterator(int index) {
        return Collections.unmodifiableList(snapshot()).listIterator(index);
    }

    public List subList(int fromIndex, int toIndex) {
        return Collections.unmodifiableList(snapshot().subList(fromIndex, toIndex));
    }

    // List: changing

    /**
     * Appends the item.
     */
    public boolean add(Object o) {
        add(size(), o);
        return true;
    }

    public void add(int index, Object element) {
        list.add(index, element);
        fireIntervalAdded(this, index, index);
    }

    /**
     * Adds the items one by one, through {@link #add(Object)}.
     */
    public boolean addAll(Collection c) {
        boolean changed = false;
        for (Iterator it = c.iterator(); it.hasNext();) {
            changed |= add(it.next());
        }
        return changed;
    }

    public boolean addAll(int index, Collection c) {
        for (Iterator it = c.iterator(); it.hasNext();) {
            add(index++, it.next());
        }
        return !c.isEmpty();
    }

    public Object set(int index, Object element) {
        Object old = list.set(index, element);
        fireContentsChanged(this, index, index);
        return old;
    }

    public Object remove(int index) {
        Object old = list.remove(index);
        fireIntervalRemoved(this, index, index);
        return old;
    }

    public boolean remove(Object o) {
        int index = indexOf(o);
        if (index < 0) {
            return false;
        }
        remove(index);
        return true;
    }

    public boolean removeAll(Collection c) {
        boolean changed = false;
        for (int i = size() - 1; i >= 0; i--) {
            if (c.contains(get(i))) {
                remove(i);
                changed = true;
            }
        }
        return changed;
    }

    public boolean retainAll(Collection c) {
        boolean changed = false;
        for (int i = size() - 1; i >= 0; i--) {
            if (!c.contains(get(i))) {
                remove(i);
                changed = true;
            }
        }
        return changed;
    }

    public void clear() {
        int size = list.size();
        if (size > 0) {
            list.clear();
            fireIntervalRemoved(this, 0, size - 1);
        }
    }

    public String toString() {
        return snapshot().toString();
    }

    /**
     * @return a copy of the items as read through size() and get(int)
     */
    private List snapshot() {
        List copy = new ArrayList(size());
        for (int i = 0; i < size(); i++) {
            copy.add(get(i));
        }
        return copy;
    }
}
