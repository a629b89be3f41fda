/*
 * Contract for a Swing widget that edits one policy element: it hands out its JComponent and the
 * element, can be enabled, disabled or made read-only, reports the dependency that controls it and
 * accepts a tracker for it, looks up named GUI properties, reloads from the model and releases its
 * resources on dispose.
 */
package net.talvomex.cpe.view;

import javax.swing.JComponent;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.DependencyDefinition;
import net.talvomex.cpe.typecomponent.DependencyTracker;

public interface GuiComponent extends Indentable {
    public static final String LAYOUT_PROPERTY = "layout";

    public static final String WIDTH_PROPERTY = "width";

    public static final String MASKED_PROPERTY = "masked";

    public static final int NONE = 0;

    public static final int HORIZONTAL = 1;

    public static final int BOTH = 3;

    public abstract int getFill();

    JComponent getComponent();

    PolicyElement getPolicyElement();

    void setEnabled(boolean isEnabled);

    void setReadOnly();

    String getDependency();

    DependencyDefinition getDependencyDefinition();

    void setDependencyTracker(DependencyTracker dependencyTracker);

    String getFullyQualifiedName();

    String getGuiProperty(String propertyName);

    void addToPolicyElementController(PolicyElementController policyElementController);

    void refreshFromModel();

    void dispose();
}
