/*
 * Stores a value for a type instance while rendering no control and no primary label: setValue
 * keeps the object in a field, and getValue returns that same object.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

/**
 * Invisible type component which only holds a value.
 */
public class ChildElementChooserTypeComponent extends TypeComponent {

    /**
     * Null until setValue is first called; afterwards it holds whatever was stored last.
     */
    private Object value;


    public ChildElementChooserTypeComponent(final TypeInstance instance) {
        super(instance);
    }

    public ChildElementChooserTypeComponent(final TypeInstance instance, final ErrorTracker errorTracker) {
        // The error tracker is dropped, so construction matches the one-argument form.
        this(instance);
    }


    @Override
    protected void createComponent() {
        // Nothing to render.
    }

    @Override
    protected void createPrimaryLabel() {
        // We are invisible.
    }

    @Override
    public void setValue(final Object object) {
        value = object;

    }

    @Override
    public Object getValue() {
        return value;
    }

}
