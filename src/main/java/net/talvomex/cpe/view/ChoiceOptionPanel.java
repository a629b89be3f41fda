package net.talvomex.cpe.view;

import java.awt.GridBagConstraints;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.talvomex.cpe.model.ChoicePolicyElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.DependencyDefinition;
import net.talvomex.cpe.typecomponent.ActivationStateChangedEvent;
import net.talvomex.cpe.typecomponent.DependencyTracker;
import net.talvomex.cpe.typecomponent.TriState;

/**
 * Wraps one option of a choice. It reports enabled when its option is the selected one, and gates
 * dependents on that and on its enabled flag.
 */
public abstract class ChoiceOptionPanel implements GuiComponent,
        TriStateTrackableComponent {

    /**
     * Appended to the option's qualified name to name this panel and the dependencies that point
     * at it.
     */
    public static final String CHOICE_PANEL_EXTENSION = ".choicePanel";

    final ActivationStateChangedEvent enabledEvent;

    final ActivationStateChangedEvent disabledEvent;

    protected PolicyElementController optionPeController;

    protected boolean enabledState = true;

    protected boolean initialized;

    protected ChoicePolicyElement choiceModel;

    private Set listeners = new HashSet(0);

    /**
     * Constructs the panel with the controller that it will enclose and
     * registers the panel with the controller's dependency manager.
     * 
     * @param optionPeController the controller that is enclosed.
     * @param choiceModel the model that will keep track of the enclosed 
     * PolicyElements.
     */
    protected ChoiceOptionPanel(PolicyElementController optionPeController,
            ChoicePolicyElement choiceModel) {
        this.optionPeController = optionPeController;
        this.choiceModel = choiceModel;
        // Both events are built once and reused for every notification.
        enabledEvent = new ActivationStateChangedEvent(this,
                TriState.DISABLED, TriState.ENABLED);
        disabledEvent = new ActivationStateChangedEvent(this,
                TriState.ENABLED, TriState.DISABLED);
        // Registers this panel before any subclass constructor has set its own fields.
        optionPeController.getDependencyManager().add(this);

    }

    public PolicyElementController getOptionPeController() {
        return optionPeController;
    }

    public PolicyElement getPolicyElement() {
        return optionPeController.getPolicyElement();
    }

    public String toString() {
        return optionPeController.toString();
    }

    public String getDependency() {
        return null;
    }

    public DependencyDefinition getDependencyDefinition() {
        return null;
    }

    public void addToPolicyElementController(PolicyElementController controller) {
        controller.add(this);
    }

    public void setDependencyTracker(DependencyTracker dependencyTracker) {
        // do nothing
    }

    public String getFullyQualifiedName() {
        StringBuffer sb = new StringBuffer(optionPeController
                .getFullyQualifiedName());
        sb.append(CHOICE_PANEL_EXTENSION);
        return sb.toString();
    }

    public void dispose() {
        optionPeController.dispose();
    }

    public String getGuiProperty(String key) {
        return optionPeController.getGuiProperty(key);
    }

    public int getFill() {
        return GridBagConstraints.BOTH;
    }

    /**
     * Passes along the refresh call to the enclosed controller so it will 
     * refresh itself from its model.
     */
    public void refreshFromModel() {
        optionPeController.refreshFromModel();
    }

    public int getIndentation() {
        return 0;
    }
    
    public void setEnabled(boolean enabledState) {
        this.enabledState = enabledState;
        // Before initialization the flag is only stored; the subclass applies it once its
        // components exist. Listeners are notified either way.
        if (initialized)
            internalSetEnabled(enabledState);
        fireTrackableStateChanged(new TrackableStateChangedEvent());
    }

    protected abstract void internalSetEnabled(boolean enabledState);

    protected boolean isSelected() {
        return choiceModel.isSelected(optionPeController.getModel());
    }

    public void addTrackableComponentListener(TrackableComponentListener toAdd) {
        // The new listener is told the current state once, before it starts receiving later
        // changes; a set ignores duplicate listeners.
        primeTrackableState(toAdd);
        listeners.add(toAdd);
    }

    protected void fireTrackableStateChanged(TrackableStateChangedEvent event) {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            TrackableComponentListener listener = (TrackableComponentListener) iter
                    .next();
            listener.trackableStateChanged(event);
        }
    }
    
    protected void primeTrackableState(TrackableComponentListener toAdd) {
        // gives the new listener the current state
        ActivationStateChangedEvent evt = getState() == TriState.ENABLED ? enabledEvent
                : disabledEvent;
        toAdd.trackableStateChanged(evt);
    }

    /**
     * Returns if this node is selected.
     * 
     * @return TriState
     */
    public TriState getState() {
        if (isSelected())
            return TriState.ENABLED;
        else
            return TriState.DISABLED;
    }

    /**
     * 
     * This action causes an exception since options cannot be selected directly
     * from the tree. Options can only be selected through the surrounding 
     * combo box or set of radio buttons.
     */
    public void advanceState() {
        // shouldn't get a message from the tree
        throw new UnsupportedOperationException();
    }

    /**
     * 
     * This action causes an exception since options cannot be selected directly
     * from the tree. Options can only be selected through the surrounding 
     * combo box or set of radio buttons.
     */
    public void setState(TriState state) {
        throw new UnsupportedOperationException();
    }

    public boolean shouldDependentBeEnabled(DependencyDefinition definition) {
        // A dependent is enabled only while this option is both selected and enabled.
        return isSelected() && enabledState;
    }

    public void setReadOnly() {
    }

}
