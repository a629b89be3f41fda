package net.talvomex.cpe.view;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import net.talvomex.cpe.Help;

/** Routes actions between the Policy TreeNavigationPanel's tree
    and the Policy TreeNavigationPanel's browser panel. */
public class TreeSelectionController implements TreeSelectionListener,
                                                PropertyChangeListener, 
                                                ChangeListener
{
   /** The view to process events with */
   private NavigationController navigationPanel;

   /** The panel holding the filtered and unfiltered trees */
   private TreePanel treePanel;

   /** The pane for viewing html documentation. Null if the browser is hidden. */
   private BrowserPanel browserPanel;

   /** The policy's help file resources, used for obtaining help urls */
   private Help help;

   /** Caches the relative help url of the most recently selected policy component */
   private String currentRelativeHelpUrl;

   public TreeSelectionController( NavigationController navigationPanel, 
                                   TreePanel treePanel,
                                   BrowserPanel browserPanel )
   {
      this.navigationPanel = navigationPanel;
      this.treePanel = treePanel;
      this.browserPanel = browserPanel;
      // Listeners are attached before the initial selection below, so setSelectionRow(0) also
      // reaches valueChanged.
      this.treePanel.hookupTreeSelectionControllerListeners( this );
      // Must be set before the initial selection below, because the selection event it fires reads help.
      help = this.treePanel.getPolicy().getHelp();

      // With a default help page the panes start cleared. Without one, the first row is selected
      // so the detail pane is not empty.
      if ( doesDefaultHelpExist() )
         resetDetailAndBrowserPane();
      else
      {
         // make sure the detail view gets filled if no help is provided
         this.treePanel.getSelectedTree().setSelectionRow( 0 );
         setDetailPaneForSelectedTab();
      }
   }

   public void valueChanged( TreeSelectionEvent e ) 
   {
      // if a node was selected, update detail and browser pane
      if ( e.isAddedPath() )
         setDetailAndBrowserPane( e.getPath() );

      // clear detail and browser pane if selection is removed
      else // !isAddedPath
         resetDetailAndBrowserPane();
   }

   /** Shows the default help page if the tree model was changed */
   public void propertyChange( PropertyChangeEvent e ) 
   {
      if ( e.getPropertyName().equals( "model" ) )
         resetBrowserPane();
   }

   public void stateChanged( ChangeEvent e ) { setDetailPaneForSelectedTab(); }

   /** @return true if default help file exists; false if not */
   private boolean doesDefaultHelpExist()
   {
      return help.getHtmlHelpUrl( "default" ) != null;
   }

   /** Refreshes the detail pane based on the currently selected tab */
   public void setDetailPaneForSelectedTab()
   {
      TreePath currentSelection = treePanel.getSelectedTree().getSelectionPath();
      // No selection in the current tab clears both panes.
      if ( currentSelection == null ) resetDetailAndBrowserPane();
      else setDetailAndBrowserPane( currentSelection );
   }

   /** Sets the associated component for the provided treepath as the detail pane and
     * sets the associated url as the help pane, or clears the detail pane and sets 
     * the default url as the help pane if no associated component exists */
   private void setDetailAndBrowserPane( TreePath treePath )
   {
      Object treeNode = treePath.getLastPathComponent();
      // A node may be a PolicyElementControllerTreeNode, a ResourceKeyedTreeNode, both or neither.
      // The detail and help panes are handled independently.
      if ( treeNode instanceof PolicyElementControllerTreeNode )
      {
         PolicyElementController pec = 
            ((PolicyElementControllerTreeNode)treeNode).getAssociatedPolicyElementController();
         navigationPanel.setDetailPane( pec );
      }
      else // !PolicyElementControllerTreeNode
         resetDetailPane();

      if ( treeNode instanceof ResourceKeyedTreeNode )
      {
         ResourceKeyedTreeNode resourceKeyedTreeNode = (ResourceKeyedTreeNode)treeNode;
         currentRelativeHelpUrl = help.getHtmlHelpUrl( resourceKeyedTreeNode.getResourceKey() );
         // With the browser hidden, the URL is still recorded for getCurrentRelativeHelpURL.
         if ( browserPanel != null )
            browserPanel.openRelativeUrl( currentRelativeHelpUrl );
      }
      else // !ResourceKeyedTreeNode
      {
         currentRelativeHelpUrl = null;
         resetBrowserPane();
      }
   }

   /** Clears the detail pane and sets the default url as the help pane */
   private void resetDetailAndBrowserPane()
   {
      resetDetailPane();
      resetBrowserPane();
   }

   /** Sets the default url as the help pane */
   private void resetBrowserPane()
   { 
      // Tracked even when no browser is shown.
      currentRelativeHelpUrl = help.getHtmlHelpUrl( "default" );
      if ( browserPanel != null )
         browserPanel.openRelativeUrl( currentRelativeHelpUrl );
   }

   /** Clears the detail pane */
   private void resetDetailPane()
   {
      navigationPanel.setDetailPane( null );
   }

   /** @return the relative url of the help page currently being viewed */
   public String getCurrentRelativeHelpURL()
   {
      return currentRelativeHelpUrl; 
   }
}
