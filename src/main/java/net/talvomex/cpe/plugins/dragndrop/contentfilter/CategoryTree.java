package net.talvomex.cpe.plugins.dragndrop.contentfilter;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.talvomex.cpe.ExceptionHandlingAction;
import net.talvomex.cpe.I18n;
import net.talvomex.cpe.api.dom.PolicyDomPolicy;
import net.talvomex.cpe.plugins.dragndrop.FindableNetworkObjectUsage;
import net.talvomex.cpe.plugins.dragndrop.NetworkObjectUsageDialog;
import net.talvomex.cpe.view.IconManager;

/**
 * Tree of categories under a hidden root. Only leaf nodes can be selected, and right-click offers
 * "Find usages" for a single selection.
 */
public class CategoryTree extends JTree {

	private String nameMappingPrefix = null;
	//separator between the model name and the display name in a selection value
	public static final String VALUE_SEPARATOR = "~";

	//key suffix for the i18n key that has the name to use for the hidden root node.
	public static final String ROOT_DISPLAY_KEY = "Category.root";
	
	private FindableNetworkObjectUsage findable;
	private PolicyDomPolicy policyDom;
	public CategoryTree( String aPrefix, PolicyDomPolicy policyDom, FindableNetworkObjectUsage findable) {
		this.nameMappingPrefix = aPrefix;
		this.policyDom=policyDom;
		this.findable=findable;
		// The drag listener is added before the first model is built.
		initCustomDragGestureRecognizer();
		
		init();
	}

    /**
     * Set a filter on the model such than only elements matching the criteria are displayed.
     * 
     * @param filterCriteria the text used to filter the object model
     */
	public void filter(String filterCriteria) {
		// Each call builds a fresh model, so earlier expansion is lost. filterCriteria must not be
		// null, because it is compared with equals below.
		reinitialize(filterCriteria);
		
		//expand the entire tree when a filter is set
		if (!filterCriteria.equals("")) {		
			// getRowCount is read again on every pass, and it grows as rows expand, so nested
			// levels open too.
			for (int i=0; i<getRowCount(); i++) {
				expandRow(i);
			}
		}		
	}
	
	private void reinitialize() {
		reinitialize("");
	}
	
	private void init() {
		reinitialize();
		addTreeSelectionListener(new NetworkObjectTreeSelectionListener());

		addMouseListener(new TreeMouseListener(this));
	}

	private void reinitialize(String filterCriteria) {
		// The root label comes from the key nameMappingPrefix + "Category.root". isRootVisible
		// keeps the root hidden.
		TreeNode root = new DefaultMutableTreeNode(
			getI18nValue(nameMappingPrefix, ROOT_DISPLAY_KEY)); 

		CategoryTreeModel treeModel = new CategoryTreeModel(nameMappingPrefix, root, filterCriteria);
		setModel(treeModel);
	}
	
	public String resolveModelName(String displayName) {
		CategoryTreeModel myModel = (CategoryTreeModel)getModel();
		// Assumes the model is a CategoryTreeModel, which holds while only reinitialize sets
		// models.
		return myModel.getModelName(displayName);
	}
	
	/**
	 * Provide a formatted string for each selected object in the tree, made of
	 * the model name and the display name joined by VALUE_SEPARATOR.
	 * 
	 * @return the list containing the selection strings
	 */
	public Object getSelectionValue() {
		// Needs at least one selected path, because JTree returns null for an empty selection.
		TreePath[] selection = getSelectionPaths();
		ArrayList myValue = new ArrayList(selection.length);

	    String displayName;
	    
		for (int i=0; i<selection.length; i++) {
			displayName = selection[i].getLastPathComponent().toString();
			// The model name is resolved from the node's own display name. Example: display name D
			// that resolves to model name M gives "M~D".
			myValue.add(resolveModelName(displayName)+
				VALUE_SEPARATOR+selection[i].getLastPathComponent().toString());
		}
		
		return myValue;	    
	}
	
	/**
	 * Return the model names of the parents of the selected nodes, the ids of their groups.
	 * 
	 * @return the arraylist containing all the selected modelName objects
	 */
	public ArrayList getSelectionModelValue() {
		TreePath[] selection = getSelectionPaths();
		ArrayList myValue = new ArrayList(selection.length);

	    String parentDisplayName;
	    
		for (int i=0; i<selection.length; i++) {
            // Uses the node one level up, so each entry is the model name of that parent, not of
            // the selected node.
            parentDisplayName = selection[i].getParentPath().getLastPathComponent().toString();
            
			myValue.add(((CategoryTreeModel)getModel()).getGroupModelName(parentDisplayName));
			
		}
		
		return myValue;	    
	}

	@Override
	public boolean isRootVisible() { return false; }  

	@Override
	public boolean getShowsRootHandles() { return true; }

	@Override
	public boolean isEditable() { return false; }

	//Initialize a custom drag gesture recognizer instead of the default one.
	private void initCustomDragGestureRecognizer() {
		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				// this is ok because this class extends JTree
				if( getPathForLocation(e.getX(), e.getY() ) != null ) {
					getTransferHandler().exportAsDrag( CategoryTree.this, e, TransferHandler.COPY );
				}
			}
		 });
}
	private class NetworkObjectTreeSelectionListener implements TreeSelectionListener {
		private TreePath[] lastPath;
		
		public void valueChanged(TreeSelectionEvent e) {
			//only allow selection of leaf nodes
			if (!((DefaultMutableTreeNode)e.getPath().getLastPathComponent()).isLeaf()) {
				TreeSelectionModel model = getSelectionModel();
				model.setSelectionPaths(lastPath);
			} else {
				lastPath = getSelectionPaths();
			}
			
		}
	}

	/**
	 * Retrieve the i18n value formed from the given set of strings i18n key and
	 * value strings.
	 * 
	 * This method is not localized and should be passed in translated strings if
	 * the values are to be translated.
	 * 
	 * @param nameMappingPrefixValue prefix for the i18n key
	 * @param suffix suffix for the i18n key
	 * @return the value associated with the specified i18n key
	 */
	public static String getI18nValue(String nameMappingPrefixValue, String suffix) {
		// Prefix and suffix are joined with no separator, so prefix P gives the key P +
		// "Category.root".
		return I18n.getSch(new StringBuffer(nameMappingPrefixValue)
			.append(suffix).toString());
	}
	
	private class TreeMouseListener implements MouseListener {
		private CategoryTree parentComponent;
		private JPopupMenu menu;
		private Action findUsageAction;
		
		public TreeMouseListener(CategoryTree comp) {
			parentComponent = comp;
			createMenu();
		}
		
		public void mouseClicked(MouseEvent e) {
			// A single right-click opens the menu. Its one action is enabled only when exactly one
			// node is selected.
			if ((e.getClickCount() <= 1) && (e.getButton() == MouseEvent.BUTTON3)) {
				setButtonState(isSingleItemSelected());
				menu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
		
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
		public void mousePressed(MouseEvent e) {}
		public void mouseReleased(MouseEvent e) {}
		
		//When multiple items are selected, disable find usages.
		private void setButtonState(boolean isSingleItemSelected) {
			findUsageAction.setEnabled(isSingleItemSelected);
		}
		
		private void createMenu() {
			createFindUsageAction();
			menu = new JPopupMenu();
			menu.add(findUsageAction);
		}
		
		private void createFindUsageAction() {
			findUsageAction = new ExceptionHandlingAction(
					"Find usages...", IconManager.searchIcon, parentComponent) {
				public void doAction(ActionEvent e) throws Exception {
					handleFindUsages();
				}
			};
			findUsageAction.putValue(Action.SHORT_DESCRIPTION, "Find usages of this item in the rules list");
		}
		
		private boolean isSingleItemSelected() {
			//Find usages only works on a single selected item
			if (CategoryTree.this.getSelectionCount()==1) {
				return true;
			}
			return false;
		}
		
		private String getSelectedValue() {
			//Restrict to the display name part only
			String first = (String)((ArrayList)CategoryTree.this.getSelectionValue()).get(0);
			// split takes a regex, and "~" is a literal in regex. A model or display name
			// containing "~" would shift which part lands at index 1.
			String[] parts = (first.split(VALUE_SEPARATOR));
			return parts[1];
		}
		
		private void handleFindUsages() {
			//Translate to actual object list name from the "display" name.
			String selectedName = CategoryTree.this.resolveModelName(getSelectedValue());
			List usage = CategoryTree.this.findable.findUsages(CategoryTree.this.policyDom, 
				selectedName, "Category");
			// Constructing the dialog shows it and blocks until the user closes it.
			new NetworkObjectUsageDialog(parentComponent, 
				usage, getSelectedValue(), CategoryTree.this.findable.getRuleDescription());
		}
	}

}
