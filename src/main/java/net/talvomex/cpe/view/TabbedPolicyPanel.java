package net.talvomex.cpe.view;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.Policy;

/**
 * Displays the navigation part of the user interface for a policy, where
 * each tab represents a tree branch. Please note the TabbedPolicyPanel
 * is never the same type as the PolicyTree   
 */

public class TabbedPolicyPanel extends JTabbedPane implements TabbedPolicyPanelInterface {
	
    /**
     * Constructs a TabbedPolicyPanel, which has no TabbedPolicyPanel ancestors, unlike
     * the PolicyTree class.
     * @param tabLocation the top, bottom, left, right location of the tab positions
     * @param model the TreeModel used to generate this component
     * @param policy the policy to which this component belongs
     */
    public TabbedPolicyPanel(int tabLocation, TreeModel model, Policy policy) {
        super(tabLocation);
        setName("TabbedPolicyPanel");
        init(model, policy);
    }

    private void init(TreeModel model, Policy policy) {
        PolicyElementControllerTreeNode root =  (PolicyElementControllerTreeNode) model.getRoot();
        // The root gets the first tab, then each direct child of the root gets one, in model
        // order. A node without visible components gets no tab.
        addTab(root, policy);
        for (int i = 0; i < model.getChildCount(root); i++) {
            addTab((PolicyElementControllerTreeNode) model.getChild(root, i), policy);
        }
    }   
        
    private void addTab(PolicyElementControllerTreeNode node, Policy policy) {
        final PolicyElementController peController = node.getAssociatedPolicyElementController();
        if (!peController.hasVisibleComponents()) {
            return; // If no visible components or children, don't create a 
                    // tab (as with root when contains only a ChoicePE list)
        }
        // A list element that shows its child controllers gets no tab of its own. Its children are
        // added as tabs of this pane, recursively.
        if (peController.showChildControllers() && (peController.getModel() instanceof ListPolicyElement)) {
        	int tabCount = ((TreeNode) node).getChildCount();
        	for (int i = 0; i < tabCount; i++) {
                addTab((PolicyElementControllerTreeNode) ((TreeNode) node).getChildAt(i), policy);
        	}
        } else {
        	// Tabs are appended at the end, so the count taken before addTab is the new tab's
        	// index.
        	int index = getTabCount();
            JScrollPane tabContents = new PolicyElementTabPanel(peController);
            tabContents.getVerticalScrollBar().setUnitIncrement(SwingUtils.FASTER_SCROLLBAR_INCREMENT);
            addTab(peController.toString(), tabContents);
            setupStateHandler(node, index, policy);
        }
    }
    
    private void setupStateHandler(PolicyElementControllerTreeNode node, int index, Policy policy) {
            node.getAssociatedPolicyElementController().getModel().addStateHandler(new TabbedPaneStateHandler(this, index, node.getAssociatedPolicyElementController().getIcon()));
    }

	/**
	 * Sets the selected tab to be the one with the specified name.
	 * @param root the name of the tab & full name of the root PolicyElementController
	 */
	public void setSelectedTab(String root) {
		for (int i = 0; i < getTabCount(); i++) {
			// Every tab must be a PolicyElementTabPanel. When no tab matches, the selection stays
			// as it is.
			if (((PolicyElementTabPanel) getComponentAt(i)).getFullyQualifiedName().equals(root)) {
				setSelectedIndex(i); 
				return;
			}
		}
	}
	
	/**
     * {@inheritDoc}
     */
	public Component getComponent() {
		return this;
	}
    
    /**
     * Sets the icon for the tabbed pane.
     * @param index index to set the icon in the tabbed pane
     * @param icon the icon to be set for this tabbed pane
     */
	public void setIconAt(int index, Icon icon) {
	    super.setIconAt(index, icon);
	}
}
