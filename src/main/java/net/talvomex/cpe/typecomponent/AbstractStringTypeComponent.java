package net.talvomex.cpe.typecomponent;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.FocusListener;

import javax.swing.text.JTextComponent;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.view.ErrorTracker;

/**
 * Base type component for string entry.
 *
 */
public abstract class AbstractStringTypeComponent extends TypeComponent {

    protected JTextComponent entryField;


    /**
     *         See {@link TypeComponent#TypeComponent(TypeInstance)}
     */
    public AbstractStringTypeComponent(TypeInstance typeInstance) {
        super(typeInstance);

        // A non-empty "width" GUI property makes getFill return NONE, so the field keeps its width
        // instead of stretching. getGuiProperty must not return null here.
        widthPropertySet = !getGuiProperty("width").equals("");
    }

    /**
     * See {@link TypeComponent#TypeComponent(TypeInstance, ErrorTracker)}
     */
    public AbstractStringTypeComponent(TypeInstance typeInstance, ErrorTracker errorTracker) {
        // The error tracker is not used by this class.
        this(typeInstance);
    }

    protected void createComponent() {
        // Subclasses must assign entryField in createTextField, because it is named and given a
        // listener right after.
        createTextField();
        entryField.setName("TextField");
        entryField.addFocusListener(
                (FocusListener) getValidationListener());
    }


    public void dispose() {
        super.dispose();
        // dispose may run before createComponent has built the field.
        if (null != entryField) {
            entryField.removeFocusListener(
                    (FocusListener) getValidationListener());
        }
    }

    /**
     * This field has no initializer, so the value set in the constructor above is not overwritten.
     */
    private boolean widthPropertySet;

    /**
     * This maybe should be part of the super class, but for now, this override is
     * as far as we've gotten in support of the <code>width</code>.
     *
     * @return <code>GridBagConstraints.NONE</code> if <code>widthPropertySet</code>
     * <code>GridBagConstraints.BOTH</code> otherwise
     */
    public int getFill() {
        if (widthPropertySet) {
            return GridBagConstraints.NONE;
        }

        return GridBagConstraints.BOTH;
    }


    /**
     * Creates <code>entryField</code> as either a JTextField or JTextPane.
     */
    protected abstract void createTextField();


    public void setValue(Object value) {
        // The value must not be null, because its toString() is what is shown.
        entryField.setText(value.toString());
        entryField.updateUI();
    }


    public Object getValue() {
        return entryField.getText();
    }


    public void requestFocus() {
        entryField.requestFocus();
    }


    public boolean isEditableInline() {
        return true;
    }


    protected Component createListCellEditComponent() {
        return entryField;
    }

}
