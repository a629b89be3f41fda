/*
 * Callbacks for list edits: added, removed or changed items, and a dirty-state flag.
 */
package net.talvomex.cpe.model;

public interface ListChangeListener {
    public void itemAdded (CompositePolicyElement compositePE);

    public void itemRemoved (CompositePolicyElement compositePE);

    public void itemChanged (CompositePolicyElement compositePE,
            Object oldKey);

    public void listChanged (boolean isChanged);
}
