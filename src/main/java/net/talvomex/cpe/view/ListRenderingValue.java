/*
 * Wraps a display list as a RenderingValue that renders as the list itself, with no icon and no
 * wrapping. get and size pass straight through, so it also reads as a List.
 */
package net.talvomex.cpe.view;

import java.util.AbstractList;
import java.util.List;

import javax.swing.Icon;

public class ListRenderingValue extends AbstractList implements RenderingValue {
    private List displayList;

    public ListRenderingValue(List displayList) {
        // Keeps the given list itself, so later changes to it show through get, size and
        // renderValue.
        this.displayList = displayList;
    }

    public Object renderValue() {
        return displayList;
    }

    public Icon renderIcon() {
        return null;
    }

    public boolean canBeWrapped() {
        return false;
    }

    // Implementation of AbstractList

    public Object get(int index) {
        return displayList.get(index);
    }

    public int size() {
        return displayList.size();
    }

}
