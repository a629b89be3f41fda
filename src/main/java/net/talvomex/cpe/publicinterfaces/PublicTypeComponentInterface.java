/*
 * Declares the operations callers use on a type editing component: inline list editing, enabled
 * and read-only state, pushing the value to the model with validation, change notification, value
 * access, refreshing from the model, disposal, GUI properties and edit colors.
 */
package net.talvomex.cpe.publicinterfaces;

import java.awt.Color;
import java.awt.Component;

import net.talvomex.cpe.typecomponent.ValidationListener;
import net.talvomex.cpe.view.ErrorTracker;

/**
 * The interface that holds all the public methods for the
 * {@link net.talvomex.cpe.typecomponent.TypeComponent} class.
 *
 */
public interface PublicTypeComponentInterface {

    Component getListCellEditPanel();

    boolean isEditableInline();

    void setEnabled(boolean enable);

    void setReadOnly();

    boolean isReadOnly();

    void synchronizeModelAndValidate();

    void fireStateChanged();

    ErrorTracker getErrorTracker();

    void setValue(Object savedValue);

    Object getValue();

    void refreshFromModel();

    void dispose();

    String getGuiProperty(String propertyName);

    void setEditColors(Color inlineEditForeground, Color inlineEditBackground_1);

    ValidationListener getValidationListener();
}
