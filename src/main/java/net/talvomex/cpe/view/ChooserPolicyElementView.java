/*
 * Builds a chooser view from a GridBag controller panel, a status panel and a combo strategy. The
 * two-argument constructor wraps each child controller in an option panel and registers it on this
 * view's controller. init then passes every registered option panel to the strategy in iteration
 * order and calls finishInit. It places the status panel WEST only for mixed models, with the
 * controller panel in the centre. Enabling, read-only mode and add(Component, Object) are
 * forwarded to the strategy.
 */
package net.talvomex.cpe.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.DependencyDefinition;
import net.talvomex.cpe.typecomponent.DependencyTracker;
import net.talvomex.cpe.typecomponent.StatusPanel;

/**
 * Creates a <code>MaxWidthPanel</code> managing its own panel containing:
 * <ol>
 * <li>a <code>StatusPanel</code>, shown only if the selection is mixed.
 * <li>a <code>MaxWidthPanel</code>, named the controller panel, to which 
 * the view of the available choices are added.
 * </ol>
 *
 */
public class ChooserPolicyElementView extends MaxWidthPanel implements GuiComponent {

	protected MaxWidthPanel controllerPanel;
	protected ChoiceViewStrategy strategy;
	private StatusPanel statusPanel;


/* ==========================================================================
 *
 * PolicyElementView IMPLEMENTATION
 *
 * ======================================================================= */

	public ChooserPolicyElementView(PolicyElementController controller) {
		super(controller);
		createControllerPanel();
		createStatusPanel();
		// Must follow createControllerPanel: the combo strategy's constructor immediately adds its
		// panels to controllerPanel.
		initStrategy();
	}

    public ChooserPolicyElementView(PolicyElementController controller, ArrayList childElements) {
		this(controller);
		addChildElements(childElements);
		// The one-argument constructor does not call init, so that view stays empty until init is
		// called.
		init(getController().getModel().isMixed());
    }
    
    private void addChildElements(ArrayList childElements) {
        // Entries that are not PolicyElementController are skipped.
        for (Object object : childElements) {
            if (object instanceof PolicyElementController) {
                add((PolicyElementController) object);
            }
        }
    }

    protected void initStrategy() {
        strategy =new ChooserViewComboStrategy(this);
    }

	protected void createStatusPanel() {
		statusPanel = new StatusPanel(false);		
		statusPanel.setMaximumSize(statusPanel.getPreferredSize());
	}

	protected void createControllerPanel() {
		controllerPanel = new MaxWidthPanel(getController());
        controllerPanel.setLayout(new GridBagLayout());
	}

	public void init(boolean isMixed) {
        // Option panels are placed in the controller panel before that panel is added to this
        // view.
        initOptionPanels();
        setLayout(new BorderLayout(5,5));
        if (isMixed) {
        	// super.add is needed because this class's add(Component, Object) forwards to the
        	// strategy instead of adding to this panel.
        	super.add(statusPanel, BorderLayout.WEST);
    	}
        super.add(controllerPanel, BorderLayout.CENTER);
    }
    
	public void add(PolicyElementController peController) {
		// The new option panel is only registered on the controller here; it reaches the screen
		// when init walks the controller's components.
		ChoiceOptionPanel optionPanel = strategy.createChoiceOptionPanel(peController, getController().getModel());
		getController().add(optionPanel);
    }

/* ==========================================================================
 *
 * ADD COMPONENTS TO VIEW
 *
 * ======================================================================= */

	private void initOptionPanels() {
		Iterator iter = getController().guiComponentIterator();
		while (iter.hasNext()) {
			GuiComponent guiComponent = (GuiComponent) iter.next();
			// Other GUI components registered on the controller are not given to the strategy.
			if (guiComponent instanceof ChoiceOptionPanel) {
				ChoiceOptionPanel optionPanel = (ChoiceOptionPanel) guiComponent;
				strategy.addOptionPanelToView(optionPanel);
			}
		}
		// Called after the loop so the strategy finishes with every option present.
		strategy.finishInit();
	}
	
	/**
	 * Add a <code>Component</code> to the view with associated constraints.
	 * <p>
	 * Delegates to the strategy <code>ChoiceViewStrategy</code>, enabling 
	 * special case behaviour to be isolated in the strategy.
	 */
	public void add(Component component, Object constraints) {
		// Because of this override, any add with constraints on this view goes to the strategy,
		// which may ignore it.
		strategy.addToView(component, constraints);
	}


/* ==========================================================================
 * 
 * SETTERS AND GETTERS
 *
 * ======================================================================= */

	public StatusPanel getStatusPanel() {
		return statusPanel;
	}

	public MaxWidthPanel getControllerPanel() {
		return controllerPanel;
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		// The outer panel and the strategy's own widgets are enabled or disabled together.
		strategy.setEnabled(b);
	}
	
	public void setReadOnly() {
		strategy.setReadOnly();
	}
    
/* ==========================================================================
 *
 * INTERFACE: GuiComponent
 *
 * ======================================================================= */
    
    public JComponent getComponent() {
        // Callers receive the inner controller panel, not this outer panel.
        return getControllerPanel();
    }

    public PolicyElement getPolicyElement() {
        return getController().getModel();
    }

    public String getDependency() {
        // This view carries no dependency, so both dependency getters return null.
        return null;
    }

    public DependencyDefinition getDependencyDefinition() {
        return null;
    }

    public void setDependencyTracker(DependencyTracker d) {
 	}

    public String getFullyQualifiedName() {
        return "";
    }

	public String getGuiProperty(String key) {
		return "";
	}

	public void addToPolicyElementController(PolicyElementController controller) {
		// Registers this view itself as a GUI component of the given controller.
		controller.add(this);
	}

	public void refreshFromModel() { }

	public int getIndentation() {
		return 0;
	}

}
