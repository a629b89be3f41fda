package net.talvomex.cpe.view;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import net.talvomex.cpe.model.ChoicePolicyElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.DependencyDefinition;
import net.talvomex.cpe.typecomponent.DependencyTracker;

/**
 * A GuiComponent representing a controller that displays its inner
 * controllers as tabs, e.g., the ChoicePolicyElement where two of its
 * elements are ListPolicyElements.
 */
public class TabbedPolicyElementController extends JTabbedPane implements GuiComponent {

    private List innerControllers;
	private PolicyElement model;

    /**
     * Constructs the TabbedPolicyElementController.
     * @param controllers a list of controllers to be displayed as tabs
     * @param tabLocation the location of the tabs
     * @param ancestorController the controller whose policy element this component represents
     */
    public TabbedPolicyElementController(List controllers, int tabLocation, PolicyElementController ancestorController) {
        super(tabLocation);
        this.innerControllers = controllers;
        // The ancestor's element is kept, so getPolicyElement describes the whole tab set, not any
        // single tab.
        this.model = ancestorController.getPolicyElement();
        init();
    }    

    /**
     * Each controller becomes one tab, in list order. The state handler is installed after addTab,
     * so the new tab is the last one.
     */
    private void init() {
        for (Iterator it = innerControllers.iterator(); it.hasNext();) {
            PolicyElementController controller = (PolicyElementController) it.next();
            String title = getElementTitle(controller);
            addTab(title, getWrappedComponent(controller));
            installStateHandler(title, controller);
        }
    }
    
    private Component getWrappedComponent(PolicyElementController controller) {
        PolicyElementControllerViewport viewport = new PolicyElementControllerViewport();
        // The tab shows its inner choice controller when that is its only component. Otherwise it
        // shows the controller itself.
        viewport.add(getTabController(controller).getComponent(), PolicyElementControllerViewport.getControllerConstraints(controller));
        return viewport;
    }

    private PolicyElementController getTabController(PolicyElementController controller) {
        ChoicePolicyElementController inner = getChoiceIfOnlyComponent(controller);
        // When a controller holds only a ChoicePolicyElementController, the tab shows that choice
        // directly, without the wrapping controller.
        return inner != null ? (PolicyElementController) inner : controller;
    }

    private ChoicePolicyElementController getChoiceIfOnlyComponent(PolicyElementController controller) {
        ChoicePolicyElementController result = null;
        if (controller.getGuiComponentCount() == 1) {
            GuiComponent component = (GuiComponent) controller.guiComponentIterator().next();
            if (component instanceof ChoicePolicyElementController) {
                result = (ChoicePolicyElementController) component;
            }
        }
        return result;
    }
    
    /**
     * @param controller the controller who&#39;s title is to be displayed
     * @return the title of the controller, defaulting to the title of its last child if that is a ChoicePolicyElement
     */
    public static String getElementTitle(PolicyElementController controller) {
        String title = controller.getPolicyElement().toString();
        // An element with an empty name falls back to the name of its last child. This applies
        // only when that last child is a ChoicePolicyElement; otherwise the title stays empty.
        if (title.length() == 0) {
            for (Iterator it = controller.getPolicyElement().getElements(); it.hasNext();) {
                PolicyElement child = (PolicyElement) it.next();
                // The hasNext check limits this to the last child.
                if ((child instanceof ChoicePolicyElement) && ! it.hasNext()) {
                    title = child.toString(); 
                }
            }
        }
        return title;
    }
    
    private void installStateHandler(String title, PolicyElementController controller) {
        // The tab for this controller was just added, so it is the last tab, even when titles repeat.
        int index = getTabCount() - 1;
        controller.getModel().addStateHandler(new TabbedPaneStateHandler(this, index, controller.getIcon()));
    }
    
    /**
     * {@inheritDoc}
     */
    public JComponent getComponent() {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    public PolicyElement getPolicyElement() {
        return model;
    }

    /**
     * {@inheritDoc}
     */
    public String getDependency() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public DependencyDefinition getDependencyDefinition() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void setDependencyTracker(DependencyTracker dependencyTracker) {
    }

    /**
     * {@inheritDoc}
     */
    public int getIndentation() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public void refreshFromModel() {
    }

    /**
     * {@inheritDoc}
     */
    public int getFill() {
        return GridBagConstraints.VERTICAL;
    }

    /**
     * {@inheritDoc}
     */
    public String getFullyQualifiedName() {
        return "";
    }

    /**
     * {@inheritDoc}
     */
    public void setReadOnly() {
    }

    /**
     * {@inheritDoc}
     */
    public String getGuiProperty(String key) {
        return "";
    }

    /**
     * Controller does not add the controllers for the tabs.
     */
    public void addToPolicyElementController(PolicyElementController controller) {
    	// Adds only this tab pane to the controller. The tab controllers are already placed inside
    	// the tabs.
    	controller.add(this);
    }

    /**
     * No action is taken on dispose.
     */
    public void dispose() {
    }
}
