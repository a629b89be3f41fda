/*
 * Models a named category that lazily creates and caches its CategoryGroups by group name, all
 * sharing the category's namespace. The display name comes from schema resources under "Category."
 * plus the name, and both toString and compareTo use it, so categories sort by translated name.
 */
package net.talvomex.cpe.schema;

import java.util.Collection;
import java.util.HashMap;

import net.talvomex.cpe.I18n;

import org.jdom.Namespace;

/**
 * A category is a collection of groups.
 */
public class Category implements Comparable {
    /**
     * NO_CATEGORY is null, so comparing against it is a null check.
     */
    public static final Category NO_CATEGORY = null;
    private Groups groups = new Groups();
    public final String name;
    private final String translatedName;
    private final Namespace namespace;

    public Category(String name, Namespace namespace) {
        this.name = name;
        this.translatedName = I18n.getSch(namespace, new StringBuffer("Category.").append(name).toString());
        this.namespace = namespace;
    }

    /**
     * Repeated calls with the same name return the same CategoryGroup instance.
     */
    public CategoryGroup getCategoryGroup(String groupName) {
        CategoryGroup group = groups.get(groupName);
        if (group == null) {
            group = new CategoryGroup(groupName, this, namespace);
            groups.put(groupName, group);
        }
        return group;
    }

    public String toString() {
        return translatedName;
    }

    public Collection groups() {
        // Returns the values of a shallow clone, so groups added later do not appear in the
        // returned collection.
        Groups temp = (Groups) groups.clone();
        return temp.values();
    }

    public int compareTo(Object o) {
        return this.toString().compareTo(o.toString());
    }

    private class Groups extends HashMap {
        public Groups() {
            super(0);
        }

        public CategoryGroup get(String groupName) {
            return (CategoryGroup) super.get(groupName);
        }
    }
}
