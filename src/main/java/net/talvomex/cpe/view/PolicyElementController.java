/*
 * Controls the Swing panel for one policy element. Child GuiComponents are collected through add,
 * and the panel is built lazily the first time getComponent runs lastChanceInit. The build runs
 * the setup strategy on the content panel and lays the children out with a PepConstraintsAdjustor.
 * Children are placed directly, or titled children are grouped under a chooser or tab controller
 * when the element's complex type asks for one. Enabled and read-only state are applied last, and
 * children added after the build are not laid out. Title, icon, names, dependency and GUI
 * properties come from the model, while refresh, read-only and dispose calls pass down to the
 * children.
 */
package net.talvomex.cpe.view;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.Icon;
import javax.swing.JComponent;

import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.DependencyDefinition;
import net.talvomex.cpe.typecomponent.DependencyTracker;

public class PolicyElementController implements GuiComponent, IndexedUserObject {
	protected PolicyElement model;
	private PolicyElementControllerViewSetupStrategy guiSetupStrategy;
	protected MaxWidthPanel panel;
	private boolean initialized;
	/**
	 * Children are kept in the order they were added. This order is the layout order, and the nav
	 * pane may track the first entry.
	 */
	private LinkedList guiComponents = new LinkedList();
	private DependencyTracker dependencyTracker;
	private LinkManager linkManager;
	private DependencyManager dependencyManager;

	/**
	 * Creates a policy element controller using as a root, the root <code>PolicyElement</code> wrapped by the passed
	 * in <code>Policy</code>.
	 * @param rootPolicy Policy representing the model being displayed.  Must contain a root <code>PolicyElement</
	 * 		  code>
	 * @param manager
	 * @param dependencyManager
	 */
	public PolicyElementController(Policy rootPolicy, LinkManager manager, DependencyManager dependencyManager) {
		// Delegates to the element constructor, so the policy must already hold a root element.
		this(rootPolicy.getRootPolicyElement(), manager, dependencyManager);
	}

	/**
	 * Creates a policy element controller.
	 * @param newModel not null
	 * @param manager 
	 */
	public PolicyElementController(PolicyElement newModel, LinkManager manager, DependencyManager dependencyManager) {
		super();
		model = newModel;
		guiSetupStrategy = PolicyElementControllerViewSetupStrategy.createStrategy(model);
		linkManager = manager;
		this.dependencyManager = dependencyManager;
		// Registers this controller with the link manager; dispose removes it again.
		linkManager.addLinkTarget(this);
	}

	/**
	 * @return StateTracker
	 */
	public StateTracker getStateTracker() {
		return model.getStateTracker();
	}

	/**
	 * @see net.talvomex.gui.TreePanelComponent#getComponent()
	 */
	public JComponent getComponent() {
		lastChanceInit();
		return panel;
	}

	public void add(PolicyElementController child) {
		add((GuiComponent)child);

	}

	public void add(GuiComponent component) {
		guiComponents.add(component);
	}

	public void addGuiSetupStrategy(PolicyElementControllerViewSetupStrategy next) {
		// Wraps the current strategy together with the new one, so strategies stack in the order
		// they are added. Only strategies added before the first getComponent take part in setup.
		guiSetupStrategy = PolicyElementControllerViewSetupStrategy.createCompoundStrategy(guiSetupStrategy, next);
	}
	public final void lastChanceInit() {
		// The flag is set before doInitialize, so a getComponent call made during setup returns
		// the panel instead of building it a second time.
		if (!initialized) {
			initialized = true;
			doInitialize();
		}
	}

	private void doInitialize() {
		// The setup strategy runs first, then the children are laid out, then enabled state is
		// applied, and read-only comes last because it depends on the children existing.
		guiSetupStrategy.setup(getContentPanel(), model);
		internalLastChanceInit();
		internalSetEnabled(isEnabled());
		internalSetReadOnly();
	}

	protected void internalLastChanceInit() {
		PepConstraintsAdjustor constraintsAdjustor = new PepConstraintsAdjustor(); 
		AlignedLabelFactory.pushLabelGroup();
		ArrayList children = new ArrayList();
		// A chooser takes precedence over tabs when the complex type defines both.
		if (model instanceof CompositePolicyElement && ((CompositePolicyElement)model).getComplexTypeElement().getChildElementChooserName() != null) {
			addChildElementsUnderChooser(children);
		} else if (model instanceof CompositePolicyElement && ((CompositePolicyElement)model).getComplexTypeElement().renderChildrenAsTabs()) {
			addChildElementsAsTabs(children);
		} else {
			children.addAll(guiComponents);
		}  
		for (int i = 0; i < children.size(); i++) {
			boolean isLastComponent = i == children.size() - 1;
			GuiComponent component = (GuiComponent)children.get(i);
			// Passing the next component lets the adjustor keep this one on a row it shares with a
			// following SAMEROW component.
			constraintsAdjustor.adjustConstraints(component, isLastComponent ? null : (GuiComponent)children.get(i+1), isLastComponent);
			if (component instanceof PolicyElementController)
				((PolicyElementController)component).addGuiSetupStrategy(PolicyElementControllerViewSetupStrategy.createContainedCompositeStrategy());
			// For a child controller, getComponent builds that child's panel at this point, so the
			// tree of panels is built depth first.
			getContentPanel().add(component.getComponent(), constraintsAdjustor.getConstraints());
		}
		AlignedLabelFactory.popLabelGroup();
	}
	private void addChildElementsAsTabs(ArrayList children) {
		ArrayList tabbedChilren = new ArrayList();
		for (int i = 0; i < guiComponents.size(); i++) {
			GuiComponent guiComponent = (GuiComponent)guiComponents.get(i);
			// Only controllers with a non-empty title become tabs; everything else is laid out
			// normally ahead of the tab controller. Untitled A with titled B and C gives A, then
			// one tab controller holding B and C.
			if (guiComponent instanceof PolicyElementController &&
				TabbedPolicyElementController.getElementTitle((PolicyElementController)guiComponent).length() > 0)
				tabbedChilren.add(guiComponent);
			else
				children.add(guiComponent);
		}
		if (tabbedChilren.size() > 0) {
			String locationDescription = ((CompositePolicyElement)model).getComplexTypeElement().getChildElementTabLocation();
			children.add(new TabbedPolicyElementController(tabbedChilren, TabbedNavigationPanel.convertTabLocationString(locationDescription), this));
		}
	}
	/**
	 * @param children
	 */
	private void addChildElementsUnderChooser(ArrayList children) {
		ArrayList tabbedChilren = new ArrayList();
		for (int i = 0; i < guiComponents.size(); i++) {
			GuiComponent guiComponent = (GuiComponent)guiComponents.get(i);
			if (guiComponent instanceof PolicyElementController &&
				TabbedPolicyElementController.getElementTitle((PolicyElementController)guiComponent).length() > 0)
				tabbedChilren.add(guiComponent);
			else
				children.add(guiComponent);
		}
		if (tabbedChilren.size() > 0) {
			// The titled controllers go under one chooser view, placed after the untitled
			// components.
			children.add(new ChooserPolicyElementView(this, tabbedChilren));
		}
	}


	public Iterator guiComponentIterator() {
		return guiComponents.iterator();
	}

	public int getGuiComponentCount() {
		return guiComponents.size();
	}

	public boolean hasVisibleComponents() {
		// True whenever any child was added, whatever that child shows.
		return guiComponentIterator().hasNext();
	}

	/**
	 * @return true if Composite contained in a Simple
	 * Simples can choose whether or not to show containers
	 * Composites must return false
	 */
	public boolean showChildControllers() {
		return false;
	}
	/**
	 * @return true is accepts children without views
	 * such a those potentially contained in a PepList
	 */
	public boolean acceptsNonVisibleChildren() {
		return false;
	}

	protected MaxWidthPanel getContentPanel() {
		// Created on first use, so the panel exists before and during initialization.
		if (panel == null)
			panel = new MaxWidthPanel(this);
		return panel;
	}

	/**
     * @see net.talvomex.cpe.view.IndexedUserObject#getTitle()
	 * @see net.talvomex.gui.NavTreeComponent#getTitle()
	 */
	public String getTitle() {
		return model.toString();		
	}
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
	    return getTitle();
	}

	/**
	 * @see net.talvomex.cpe.view.IndexedUserObject#getIcon()
	 * @see net.talvomex.gui.NavTreeComponent#getIcon()
	 */
	public Icon getIcon() {
		return model.getIcon();
	}

	public PolicyElement getPolicyElement() {
		return model;
	}

	public PolicyElement getModel() {
		return model;
	}

	public DependencyDefinition getDependencyDefinition() {
		return model.getDependencyDefinition();
	}

	public String getDependency() {
		return model.getDependency();
	}

	public void setDependencyTracker(DependencyTracker tracker) {
		dependencyTracker = tracker;
	}

	public int getIndentation() {
		// Returns 0 when there is no tracker or the dependency is inherited; otherwise returns one
		// more than the tracked component's level, so depending on a level-1 component gives 2.
		if (dependencyTracker == null || dependencyTracker.dependency.inherited)
			return 0;
		else
			return dependencyTracker.trackedComponent.getIndentation() + 1;
	}

	/**
	 * @return a string that uniquely identifies this component
	 * 		the string is composed of the full stack of parent component names
	 * 		with the unique id appended for this component
	 */
	public String getFullyQualifiedName() {
		return model.getFullyQualifiedName();
	}

	/**
	 * @return a string composed of the full stack of parent component names
	 * 		without the unique id of this component
	 */
	public String getFullyQualifiedNameWithoutUniqueId() {
		return model.getFullyQualifiedNameWithoutUniqueId();
	}

	public TriStateTrackableComponent getTrackableComponentForNavPane() {
		return getFirstElementAsTrackableComponent(guiComponentIterator());
	}

	/**
	 * @return the first child if it is the only independent trackable component, otherwise null
	 */
	public static TriStateTrackableComponent getFirstElementAsTrackableComponent(Iterator children) {
		TriStateTrackableComponent trackable = null;
		int count = 0;
		// Every child is counted, not only trackable ones. A trackable child is returned only if
		// it is first and no later child is an independent trackable. A label followed by a
		// checkbox gives null, because the checkbox is counted second.
		while (children.hasNext()) {
			count++;
			GuiComponent guiComponent = (GuiComponent)children.next();
			if (guiComponent instanceof TriStateTrackableComponent &&
				(guiComponent.getDependencyDefinition() == null || guiComponent.getDependencyDefinition().getDependency() == null)) {
				if (count == 1)
					trackable = (TriStateTrackableComponent)guiComponent;
				else
					return null;
			}
		}
		return trackable;
	}


	public String getIndexId() {
		return model.getName();
	}


	public int getFill() {
		// Returns BOTH if any descendant, at any depth through nested controllers, fills both
		// ways; otherwise returns the panel's own fill.
		if (childComponentsRequireFillBoth())
			return BOTH;
		return getContentPanel().getFill();
	}


	private boolean childComponentsRequireFillBoth() {
		for (Iterator i = guiComponentIterator(); i.hasNext();) {
			GuiComponent component = (GuiComponent)i.next();
			if (component.getFill() == BOTH)  return true;
			if (component instanceof PolicyElementController && ((PolicyElementController)component).childComponentsRequireFillBoth())
				return true; 
		}
		return false;
	}


	public boolean isEnabled() {
		return getModel().isEnabled();
	}


	public final void setEnabled(boolean enabled) {
		getModel().setEnabled(enabled);
		// Before initialization only the model changes; doInitialize later applies isEnabled() to
		// the panel.
		if (initialized)
			internalSetEnabled(enabled);
	}

	protected void internalSetEnabled(boolean enabled) {
		getContentPanel().setEnabled(enabled);
	}

	protected void internalSetReadOnly() {
		// Child components may not be fully constructed yet, which can cause a NullPointerException.
		try {
			if (getPolicyElement().isReadOnly())
				this.setReadOnly();
		} catch (NullPointerException ne) {
			// ignored
		}
	}

	/**
	 * Sets all child components to read only.
	 * @see net.talvomex.cpe.view.GuiComponent#setReadOnly()
	 */
	public void setReadOnly() {
		// Every child is tried even after one fails, and only the first failure is rethrown.
		RuntimeException failure = null;
		for (Iterator componentIterator = guiComponents.iterator(); componentIterator.hasNext();) {
			Object childComponent = componentIterator.next();
			if (childComponent instanceof GuiComponent) {
				try {
					((GuiComponent) childComponent).setReadOnly();
				} catch (RuntimeException e) {
					if (failure == null)
						failure = e;
				}
			}
		}
		if (failure != null)
			throw failure;

	}
	/**
	 * @see net.talvomex.cpe.view.GuiComponent#refreshFromModel()
	 */
	public void refreshFromModel() {
		for (Iterator components = guiComponents.iterator(); components.hasNext();)
			((GuiComponent) components.next()).refreshFromModel();
	}

	public String getGuiProperty(String guiProperty) {
		return model.getGuiProperty(guiProperty);
	}

	/**
	 * @see net.talvomex.cpe.view.GuiComponent#addToPolicyElementController(net.talvomex.cpe.view.PolicyElementController)
	 */
	public void addToPolicyElementController(PolicyElementController controller) {
		controller.add(this);
	}

	public void dispose() {
		// Children are disposed first, then this controller unregisters and disposes its panel if
		// one was ever built.
		for (Iterator i = guiComponents.iterator(); i.hasNext();)
			((GuiComponent)i.next()).dispose();
		linkManager.removeLinkTarget(this);
		if (panel != null)
			panel.dispose();
	}

	/**
	 * @return Returns the dependencyManager.
	 */
	public DependencyManager getDependencyManager() {
		return dependencyManager;
	}
}
