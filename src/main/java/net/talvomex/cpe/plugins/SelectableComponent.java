package net.talvomex.cpe.plugins;

import java.util.List;

import javax.swing.event.ListSelectionListener;

/**
 *  Provides a method for "selecting" a component in the model via the UI.
 *  Applicable components include lists.
 */
public interface SelectableComponent {
    /**
     *  Return the currently selected values
     */
    List getUISelectedValues();

    /**
     *  Adds a selected value to the already selected values
     */
    void addUISelectedValue(Object aValue);

    /**
     *  Take actions when the value is changed.
     */
    void addUISelectionListener(ListSelectionListener listSelectionListener);
}
