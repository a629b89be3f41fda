package net.talvomex.cpe.typecomponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.publicinterfaces.PublicTypeComponentInterface;
import net.talvomex.cpe.schema.DependencyDefinition;
import net.talvomex.cpe.view.AlignedLabelFactory;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.cpe.view.GuiComponent;
import net.talvomex.cpe.view.NullErrorTracker;
import net.talvomex.cpe.view.PolicyElementController;
import net.talvomex.cpe.view.StateTracker;
import net.talvomex.cpe.view.SwingUtils;
import net.talvomex.cpe.view.TrackableComponent;
import net.talvomex.cpe.view.TrackableComponentListener;
import net.talvomex.cpe.view.TrackableStateChangedEvent;
import net.talvomex.cpe.view.copyandpaste.NullTransferableTypeComponent;
import net.talvomex.cpe.view.copyandpaste.TransferableTypeComponent;
import net.talvomex.cpe.view.copyandpaste.TypeComponentTransferHandler;

import org.apache.log4j.Logger;

/**
 * This class contains the set of common behavior for writing components
 * responsible for rendering and editing information from the policy elements in
 * the model.
 */
public abstract class TypeComponent implements GuiComponent, TrackableComponent,
		PublicTypeComponentInterface {

	/**
	 * Name given to the inline help label so it can be found among the panel's children by name.
	 */
	public static final String INLINE_HELP_LABEL = "InlineHelpLabel";

	protected TypeInstance relatedInstance;

	// set when this component's enabled state depends on another component
	protected DependencyTracker dependencyTracker;

	protected JPanel panel;

	// These fields stay null unless the component is editable inline
	protected Container listCellRenderPanel;
	protected Container listCellEditPanel;
	protected Component listCellRenderComponent;
	protected Component listCellEditComponent;

	protected JLabel primaryLabel;

	ValidationListener listener;

	private boolean readOnlyState = false;

	/**
	 * Listeners notified of trackable state changes. A listener added twice is kept only once.
	 */
	private Set listeners = new HashSet(0);

	/**
	 * Create a default TypeComponent.
	 * 
	 * @param relatedInstance
	 *            that represents this component.
	 */
	public TypeComponent(TypeInstance relatedInstance) {
		this.relatedInstance = relatedInstance;
		// This runs inside the constructor, before subclass fields are set, so overrides of
		// createValidationListener must not rely on them.
		listener = createValidationListener(relatedInstance);
		relatedInstance.setValidationListener(listener);
	}

	/**
	 * The tracker is ignored.
	 * 
	 * @param relatedInstance
	 * @param tracker
	 */
	public TypeComponent(TypeInstance relatedInstance, ErrorTracker tracker) {
		this(relatedInstance); // ignore tracker.
	}

	/**
	 * Returns the JPanel holding this component.
	 */
	protected JPanel getPanel() {
		return this.panel;
	}

	/**
	 * Create the core component. If the <code>isInitialized()</code> is true,
	 * return the panel that was previously initailized. If not then initialize
	 * the panel and create the edit componnet, arrange all the targets and the
	 * postioning, and connect to the instance state. Finally, assign the
	 * previous value.
	 * 
	 * @see net.talvomex.cpe.view.GuiComponent#getComponent()
	 */
	public final JComponent getComponent() {
		// The steps run once, in this order. The panel is assigned first because isInitialized and
		// getPanel depend on it. The label is added before the editor so it is the first child.
		// The value is set once the widgets exist. The tooltip is set after all children are added
		// so every child gets it. Enabled or read-only state is applied last so it reaches every
		// child.
		if (!isInitialized()) { // delay initial
			panel = getStatusPanel();
			panel.setName(relatedInstance.getName());
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			createPrimaryLabel();
			createComponent();
			installTransferHandler();
			connectHandlers();
			setValue(relatedInstance.getValue());
			createInlineHelp();
			setToolTip(panel);
			reconfigureStateDisplay();
		}

		return panel;
	}

	/*
	 * Override if necessary.
	 */
	protected StatusPanel getStatusPanel(){
		// Overrides must still return a StatusPanel, because connectHandlers casts the panel back
		// to one.
		return new StatusPanel();
	}
	
	private void installTransferHandler() {
		TransferableTypeComponent transferableType = getTransferableTypeComponent();
		// Compared by reference with the shared null object. Only a component that returns
		// something else gets a transfer handler.
		if (transferableType != NullTransferableTypeComponent.instance) {
			new TypeComponentTransferHandler(transferableType);
		}
	}

	protected TransferableTypeComponent getTransferableTypeComponent() {
		return NullTransferableTypeComponent.instance;
	}

	/*
	 * @see net.talvomex.cpe.view.GuiComponent#getPolicyElement()
	 */
	public PolicyElement getPolicyElement() {
		return relatedInstance;
	}

	protected void connectHandlers() {
		// Lets model state changes reach the panel. The cast holds because getStatusPanel returns
		// a StatusPanel.
		relatedInstance.addStateHandler((StatusPanel) panel);
	}

	protected boolean isInitialized() {
		return panel != null;
	}

	protected void createPrimaryLabel() {
		String label = relatedInstance.getLabel();
		// A null or empty label adds nothing, and primaryLabel stays null.
		if (label != null && label.length() > 0) {
			Logger.getLogger("net.talvomex.cpe").debug(
					"Label found from related instance (schema properties file): "
					+ label);
			// Surrounding spaces are trimmed and the localized colon text is appended, e.g. " Port
			// " becomes "Port" followed by that text.
			primaryLabel = 
				AlignedLabelFactory.createAlignedLabel(
						label.trim() + I18n.get("GUI", "UI.Label.Colon"),
						relatedInstance.getIcon());
			getPanel().add(primaryLabel);
		}
	}

	/**
	 * Create any other components needing to be added onto the panel.
	 */
	protected abstract void createComponent();

	public Component getListCellEditPanel() {
		// Built once, and only for inline-editable components. Otherwise this returns null.
		if (listCellEditPanel == null && isEditableInline()) {
			listCellEditPanel = new StatusPanel(false);
			relatedInstance.addStateHandler((StatusPanel) listCellEditPanel);
			listCellEditPanel.setName(relatedInstance.getName());
			listCellEditPanel.setLayout(new BoxLayout(listCellEditPanel,
					BoxLayout.X_AXIS));
			// This will create all components.
			getComponent();
			// Runs after getComponent, so the main widgets already exist when the edit component
			// is made.
			listCellEditComponent = createListCellEditComponent();
			if (listCellEditComponent != null) {
				listCellEditPanel.add(listCellEditComponent);
			}

			// Assigning the previous value
			setValue(relatedInstance.getValue());
		}

		return listCellEditPanel;
	}

	/*
	 * provide a way to create an editable in place component for use in the
	 * jtable. Returns null, and sublciasses override AND MUST PROVIDE
	 * functionality to update model.
	 */
	protected Component createListCellEditComponent() {
		return null;
	}

	public boolean isEditableInline() {
		return false;
	}

	protected void setToolTip(Component component) {
		if (component instanceof JComponent) {
			JComponent jcomp = (JComponent) component;
			// note tooltip set to empty string sets tooltip to null
			String toolTip = relatedInstance.getToolTip();
			// An empty tooltip is skipped, and the components keep whatever tooltip they had.
			if (toolTip.length() != 0) {
				jcomp.setToolTipText(toolTip);
				SwingUtils.setToolTipForChildren(jcomp, toolTip);
			}
		}
	}

	protected void createInlineHelp() {
		JComponent inlineHelp = getInlineHelp(relatedInstance);
		if (inlineHelp != null) {
			// 5-pixel gap between the widget and its help text.
			panel.add(Box.createHorizontalStrut(5));
			panel.add(inlineHelp);
		}
	}

	protected JComponent getInlineHelp(TypeInstance instance) {
		String helpText = instance.getInlineHelp();
		// Null or empty help text yields no label.
		if (helpText != null && helpText.length() > 0) {
			JLabel inlineHelp = new JLabel(helpText);
			inlineHelp.setName(INLINE_HELP_LABEL);
			return inlineHelp;
		}
		return null;
	}

	public int getFill() {
		return GridBagConstraints.NONE;
	}

	/**
	 * @see net.talvomex.cpe.view.TrackableComponent
	 */
	public final void setEnabled(boolean enabled) {
		// The enabled flag lives in the model. The display only follows once the panel is built.
		relatedInstance.setEnabled(enabled);
		reconfigureStateDisplay();
	}

	protected boolean isComponentEnabled() {
		return relatedInstance.isEnabled();
	}

	public final void setReadOnly() {
		// Once set, read-only is never cleared here. It takes precedence over the enabled flag.
		readOnlyState = true;
		reconfigureStateDisplay();
	}

	public boolean isReadOnly() {
		return readOnlyState;
	}

	public void synchronizeModelAndValidate() {
		getValidationListener().syncModelAndGui();
	}

	/*
	 * Can be run if this componet has to trigger a state change event, even if
	 * something on the model hasnot changed.
	 * 
	 * @see net.talvomex.cpe.view.GuiComponent#fireStateChanged()
	 */
	public void fireStateChanged() {
		fireTrackableStateChanged(stateChangedEvent());
	}

	private void reconfigureStateDisplay() {
		if (isInitialized()) { // the component would not have been made else
			// where
			if (readOnlyState) {
				// Read-only wins over enabled, and this branch fires no state-changed event.
				internalSetReadOnly();
			} else {
				internalSetEnabled(isComponentEnabled());
			}
		}
	}

	protected void internalSetEnabled(boolean enabled) {
		panel.setEnabled(enabled);
		SwingUtils.setEnabledForChildren(panel, enabled);
		// Every enable or disable notifies the trackable listeners.
		fireTrackableStateChanged(stateChangedEvent());
	}

	protected void internalSetReadOnly() {
		SwingUtils.setReadOnlyForChildren(panel);
	}

	public ErrorTracker getErrorTracker() {
		return NullErrorTracker.INSTANCE;
	}

	public StateTracker getStateTracker() {
		return relatedInstance.getStateTracker();
	}

	/**
	 * @return the dependency expression this component has
	 */
	public String getDependency() {
		return relatedInstance.getDependency();
	}

	public DependencyDefinition getDependencyDefinition() {
		return relatedInstance.getDependencyDefinition();
	}

	public void setDependencyTracker(DependencyTracker dt) {
		this.dependencyTracker = dt;
	}

	public int getIndentation() {
		// Indentation is 0 without a tracker or for an inherited dependency. Otherwise it is one
		// more than the tracked component, e.g. A, then B depending on A, then C depending on B
		// gives 0, 1, 2. Dependency chains must not loop, since each step recurses.
		if (dependencyTracker == null || dependencyTracker.dependency.inherited)
			return 0;

		// recurse up the tree
		return dependencyTracker.trackedComponent.getIndentation() + 1;
	}

	public String getFullyQualifiedName() {
		return relatedInstance.getFullyQualifiedName();
	}

	/**
	 * @param value
	 */
	public abstract void setValue(Object value);

	/**
	 * @return the current state of the object.
	 */
	public abstract Object getValue();

	/**
	 * Updates the list cell components and the value from the model, then
	 * fires a state change.
	 * 
	 * @see net.talvomex.cpe.view.GuiComponent#refreshFromModel()
	 */
	public void refreshFromModel() {
		updateListCellComponents();
		// Widgets exist only after getComponent. The event fires either way.
		if (isInitialized()) {
			setValue(relatedInstance.getValue());
		}
		fireStateChanged();
	}

	protected void updateListCellComponents() {
		// Only a JLabel renderer is refreshed, and renderValue must not return null.
		if (listCellRenderComponent != null
				&& listCellRenderComponent instanceof JLabel) {
			((JLabel) listCellRenderComponent).setText(relatedInstance
					.renderValue().toString());
		}

	}

	/**
	 * Does nothing by default.
	 * 
	 * @see net.talvomex.cpe.view.GuiComponent#dispose()
	 */
	public void dispose() {
	}

	/**
	 * The default way for component to interact with PolicyElement properties
	 * (the geo, alignement, or icons from the schema).
	 * 
	 * @param propertyName
	 *            the name of the property.
	 * @return the property value from the related instance.
	 */
	public String getGuiProperty(String propertyName) {
		return relatedInstance.getGuiProperty(propertyName);
	}

	/**
	 * Returns the label (if any) that will be automatically placed before the
	 * widget. Typically, the label is the first item in the panel at
	 * <code>getComponent()</code> call.
	 * 
	 * @return the label if any, null otherwise.
	 */
	public JLabel getPrimaryLabel() {
		return primaryLabel;
	}

	public void addToPolicyElementController(PolicyElementController peController) {
		peController.add(this);
	}

	public boolean shouldDependentBeEnabled(DependencyDefinition dependeeDefn) {
		// The model value must be non-null. A disabled component never enables its dependents, so
		// disabling spreads down the chain.
		return dependeeDefn.match(relatedInstance.getValue().toString())
				&& isComponentEnabled();
	}

	public void addTrackableComponentListener(TrackableComponentListener listener) {
		// A new listener first receives the current state, so it starts in sync before later
		// events.
		primeTrackableState(listener);
		listeners.add(listener);
	}

	/**
	 * @param listener
	 */
	public void removeTrackableComponentListener(TrackableComponentListener listener) {
		listeners.remove(listener);
	}

	private void primeTrackableState(TrackableComponentListener listener) {
		listener.trackableStateChanged(stateChangedEvent());
	}

	private void fireTrackableStateChanged(TrackableStateChangedEvent event) {
		// Iterates the live set, so listeners must not add or remove listeners from inside the
		// callback.
		for (Iterator it = listeners.iterator(); it.hasNext();) {
			TrackableComponentListener listener = (TrackableComponentListener) it
					.next();
			listener.trackableStateChanged(event);
		}
	}

	protected TrackableStateChangedEvent stateChangedEvent() {
		return new TrackableStateChangedEvent();
	}

	/*
	 * Sets the foreground and background of the list cell edit panel.
	 */
	public void setEditColors(Color foreground, Color background) {
		// Only meaningful for inline-editable components. Otherwise getListCellEditPanel returns
		// null.
		getListCellEditPanel().setForeground(foreground);
		getListCellEditPanel().setBackground(background);
	}

	protected ValidationListener createValidationListener(
			TypeInstance relatedInstance) {
		// Default is focus-driven validation.
		return new ValidationListenerFocusImpl(this, relatedInstance);
	}

	public ValidationListener getValidationListener() {
		return listener;
	}

}
