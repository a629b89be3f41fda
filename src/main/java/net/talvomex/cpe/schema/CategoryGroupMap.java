package net.talvomex.cpe.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps Categories to Groups.
 */
public class CategoryGroupMap extends HashMap {
    /**
     * Shared empty instance; its read methods always report empty.
     */
    public static final CategoryGroupMap EMPTY_CATEGORY_GROUP_MAP = new EmptyCategoryGroupMap();
    /** Load factor used to size the map from the expected number of entries. */
    private static final float LOAD_FACTOR = 0.75f;

    public CategoryGroupMap() {
        super(0);
    }

    /**
     * Capacity 8 passes 6 to HashMap, at load factor 0.75.
     */
    public CategoryGroupMap(int initialCapacity) {
        super((int) (initialCapacity * LOAD_FACTOR), LOAD_FACTOR);
    }

    public List put(Category category, List value) {
        return (List) super.put(category, value);
    }

    /**
     * Replaces any list already stored for the category with a new one-element list; it does not
     * append.
     */
    public List put(Category category, CategoryGroup group) {
        List list = new ArrayList();
        list.add(group);
        return (List) super.put(category, list);
    }

    /**
     * Goes to HashMap.get directly, skipping the throwing get(Object).
     */
    public List get(Category category) {
        return (List) super.get(category);
    }

    /**
     * Untyped put and get throw, so entries are added and read only through the Category-typed
     * overloads.
     */
    public Object put(Object key, Object value) {
        throw new IllegalArgumentException("Use the typed interface");
    }

    /**
     * @param key not used.
     * @return never returns; <strong>do not use get(Object)</strong>.
     * @throws IllegalArgumentException always; <strong>do not use get(Object)</strong>.
     * @see java.util.HashMap#get(java.lang.Object)
     * @see #get(Category)
     */
    public Object get(Object key) {
        throw new IllegalArgumentException("Use the typed interface");
    }

    private static class EmptyCategoryGroupMap extends CategoryGroupMap {
        public int size() {
            return 0;
        }

        public boolean isEmpty() {
            return true;
        }

        public boolean containsKey(Object key) {
            return false; // vacuous
        }

        public boolean containsValue(Object value) {
            return false; // vacuous
        }

        /**
         * Returns null instead of throwing, unlike the parent's get(Object).
         */
        public Object get(Object key) {
            return null; // vacuous
        }

        public Set keySet() {
            return Collections.EMPTY_SET;
        }

        public Collection values() {
            return Collections.EMPTY_SET;
        }

        public Set entrySet() {
            return Collections.EMPTY_SET;
        }

        /**
         * Equal to any empty map, as the Map contract requires.
         */
        public boolean equals(Object o) {
            return o instanceof Map && ((Map) o).size() == 0;
        }

        /**
         * Hash code of an empty map.
         */
        public int hashCode() {
            return 0;
        }
    }
}
