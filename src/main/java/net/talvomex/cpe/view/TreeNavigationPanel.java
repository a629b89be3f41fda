package net.talvomex.cpe.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;

import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.PolicyAttributeChangedListener;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.schema.ResourceLoadingException;

/** Shows the policy tree beside the detail pane and the help browser */
public class TreeNavigationPanel extends JPanel implements NavigationController
{
   /** The maximum fraction of the policy content pane that the detail pane
    *  takes up if the detail pane is larger than that. */
   private static final double MAX_DETAILS_PANE_HEIGHT_AS_PERCENTAGE = 0.60;

   private final Policy policy;

   /** Splits the details panel and the help browser */
   private JSplitPane policyContentSplitPane;

   /** Contains the details panel */
   private JScrollPane policyContentScrollPane;

   /** The viewport into which all the policy element controllers get displayed */
   private PolicyElementControllerViewport viewport;

   /** Contains the filtered and unfiltered trees */
   private TreePanel treePanel;

   /** The panel used to show the html browser */
   private BrowserPanel browserPanel;

   /** for routing tree events (selection, model changes) to TreeNavigationPanel */
   private TreeSelectionController treeController;

   /** The policy's wait panel */
   private JPanel waitPanel;

   /** The divider location of the policy content splitpane before it's set to the
    *  policy's wait panel. This location is restored when the wait panel is cleared. */
   private int cachedDividerLocation;

   /** The name assigned to the scroll pane contained in the details panel */
   public static final String DETAILS_PANEL_CONTAINER_NAME = "detailsPanel";

   public TreeNavigationPanel( final Policy policy, AbstractResourceLoader loader, 
                               final JPanel waitPanel )
   {
      this.policy = policy;
      this.waitPanel = waitPanel;

      setLayout( new BorderLayout() );
      add( createPolicyPanel( loader ), BorderLayout.CENTER );

      // Built after createPolicyPanel because it needs treePanel and browserPanel, and its
      // constructor calls setDetailPane on this panel, which needs the viewport. browserPanel is
      // null here when the browser is hidden.
      treeController = new TreeSelectionController( this, treePanel, browserPanel );
      addPolicyNameChangeListener();
   }

   private JSplitPane createPolicyPanel( AbstractResourceLoader loader )
   {
      treePanel = new TreePanel( policy, loader );
      final JSplitPane splitPane = new JSplitPane(
         JSplitPane.HORIZONTAL_SPLIT,
         true,
         treePanel,
         createPolicyContentPanel( loader ) );
      // Proportional location: the tree gets 30% of the split pane's width, applied once it has
      // a size.
      splitPane.addComponentListener( new ComponentAdapter()
      {
         public void componentResized( ComponentEvent e )
         {
            if ( splitPane.getWidth() > 0 )
            {
               splitPane.setDividerLocation( 0.30 );
               splitPane.removeComponentListener( this );
            }
         }
      } );
      return splitPane;
   }

   private JComponent createPolicyContentPanel( AbstractResourceLoader loader )
   {
      policyContentScrollPane = new JScrollPane();
      policyContentScrollPane.setName( DETAILS_PANEL_CONTAINER_NAME );
      policyContentScrollPane.getVerticalScrollBar().setUnitIncrement(SwingUtils.FASTER_SCROLLBAR_INCREMENT);

      // all policy element controllers are displayed in this single viewport
      viewport = new PolicyElementControllerViewport();
      policyContentScrollPane.setViewportView( viewport );

      // With the browser hidden, browserPanel and policyContentSplitPane stay null, so every later
      // use of them checks for null first.
      if ( policy.getBrowserFactory().shouldHideBrowser() )
      {
         return policyContentScrollPane;
      }

      // create a split pane between the details panel and branch descriptions
      browserPanel =
         policy.getBrowserFactory().createBrowser(
            loader, policy.getHelp().getHtmlHelpUrl( "default" ) );
      policyContentSplitPane =
         new JSplitPane( JSplitPane.VERTICAL_SPLIT, true, policyContentScrollPane, 
                         browserPanel );
      // A negative location makes the split pane size the divider from its components' preferred
      // sizes.
      policyContentSplitPane.setDividerLocation( -1 );

      return policyContentSplitPane;
   }

   /**
    * A null controller clears the detail pane and collapses its half of the split to 0.
    */
   public void setDetailPane( PolicyElementController controller )
   {
      // quit if the details panel has yet to be created
      if ( policyContentScrollPane == null )
         return;

      JComponent component = null;
      if ( controller != null )
         component = controller.getComponent();

      viewport.setView( controller );
      updatePolicyContentDividerLocation( component );
   }

   /** Sets the policy content's wait panel and shows it */
   public void setWaitPanel()
   {
      viewport.setWaitPanel( waitPanel );

      // cache the divider location if the policy content splitpane has been created
      if ( policyContentSplitPane != null )
         cachedDividerLocation = policyContentSplitPane.getDividerLocation();

      // make sure the wait panel's preferred size is being respected
      Dimension waitPanelSize = waitPanel.getPreferredSize();

      // update the divider location if the wait panel doesn't fit above it
      if ( policyContentSplitPane == null ||
           cachedDividerLocation < getDividerLocation( waitPanelSize ) )
      {
         // The divider only moves down here, never up. Example: wait panel preferred height 120
         // and divider size 8 give 128. With a cached location of 200 the divider stays put; with
         // 90 it moves.
         updatePolicyContentDividerLocation( waitPanel );
      }

      // force the wait panel to display immediately
      validate();
      // Paints synchronously so the wait panel shows before this method returns, not on a later
      // queued repaint.
      paintImmediately( 0, 0, getWidth(), getHeight() );
   }

   /** Restores the detail pane's divider location when the wait panel is hidden */
   public void clearWaitPanel()
   {
      // This resets the detail pane and also moves the divider. The cached location is applied
      // afterwards so it wins. With no split pane the cached value is 0 and is ignored.
      initSelectedNode();

      // restore divider location before the wait panel was summoned
      setDividerLocation( cachedDividerLocation );
   }

   /** Sets the divider location of the policy content splitpane based on
    *  the component which will be placed within it. The divider will be set
    *  to show the entire component if possible, or the 60% mark if the
    *  component exceeds the given limit within the view pane
    *  @param component the component which will be placed above the 
    *                   help browser
    */
   private void updatePolicyContentDividerLocation( JComponent component )
   {
      // just repaint if policies are not split
      if ( policyContentSplitPane == null )
      {
         policyContentScrollPane.validate();
         policyContentScrollPane.repaint();
         return;
      }

      // hide the top section of the policy content split pane if it is empty
      if ( component == null || component.getComponentCount() <= 0 )
      {
         // A container with no children counts as empty, even if its preferred size is not zero.
         setDividerLocation( 0 );
         return;
      }

      // update the divider location
      Dimension detailPanePreferredSize = component.getPreferredSize();

      // see if the detail pane is big enough that it needs to be resizable 
      if ( detailPanePreferredSize.height > 
           MAX_DETAILS_PANE_HEIGHT_AS_PERCENTAGE * policyContentSplitPane.getHeight() )
      {
         // The double overload is proportional to the split pane's current height.
         policyContentSplitPane.setDividerLocation( MAX_DETAILS_PANE_HEIGHT_AS_PERCENTAGE );
      }

      // show the entire detail pane if it fits on the screen
      else
         setDividerLocation( getDividerLocation(detailPanePreferredSize) );
   }

   /** Calculates the pixel required to display all of a component
    *  @param componentPreferredSize the preferred size of the component
    *  @return the pixel location in pixels of the desired component location 
    */
   private int getDividerLocation( Dimension componentPreferredSize )
   {
      // divider location needs to include the size of the divider itself
      return (int)componentPreferredSize.getHeight() +
             policyContentSplitPane.getDividerSize();
   }

   /** Sets the divider for the policy content pane
    *  @param pixelLocation the pixel location of the divider
    */
   private void setDividerLocation( int pixelLocation )
   {
      // just return if the policy content splitpane has not been created
      if ( policyContentSplitPane == null )
         return;

      // update the divider location
      policyContentSplitPane.setDividerLocation( pixelLocation );
   }

   /** @return the action that performs policy element tree grouping */
   public Action getGroupAction() { return treePanel.getGroupAction(); }

   private void addPolicyNameChangeListener()
   {
      policy.addPolicyAttributeChangedListener(
         new PolicyAttributeChangedListener()
         {
            public void policyAttributeChanged( Policy p )
            {
               // A policy attribute change repaints and re-measures only the root node, so its
               // label updates.
               repaintRootNode();
            }
         } );
   }

   private void repaintRootNode()
   {
      // Assumes the unfiltered tree's model is a DefaultTreeModel; any other model fails the cast.
      DefaultTreeModel treeModel = (DefaultTreeModel)treePanel.getTree().getModel();
      treeModel.nodeChanged( (TreeNode)treeModel.getRoot() );
   }

   /** Clears the search on the search tab */
   public void performClear() { treePanel.performClear(); }

   /** Searches the policy's schema index
    *  @param searchText the expression to search for
    *  @return an array of node ids of the components that match the given search
    *          expression
    *  @throws IOException if the schema index could not be read
    *  @throws ResourceLoadingException if the schema index could not be loaded
    */
   public String[] performSearch( final String searchText ) 
      throws IOException, ResourceLoadingException 
   { 
      return treePanel.performSearch( searchText ); 
   }

   /** @return the tree component that contains all the 
    *          policy element controller tree nodes */
   public PolicyTree getTree() { return treePanel.getTree(); }

   /** @return the browser panel that hosts the browser */
   public BrowserPanel getBrowserPanel() { return browserPanel; }

   /** @return the relative url of the help page currently being viewed */
   public String getCurrentRelativeHelpURL()
   {
      return treeController.getCurrentRelativeHelpURL(); 
   }

   /** Rebuilds both trees from the latest categories */
   public void categorizeTree() { treePanel.categorizeTree(); }

   /** Sets the ids of nav tree elements which match the current search 
    *  @param pcHits an array containing the component ids of matched elements
    */
   public void setSearchResults( String[] pcHits )
   {
      treePanel.setSearchResults( pcHits );
   }

   public DependencyManager getDependencyManager()
   {
      // Assumes the unfiltered tree's root is a DefaultMutableTreeNode holding a
      // PolicyElementController.
      PolicyElementController rootPolicyElementController = 
         (PolicyElementController)((DefaultMutableTreeNode)treePanel.getTree().getModel().getRoot()).
                 getUserObject();
      return rootPolicyElementController.getDependencyManager();
   }
   
   /** Sets the tree cell renderer for the unfiltered tree
    *  @param renderer the renderer to use when painting nodes in the tree
    */
   public void setTreeCellRenderer( final TreeCellRenderer renderer )
   {
      treePanel.setTreeCellRenderer( renderer );
   }
   
   /** Sets the selected tree node
    *  @param nodeName the node name
    */
   public void setSelectedNode( final String nodeName )
   {
      treePanel.setSelectedNode( nodeName );
   }

   /** Sets the detail pane for the selected tab. This can be the filtered
    *  tab or the unfiltered tab.
    */
   public void initSelectedNode()
   {
      treeController.setDetailPaneForSelectedTab();
   }
}
