package net.talvomex.cpe.view;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.OverlayLayout;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;

import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.schema.ResourceLoadingException;

/**
 * Provides navigation functionality through a tab control.
 */
public class TabbedNavigationPanel extends JPanel implements NavigationController {

    private DependencyManager dependencyManager;
    private TabbedPolicyPanelInterface tabbedPanel;
    private JPanel waitPanel;
    private JPanel contentPanel;
    
    /**
     * Constructor for the TabbedNavigationPanel.
     * @param policy the policy to which this component belongs
     * @param resourceManager used to get the tab location
     * @param waitPanel the panel shown while waiting
     */
    public TabbedNavigationPanel(Policy policy, AbstractResourceLoader resourceManager, JPanel waitPanel) {
    	super();
        // OverlayLayout stacks the content and the wait panel in the same area. setWaitPanel and
        // clearWaitPanel keep only one of them visible.
        setLayout(new OverlayLayout(this));
        contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout());
        this.waitPanel = waitPanel;
        // The wait panel starts hidden, so the content shows first.
        this.waitPanel.setVisible(false);
        // The visitor builds the controller tree and the dependency manager that this panel
        // exposes. The tab panel is built from the visitor's tree model.
        GuiBuilderVisitor visitor = new DepthLimitedGuiBuilderVisitor(policy, resourceManager);
        dependencyManager = visitor.getDependencyManager();
        tabbedPanel = createTabbedPolicyPanel(resourceManager, visitor, policy);
        contentPanel.add(tabbedPanel.getComponent(), BorderLayout.CENTER);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        add(contentPanel);
        add(waitPanel);
    }
        
    private TabbedPolicyPanelInterface createTabbedPolicyPanel(AbstractResourceLoader resourceManager, GuiBuilderVisitor visitor, Policy policy) {
        TreeModel treeModel = visitor.getTreeModel();
        PolicyElementControllerTreeNode root = (PolicyElementControllerTreeNode) treeModel.getRoot();
        // A root with child nodes gets a tabbed pane. A childless root is shown without tabs,
        // through its own controller.
        if (treeModel.getChildCount(root) > 0) {
            return new TabbedPolicyPanel(getTabLocation(resourceManager), treeModel, policy);
        } else {
            return new TabblessPolicyPanel(root.getAssociatedPolicyElementController(), treeModel, policy);
        }
    }
    
    /**
     * There is no detail pane for TabbedNavigationPanel, so nothing is done.
     */
    public void setDetailPane(PolicyElementController detailPane) {
    }

    /**
     * There is no group action for TabbedNavigationPanel so it returns null.
     * @return null
     */
    public Action getGroupAction() {
        return null;
    }

    /**
     * There is no clear for TabbedNavigationPanel since there are no selections to make, so no action is performed.
     */
    public void performClear() {
    }

    /**
     * There is no search for TabbedNavigationPanel.
     * @return null
     * @throws IOException
     * @throws ResourceLoadingException
     */
    public String[] performSearch(String searchString) throws IOException, ResourceLoadingException {
        return null;
    }

    /**
     * There is no tree for TabbedNavigationPanel.
     * @return null
     */
    public PolicyTree getTree() {
    	return null;
    }

    /**
     * There is no browser panel for TabbedNavigationPanel.
     * @return null
     */
    public BrowserPanel getBrowserPanel() {
    	return null;
    }

    /**
     * Gets the current relative help URL, which is provided by the selected PolicyElementTabPanel.
     * @return the current relative help URL 
     */
    public String getCurrentRelativeHelpURL() {
    	// Assumes the selected component is a PolicyElementTabPanel. Any other component throws
    	// ClassCastException.
    	return ((PolicyElementTabPanel) tabbedPanel.getSelectedComponent()).getRelativeHelpURL();
    }

    /**
     * Nothing is done for TabbedNavigationPanel.
     */
    public void categorizeTree() {
    }

    /**
     * Nothing is done for TabbedNavigationPanel.
     */
    public void setSearchResults(String[] search) {
    }

    /**
     * Nothing is done for TabbedNavigationPanel.
     */
    public void setTreeCellRenderer(TreeCellRenderer renderer) {
    }

    /**
     * @param string the root tab name
     */
    public void setSelectedNode(String string) {
    	tabbedPanel.setSelectedTab(string);
    }

    /**
     * Sets the selected tab index to zero.
     */
    public void initSelectedNode() {
    	tabbedPanel.setSelectedIndex(0);    	
    }
    
    private int getTabLocation(AbstractResourceLoader loader) {
        return convertTabLocationString(loader.getTabbedNavigationLocation());
    }
    
    /**
     * Converts a tab location string to the Swing integer value.
     * @param str an uppercase string
     * @return the tab location
     */
    
    public static int convertTabLocationString(String str) {
        // Matching is exact and case-sensitive, and any other text gives TOP. For example,
        // "bottom" gives TOP. A null string throws NullPointerException.
        int loc = JTabbedPane.TOP;
        if (str.equals("RIGHT")) {
            loc = JTabbedPane.RIGHT;
        } else if (str.equals("LEFT")) {
            loc = JTabbedPane.LEFT;
        } else if (str.equals("BOTTOM")) {
            loc = JTabbedPane.BOTTOM;
        }
        return loc;
    }
    

    public DependencyManager getDependencyManager() {
        return dependencyManager;
    }

    public void setWaitPanel() {
        // The content is hidden first, so only the wait panel covers the area.
        contentPanel.setVisible(false);
        waitPanel.setVisible(true);
        // Painted at once rather than queued, so the wait panel shows even if the event thread is
        // about to be busy.
        waitPanel.paintImmediately(0, 0, waitPanel.getWidth(), waitPanel.getHeight());
    }

    public void clearWaitPanel() {
        waitPanel.setVisible(false);
        // Reverses setWaitPanel.
        contentPanel.setVisible(true);
    }
    
}
