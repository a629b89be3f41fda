package net.talvomex.cpe.view;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreeCellRenderer;

import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.schema.ResourceLoadingException;

/** Contains the navigation tree for a policy element controller tree. The tree
  * is contained within a scrollpane and a tab pane, if a search index exists. */
public class TreePanel extends JPanel implements ChangeListener
{
   public static final String FILTERED_NAV_TREE_NAME = "FilteredNavTree";
   public static final String UNFILTERED_NAV_TREE_NAME = "UnfilteredNavTree";

   /** Contains the filtered and unfiltered tabs */
   public static final String TABBED_PANE_NAME = "TabbedPane";

   /** The name of the panel for the filtered view */
   private static final String FILTERED_TREE_PANEL_NAME = "FilteredTreePanel";

   /** The name of the panel for the unfiltered view */
   private static final String UNFILTERED_TREE_PANEL_NAME = "UnfilteredTreePanel";

   /** Supplies the filtered and unfiltered tree models */
   private TreeModelController treeModelController;

   /** The search tab's text field */
   private JTextField searchField;

   private Policy policy;

   /** The search term results */
   private PolicyTree filteredTree;

   /** The navigation view */
   private PolicyTree unfilteredTree;

   /** Tabbed display of filtered/unfiltered trees */
   private JTabbedPane treeTabPanel;

   /** Performs the search */
   private Action searchAction;

   /** Clears the previous search */
   private Action clearAction;

   /** Performs categorization */
   private Action groupAction;

   /** Provides access to data resources */
   private AbstractResourceLoader loader;

   /** Renders nodes in the tree */
   private TrackableComponentTreeNodeCellRenderer renderer;
   
   /** The search action key */
   private static final String SEARCH_ACTIONMAP_KEY = "Search";

   public TreePanel( Policy policy, AbstractResourceLoader loader )
   {
      this.policy = policy;
      this.loader = loader;
      
      // this particular instantiation of rendered will be shared among all trees
      this.renderer =  new TrackableComponentTreeNodeCellRenderer( 
    	   this.loader.getImageCache(), this.loader.isReadOnly() );
      
      treeModelController = new TreeModelController( policy, loader );

      createGroupAction();

      setLayout( new BorderLayout() );
      add( createPolicyTreePanel(), BorderLayout.CENTER );
   }

   private void createGroupAction()
   {
      groupAction = new GroupAction( this, loader, policy.getCategoryList() );
   }

   /** @return the action that performs policy element tree grouping */
   public Action getGroupAction() { return groupAction; }

   public Policy getPolicy() { return policy; }

   /**
    * Called from the TreeSelectionController constructor. The filtered tree and tab pane exist
    * only when a schema index exists, hence the null checks. Only "model" property changes are
    * forwarded.
    */
   public void hookupTreeSelectionControllerListeners( TreeSelectionController controller )
   {
      if ( filteredTree != null )
      {
         filteredTree.addTreeSelectionListener( controller );
         filteredTree.addPropertyChangeListener( "model", controller );
      }
      if ( unfilteredTree != null )
      {
         unfilteredTree.addTreeSelectionListener( controller );
         unfilteredTree.addPropertyChangeListener( "model", controller );
      }
      if ( treeTabPanel != null )
         treeTabPanel.addChangeListener( controller );
   }

   /** @return the tree that is being viewed (either filtered or unfiltered) */
   public PolicyTree getSelectedTree()
   {
      // Without a tab pane only the unfiltered tree exists.
      if ( treeTabPanel == null ) 
         return unfilteredTree; 

      JComponent c = (JComponent)treeTabPanel.getSelectedComponent();
      // Relies on the panel names set in createFilteredTreePanel and createUnfilteredTreePanel. If
      // a name changes, this method throws.
      if ( c.getName().equals( UNFILTERED_TREE_PANEL_NAME ) )
         return unfilteredTree; 
      if ( c.getName().equals( FILTERED_TREE_PANEL_NAME ) )
         return filteredTree; 

      throw new RuntimeException( "Something other than filtered tree "+
				  "or unfiltered tree in tab pane" );
   }

   /** Rebuilds both tree models from the latest categories and sets them
    *  on the trees. */
   public void categorizeTree()
   {
      treeModelController.updateBothModels();
      setBothTreeModelsFromController();
   }

   /** Sets the ids of nav tree elements which match the current search 
    *  @param pcHits an array containing the component ids of matched elements
    */
   public void setSearchResults( String[] pcHits )
   {
      // Search results change only the filtered model; the unfiltered tree keeps its model.
      treeModelController.setSearchResults( pcHits );
      setFilteredTreeModelFromController();
   }

   private JComponent createPolicyTreePanel()
   {
      JComponent treeComponent;

      // A loading failure reads as no index, so neither the tabs nor the search UI are built.
      if ( schemaIndexExists() )
      {
         // if filtering is enabled, build tabs to switch between full and filtered trees
         treeTabPanel = new JTabbedPane();
         // The unfiltered tab is added first, so JTabbedPane selects it initially.
         treeTabPanel.addTab( 
            I18n.get( "GUI", "UI.TabUnfiltered" ), IconManager.policyIcon,
            createUnfilteredTreePanel() );
         treeTabPanel.addTab( 
            I18n.get( "GUI", "UI.TabFiltered" ), IconManager.searchIcon,
            createFilteredTreePanel() );
         // Moves focus to the search field when the filtered tab is chosen.
         treeTabPanel.addChangeListener( this );
         treeTabPanel.setName( TABBED_PANE_NAME );
         treeComponent = treeTabPanel;
      }
      else
      {
         // if filtering is not enabled, only show the full tree
         treeComponent = createUnfilteredTreePanel();
      }

      // Must run after the trees exist; setBothTreeModelsFromController dereferences
      // unfilteredTree.
      setBothTreeModelsFromController();

      return treeComponent;
   }

   private JComponent createFilteredTreePanel()
   {
      JPanel panel = new JPanel( new BorderLayout() );
      filteredTree = new PolicyTree( renderer );
      filteredTree.setName( FILTERED_NAV_TREE_NAME );
      panel.add( new JScrollPane( filteredTree ), BorderLayout.CENTER );
      // search should only be created if the files for it exist
      if ( schemaIndexExists() )
         panel.add( createSearchInputPanel(), BorderLayout.NORTH );
      panel.setName( FILTERED_TREE_PANEL_NAME );
      return panel;   
   }

   private boolean schemaIndexExists()
   {
      try
      {
         return loader.getSchemaDataStore().schemaIndexExists( 
            policy.getNamespace() );
      }
      catch ( ResourceLoadingException e ) 
      {
         return false;
      }
   }

   private JComponent createUnfilteredTreePanel()
   {
      JPanel panel = new JPanel( new BorderLayout() );
      unfilteredTree = new PolicyTree( renderer );
      unfilteredTree.setName( UNFILTERED_NAV_TREE_NAME );
      panel.add( new JScrollPane( unfilteredTree ), BorderLayout.CENTER );
      panel.setName( UNFILTERED_TREE_PANEL_NAME );
      return panel;   
   }

   private JPanel createSearchInputPanel()
   {
      JPanel searchPanel = new JPanel();
      searchPanel.setLayout(new BoxLayout(searchPanel, BoxLayout.Y_AXIS));
      searchPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      searchPanel.add( createSearchLabelPanel() );
      searchField = new JTextField();
      searchPanel.add( searchField );
      // createSearchButtonPanel assigns searchAction, so it must run before the Enter binding
      // below. Otherwise a null action would be stored.
      searchPanel.add( createSearchButtonPanel() );

      // initialize search action for <enter> key - search field
      searchField.getInputMap().put(
         KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0, false ), 
         SEARCH_ACTIONMAP_KEY );
      searchField.getActionMap().put( SEARCH_ACTIONMAP_KEY, searchAction );

      return searchPanel;
   }

   private JComponent createSearchLabelPanel()
   {
      JPanel panel = new JPanel(new BorderLayout());
      panel.add(new JLabel( I18n.get( "GUI", "UI.SearchLabel" )), BorderLayout.WEST);
      return panel;
   }

   private JComponent createSearchButtonPanel()
   {
      searchAction = new AbstractAction( I18n.get( "GUI", "UI.SearchAction" ) )
      {
         public void actionPerformed( ActionEvent e )
         {
            // if search is empty, pressing enter works like the clear action
            String searchString = searchField.getText();
            // Only an exactly empty string clears. Whitespace is not trimmed, so "  " is searched.
            if ( searchString.length() == 0 ) 
               clearAction.actionPerformed( e );
            else performSearchWithCancelDialog( searchString );
         }
      };

      JButton searchButton = new JButton( searchAction );
      // The mnemonic is the first character of the localized text; an empty string throws
      // StringIndexOutOfBoundsException.
      searchButton.setMnemonic( 
         I18n.get( "GUI", "UI.SearchAction.Mnemonic" ).charAt( 0 ) );

      clearAction = new AbstractAction( I18n.get( "GUI", "UI.ClearAction" ) )
      {
         public void actionPerformed( ActionEvent e ) { performClear(); }
      };
      JButton clearButton = new JButton( clearAction );
      clearButton.setMnemonic( 
         I18n.get( "GUI", "UI.ClearAction.Mnemonic" ).charAt( 0 ) );

      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
      panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      panel.add(searchButton);
      panel.add(Box.createHorizontalStrut(10));
      panel.add(clearButton);
      panel.add(Box.createHorizontalGlue());
      return panel;
   }

   /** Searches the policy's schema index
    *  @param searchText the expression to search for
    *  @return an array of node ids of the components that match the given search
    *          expression
    *  @throws IOException if the schema index could not be read
    *  @throws ResourceLoadingException if the schema index could not be loaded
    */
   public String[] performSearch( String searchText ) 
      throws ResourceLoadingException, IOException
   { 
      // Loads the schema index for the policy's namespace on every search.
      return loader.getSchemaDataStore().loadSchemaIndex( 
         policy.getNamespace() ).search( searchText );
   }

   /** Runs the search in a background thread while a dialog offers to
    *  cancel it.
    *  @param searchText the expression to search for
    */
   private void performSearchWithCancelDialog( final String searchText )
   {
      final String cancelString = I18n.get( "GUI", "UI.CancelSearch" );
      final JOptionPane cancelSearchPane = 
         new JOptionPane( null, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION,
                          null, new String[] {cancelString} );
      final JDialog cancelDialog =
         cancelSearchPane.createDialog(
            SwingUtils.getTopLevelAncestorAsFrame( this ), 
            I18n.get( "GUI", "UI.Searching" ) );
      cancelDialog.setModal( true );
      // The window close button does nothing, so the cancel option is the only way for the user to
      // dismiss the dialog.
      cancelDialog.setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
      final SearchThread s = new SearchThread( searchText, this, cancelDialog );
      // designate a search thread that will not slow down the ui
      s.setPriority( Thread.MIN_PRIORITY );
      // start the search only once the cancel dialog is showing
      cancelDialog.addWindowListener( new WindowAdapter()
      {
         public void windowOpened( WindowEvent e ) { s.start(); }
      } );
      // create a task that displays the cancel dialog on the event thread
      Thread cancelThread =
         new Thread( new Runnable() 
         {
            public void run() 
            { 
               cancelDialog.setVisible( true );
               // JOptionPane returns the chosen option object itself, so an identity comparison
               // works. If the dialog is hidden any other way, the value differs and the search is
               // not cancelled.
               if ( cancelSearchPane.getValue() == cancelString ) s.cancelSearch(); 
            }
         } );

      SwingUtilities.invokeLater( cancelThread );
   }

   /** Clears the search on the search tab */
   public void performClear() 
   {
      // Requires the search panel. searchField is only created when a schema index exists.
      searchField.setText( "" );
      treeModelController.clearSearchResults();
      setFilteredTreeModelFromController();
   }

   /** Sets both tree models to the latest versions stored in the TreeModelController */
   private void setBothTreeModelsFromController()
   {
      setFilteredTreeModelFromController();
      // unfilteredTree always exists once createPolicyTreePanel has run; filteredTree may not.
      unfilteredTree.setModel( treeModelController.getUnfilteredTreeModel() );
   }

   /** Sets the filtered tree model to the latest version stored in the 
    *  TreeModelController (no action if there is no filtered tree)
    */
   private void setFilteredTreeModelFromController()
   {
      if ( filteredTree != null )
         filteredTree.setModel( treeModelController.getFilteredTreeModel() );
   }

   /** @return the tree component that contains all the 
    *          policy element controller tree nodes */
   public PolicyTree getTree() { return unfilteredTree; }
   
   /** Sets the tree cell renderer for the unfiltered tree
    *  @param renderer the renderer to use when painting nodes in the tree
    */
   public void setTreeCellRenderer( final TreeCellRenderer renderer )
   {
      // Only the unfiltered tree changes; the filtered tree keeps the shared renderer.
      unfilteredTree.setCellRenderer( renderer );
   }
   
   /** Sets the selected tree node
    *  @param nodeName the node name
    */
   public void setSelectedNode( final String nodeName )
   {
      unfilteredTree.setSelectedNode( nodeName );
   }

   /** A tab was clicked */
   public void stateChanged( ChangeEvent e )
   {
      // filteredTree exists only alongside the tab pane and search field, so searchField is set
      // whenever this branch is taken.
      if ( getSelectedTree() == filteredTree )
         searchField.requestFocus();
   }
}
