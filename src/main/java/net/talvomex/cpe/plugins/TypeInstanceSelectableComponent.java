package net.talvomex.cpe.plugins;

import java.util.Collections;
import java.util.List;

import javax.swing.event.ListSelectionListener;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.type.ValidationException;

/**
 *  A selectable component backed by a single type instance, allowing at most one selected value.
 */
public class TypeInstanceSelectableComponent implements SelectableComponent {
    private TypeInstance typeInstance;

    public TypeInstanceSelectableComponent(TypeInstance ti) {
        typeInstance = ti;
    }

    /**
     *  Return a singletonList with the validated value.  If the type instance can be reValidated, the only value in
     *  the list is the value of the type instance.  If it is invalid, then an empty list will be returned.
     */
    public List getUISelectedValues() {
        try {
            // Revalidating first means an invalid value is reported as an empty list rather than
            // returned.
            typeInstance.reValidate();
            return Collections.singletonList(typeInstance.getValue());
        } catch (ValidationException e) {
            return Collections.EMPTY_LIST;
        }
    }

    /**
     *  Sets the chosen value on the type instance, replacing any previous value.
     */
    public void addUISelectedValue(Object value) {
        try {
            // Each call replaces the previous value, so at most one value is ever selected.
            typeInstance.setValue(value);
        } catch (ValidationException e) {
            // invalid values are ignored
        }
    }

    /**
     * Does nothing; a single type instance raises no list selection events.
     */
    public void addUISelectionListener(ListSelectionListener listSelectionListener) {

    }
}
