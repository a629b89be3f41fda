/*
 * Shows the entries of several lists from a separately loaded policy as a two-level tree, with one
 * branch per list and one leaf per entry. Users can drag leaves out, or use a popup menu to edit,
 * add, remove or find usages of entries. Each rebuild loads the policy through the definition's
 * context, releases the old NetworkObjectTreeModel's listeners and installs a new model. That
 * model registers this tree as listener on the lists, so itemChanged rebuilds the tree after a
 * change. Selected leaves become strings of the list's model name, a space and the entry text,
 * which the menu handlers split again to find the entry's element in the model.
 */
package net.talvomex.cpe.plugins.dragndrop;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.ExceptionHandlingAction;
import net.talvomex.cpe.I18n;
import net.talvomex.cpe.NullCpePanelProgressTracker;
import net.talvomex.cpe.PolicyDescriptor;
import net.talvomex.cpe.RefreshableComponent;
import net.talvomex.cpe.StartupParameters;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomListener;
import net.talvomex.cpe.api.dom.PolicyDomPolicy;
import net.talvomex.cpe.api.dom.PolicyDomVetoException;
import net.talvomex.cpe.domadapter.CompositePolicyElementDomAdapter;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.cpe.view.IconManager;
import net.talvomex.cpe.view.ListPolicyElementController;

/**
 * A Tree component that represents a NetworkObjectDom with multiple
 * Lists of attributes representing values from it.
 *
 */
public class NetworkObjectTree extends JTree implements RefreshableComponent, PolicyDomListener {
      
    private NetworkObjectDragSourceDefinition definition;
    /**
     * Joins list model name and entry text in getSelectionValue; getSelectedValue splits on its
     * first occurrence, so entry text may contain spaces but a model name must not for the split
     * to return the entry.
     */
    public static final String VALUE_SEPARATOR = " ";
    /**
     * Policy searched by find usages; it is held apart from the policy the tree is built from,
     * which getNetworkObjectDom loads again on every rebuild.
     */
    private PolicyDomPolicy policyDom;
    private FindableNetworkObjectUsage findable;
    /**
     * Put in front of the menu label keys, e.g. this prefix followed by ".netobjects_tree_edit".
     */
    private String nameMappingPrefix;

    public NetworkObjectTree(NetworkObjectDragSourceDefinition aDefinition, PolicyDomPolicy pdp, FindableNetworkObjectUsage aFindable, String aNameMappingPrefix) {
        nameMappingPrefix = aNameMappingPrefix;
        definition = aDefinition;
        policyDom = pdp;
        findable = aFindable;
        // Fields are set first because init builds the model at once from definition and fills the
        // menu's add items from it.
        initCustomDragGestureRecognizer();
        init();
    }
    
    /**
     * filters the tree with the givven filter filterCriteria
     * @param filterCriteria
     */
    public void filter(String filterCriteria)
    {
        // Rebuilds the whole model with the filter, so calling filter with an empty string undoes
        // an earlier filter.
        reinitialize(filterCriteria);
        // The loop reads getRowCount on each pass, so rows revealed by expanding a branch are
        // visited too; expanding those leaves does nothing, and every branch with matches ends up
        // open.
        if (!filterCriteria.equals(""))
        {
            //expand all branches containing matches
            for (int i = 0;  i < this.getRowCount();  i++)
                this.expandRow(i);
        }
    }
    
    /**
     * Rebuilds with no filter; refresh, forceCheck and itemChanged all come through here, so any
     * of them drops a filter the user typed.
     */
    private void reinitialize() {
        reinitialize("");
    }
    
    private void init(){
        
        reinitialize();
        NetworkObjectTreeCellRenderer cellRenderer = new NetworkObjectTreeCellRenderer();
        // A non-null tooltip text registers the tree with Swing's ToolTipManager, which lets the
        // renderer's per-cell tooltips appear.
        this.setToolTipText("");
        this.setCellRenderer(cellRenderer);
        this.addTreeSelectionListener(new NetworkObjectTreeSelectionListener());
        // The popup menu is built once here, so its add items reflect the definition's lists at
        // construction and are not rebuilt on refresh.
        this.addMouseListener(new TreeMouseListener(this));
    }
    
    private void reinitialize(String filterCriteria) {
        TreeNode root = new DefaultMutableTreeNode(definition.getDisplayRootName());
        PolicyDomPolicy networkObjectDom = getNetworkObjectDom();
        // The policy is loaded before the old model is disposed, so if loading throws, the old
        // model keeps its list listeners and stays in place.
        disposeModel();
        // The tree passes itself as the listener the model attaches to each list.
        NetworkObjectTreeModel treeModel = new NetworkObjectTreeModel(definition,root, networkObjectDom, filterCriteria, this);
        
        this.setModel(treeModel);
    }
        
    /**
     * Maps a branch label such as "Hosts (3)" to its list name; leaf and root labels give null,
     * which the renderer relies on to walk up to the branch.
     */
    public String resolveModelName(String displayName) {
        NetworkObjectTreeModel myModel = (NetworkObjectTreeModel)this.getModel();
        return myModel.getModelName(displayName);
    }
            
    /**
     * Callers need at least one selected path, and each one needs a parent, which holds because
     * the selection listener lets only leaves stay selected. With parent "Hosts (3)" mapped to
     * list "HostList" and leaf "web 1", the entry becomes "HostList web 1".
     */
    public Object getSelectionValue(){
        TreePath[] selection = getSelectionPaths();
        ArrayList myValue = new ArrayList(selection.length);
        for (int i = 0; i < selection.length; i++) {
            String parentDisplayName = (selection[i].getParentPath().getLastPathComponent().toString());
            myValue.add(resolveModelName(parentDisplayName)
            + VALUE_SEPARATOR +
                       selection[i].getLastPathComponent().toString());
        }
        return myValue;
    }
    
    /**
     * Same walk as getSelectionValue but yields only the list names, one per selected leaf, so a
     * name repeats when several leaves of one list are selected.
     */
    public ArrayList getSelectionModelValue(){
        TreePath[] selection = getSelectionPaths();
        ArrayList myValue = new ArrayList(selection.length);
        for (int i = 0; i < selection.length; i++) {
            String parentDisplayName = (selection[i].getParentPath().getLastPathComponent().toString());
            myValue.add(resolveModelName(parentDisplayName));
        }
        return myValue;
    }
    
    /**
     * These getter overrides fix the tree's look regardless of setters: the root is hidden so
     * branches form the top rows, handles are shown, and cells cannot be edited in place.
     */
    public boolean isRootVisible(){
        return false;
    }
    
    public boolean getShowsRootHandles(){
        return true;
    }
    
    public boolean isEditable(){
        return false;
    }
        
    /**
     * Loads the policy by opening a panel for the definition's descriptor through the context; a
     * null panel gives the model a null policy.
     */
    private PolicyDomPolicy getNetworkObjectDom() {
        try {
            CpePanel cpePanel = definition.getContext().loadCpePanel(this, definition.getPolicyDescriptor(), new NullCpePanelProgressTracker(), getExternalStartUpParameters());
            if (cpePanel == null)
                return null;
            return cpePanel.getPolicyDomPolicy();
            
        } catch (ResourceLoadingException e) {
            // Load failures are rethrown as InvalidSchemaException, which needs no throws clause
            // here, so they reach callers such as the constructor and itemChanged unchecked.
            throw new InvalidSchemaException(e, e.getMessage());
        } catch (IOException e) {
            throw new InvalidSchemaException(e, e.getMessage());
        }
    }
    
    private StartupParameters getExternalStartUpParameters() {
        StartupParameters parameters = null;
        // Starts from clone() of the context's startup parameters and overrides only tabbed
        // navigation with the definition's setting.
        parameters = (StartupParameters) definition.getContext().getStartupParameters().clone();
        parameters.setTabbedNavigation(definition.getTabbedNavigation());
        return parameters;
    }
    
    /**
     * The descriptor is ignored; both refresh hooks just rebuild the tree with no filter.
     */
    public void forceCheck(PolicyDescriptor descriptor) {
        reinitialize();
    }
    
    public void refresh(PolicyDescriptor descriptor) {
        reinitialize();
    }
    
    private void initCustomDragGestureRecognizer() {
        // Starts a copy drag through the transfer handler whenever a drag event lands on a row;
        // drag events over empty space are ignored.
        this.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                if (NetworkObjectTree.this.getPathForLocation(e.getX(),e.getY()) != null) {
                    NetworkObjectTree.this.getTransferHandler().exportAsDrag(NetworkObjectTree.this,e,
                    TransferHandler.COPY);
                }
            }
        });
    }
    
      /**
       * Keeps the selection to leaves: if the changed path ends in a branch, the previous leaf
       * selection is put back; lastPath stays null until a leaf has been chosen, and restoring
       * null clears the selection.
       */
      private class NetworkObjectTreeSelectionListener implements TreeSelectionListener {

        private TreePath[] lastPath;

        public void valueChanged(TreeSelectionEvent e) {
            if (!((DefaultMutableTreeNode) e.getPath().getLastPathComponent()).isLeaf()) {
                TreeSelectionModel model = NetworkObjectTree.this.getSelectionModel();
                model.setSelectionPaths(lastPath);
            } else
            {
                lastPath = NetworkObjectTree.this.getSelectionPaths();
            }
        }
    }
    
        /**
         * Carries a list's parent and name for an add menu item; doAction is empty here, and each
         * item in addAddItems supplies it as an anonymous subclass that reads these fields through
         * the getters.
         */
        private class AddAction extends ExceptionHandlingAction{

            private String listName;
            private String listParent;

            public AddAction(String name, Icon icon, Component aParent, String listParent, String listName) {
                super(name, icon, aParent);
                this.listName = listName;
                this.listParent = listParent;
            }

            public void doAction(ActionEvent e) throws Exception {
            }
            
            public String getListName(){
                return listName;
            }
            
            public String getListParent(){
                return listParent;
            }
            
        }
        
        /**
         * Handles double-click editing and the right-click popup; actions and menu are created
         * once, in the constructor.
         */
        private class TreeMouseListener implements MouseListener  {

            private NetworkObjectTree parentComponent;
            private JPopupMenu menu;
            private Action editAction;
            private Action removeAction;
            private Action findUsageAction;
            
            public TreeMouseListener(NetworkObjectTree comp){
                parentComponent = comp;
                createMenu();
            }
            
            public void mouseClicked(MouseEvent e){
                // A double click with any button edits the first selected entry; only single right
                // clicks open the menu.
                if (e.getClickCount() > 1) {
                    if (NetworkObjectTree.this.getSelectionCount() > 0)
                        handleEdit();
                }
                else if(e.getButton() == e.BUTTON3){
                    // Edit, remove and find usages are enabled only for exactly one selected leaf,
                    // since their handlers act on the first selection alone; add items stay
                    // enabled.
                    setButtonState(isSingleItemSelected());
                    menu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
            
            public void mouseEntered(MouseEvent e){
            }
            
            public void mouseExited(MouseEvent e){
            }
            
            public void mousePressed(MouseEvent e){
            }
            
            public void mouseReleased(MouseEvent e){
            }

            private void setButtonState(boolean isSingleItemSelected) {
                editAction.setEnabled(isSingleItemSelected);
                removeAction.setEnabled(isSingleItemSelected);
                findUsageAction.setEnabled(isSingleItemSelected);
            }
            
            private void createMenu() {
                // Actions must exist before they are added; the menu then reads edit, the per-list
                // add items, remove and find usages, split by separators.
                createEditAction();
                createRemoveAction();
                createFindUsageAction();
                menu = new JPopupMenu();
                menu.add(editAction);
                menu.addSeparator();
                addAddItems();
                menu.addSeparator();
                menu.add(removeAction);
                menu.addSeparator();
                menu.add(findUsageAction);
            }
            
            public String getI18nValue(String suffix){
                    // Keys combine the tree's nameMappingPrefix with a fixed suffix, so each tree
                    // can use its own label texts.
                    return I18n.getSch(new StringBuffer(NetworkObjectTree.this.nameMappingPrefix).append(suffix).toString());
            }

            private void createEditAction() {
                    String label = I18n.appendEllipse(getI18nValue(".netobjects_tree_edit"));
                    editAction = new ExceptionHandlingAction(label, IconManager.listEditIcon, parentComponent) {
                        public void doAction(ActionEvent e) throws Exception {
                            handleEdit();
                        }
                    };
                    editAction.putValue(Action.SHORT_DESCRIPTION, I18n.get("GUI","UI.Exlac.ViewEditList.ToolTip"));
            }
    
            private void createRemoveAction() {
                    String label = I18n.appendEllipse(getI18nValue(".netobjects_tree_remove"));
                    removeAction = new ExceptionHandlingAction(label, IconManager.listRemoveIcon, parentComponent) {

                        public void doAction(ActionEvent e) throws Exception {
                            handleRemove();
                        }
                    };
                    removeAction.putValue(Action.SHORT_DESCRIPTION, I18n.get("GUI","UI.Exlac.RemoveFromList.ToolTip"));

            }
           
            private void createFindUsageAction() {
                    String label = I18n.appendEllipse(getI18nValue(".netobjects_tree_find_usages"));
                    String desc = getI18nValue(".netobjects_tree_find_usages_desc");
                    findUsageAction = new ExceptionHandlingAction(label, IconManager.searchIcon, parentComponent) {
                        public void doAction(ActionEvent e) throws Exception {
                            handleFindUsages();
                        }
                    };
                    findUsageAction.putValue(Action.SHORT_DESCRIPTION, desc);
            }
            private void addAddItems(){
                    String addLabel = getI18nValue(".netobjects_tree_add");
                    List objects = definition.getObjectDefinitions();
                    for(int i=0; i< objects.size(); i++){
                        NetworkObjectDragSourceDefinition.DefinitionList list = (NetworkObjectDragSourceDefinition.DefinitionList) objects.get(i);
                        // Each item captures its list's parent and name in the AddAction fields;
                        // the label is the add text followed by the list's display name.
                        Action addAction = new AddAction(I18n.appendEllipse(addLabel+" "+list.getDisplayListName()), IconManager.listNewIcon, parentComponent, list.getListParent(), list.getListName()) {
                                public void doAction(ActionEvent e) throws Exception {
                                    handleAdd(getListParent(), getListName());
                                }
                            };
                        addAction.putValue(Action.SHORT_DESCRIPTION, I18n.get("GUI", "UI.Exlac.AddToList.ToolTip"));
                        menu.add(addAction);
                    }
            }
            private boolean isSingleItemSelected() {
                return NetworkObjectTree.this.getSelectionCount() == 1;
            }
            
            private String getSelectedValue(){
                // Splits the first selection entry at the first space only: "HostList web 1" gives
                // "web 1", which then serves as the key into the model's element map.
                String str = (String)((ArrayList)NetworkObjectTree.this.getSelectionValue()).get(0);
                String[] strValues = str.split(NetworkObjectTree.VALUE_SEPARATOR, 2);
                return strValues[1];
            }
            
            /**
             * forceCheck always runs. The tree is rebuilt only if the edit returned a non-empty
             * list. Any exception is shown and ends the edit with no rebuild.
             */
            private void handleEdit(){
                NetworkObjectTreeModel myModel = (NetworkObjectTreeModel) NetworkObjectTree.this.getModel();
                // The element is looked up by entry text alone, so when two lists hold the same
                // value, the one the model read last is used.
                PolicyDomElement pde = myModel.getPolicyElement(getSelectedValue());
                try{
                    List edits = definition.getContext().handleEditOfElementInList(pde, parentComponent);
                    definition.getContext().forceCheck(definition.getPolicyDescriptor());
                    if(edits.size() > 0)parentComponent.reinitialize("");
                }catch(Exception e){
                    ExceptionHandlingAction.showExceptionDialog(e, parentComponent);
                }
            }
            
            /**
             * Same sequence as handleEdit with the context's remove handler: forceCheck always,
             * rebuild only if something was removed, errors shown in a dialog.
             */
            private void handleRemove(){
                NetworkObjectTreeModel myModel = (NetworkObjectTreeModel) NetworkObjectTree.this.getModel();
                PolicyDomElement pde = myModel.getPolicyElement(getSelectedValue());
                try{
                    List removes = definition.getContext().handleRemoveOfElementInList(pde, parentComponent);
                    definition.getContext().forceCheck(definition.getPolicyDescriptor());
                    if(removes.size() > 0)parentComponent.reinitialize("");
                }catch(Exception e){
                    ExceptionHandlingAction.showExceptionDialog(e, parentComponent);
                }
            }
            
            /**
             * Resolves the list's parent element by name in the current model's policy, and
             * rebuilds after every add that does not throw.
             */
            private void handleAdd(String parentName, String listName){
                try{
                    NetworkObjectTreeModel myModel = (NetworkObjectTreeModel) NetworkObjectTree.this.getModel();
                    PolicyDomElement pde = myModel.getNetworkObjectDom().getPolicyDomElement(parentName);
                    definition.getContext().handleAddInListElement(pde, listName, parentComponent);
                    definition.getContext().forceCheck(definition.getPolicyDescriptor());
                    parentComponent.reinitialize("");
                }catch(Exception e){
                    ExceptionHandlingAction.showExceptionDialog(e, parentComponent);
                }
            }
            /**
             * Searches the constructor's policy for the entry's Name attribute value and element
             * name, then shows the results in a dialog; unlike the other handlers, this method
             * catches no exceptions itself.
             */
            private void handleFindUsages(){
                NetworkObjectTreeModel myModel = (NetworkObjectTreeModel) NetworkObjectTree.this.getModel();
                PolicyDomElement selectedElement = myModel.getPolicyElement(getSelectedValue());
                List usage = findable.findUsages(policyDom, selectedElement.getAttribute("Name").getValue(), selectedElement.getName());
                new NetworkObjectUsageDialog(parentComponent, usage, selectedElement.getAttribute("Name").getValue(),findable.getRuleDescription());
            }

            private ListPolicyElementController getListPolicyElementControllerOfListElement(PolicyDomElement pde) {
                PolicyElement listElement = ((CompositePolicyElementDomAdapter)pde).getElement();
                return getListPolicyElementController(listElement);
            }

            /**
             * Returns null for any element that is not a list; for a list, lastChanceInit is
             * called on its controller before it is handed out.
             */
            private ListPolicyElementController getListPolicyElementController(PolicyElement pe) {
                if (!(pe instanceof ListPolicyElement)) {
                    return null;
                }
                ListPolicyElementController controller = ((ListPolicyElement)pe).getController();
                controller.lastChanceInit();
                return controller;
            }

        }
        
        /**
         * The veto hooks accept every change; only itemChanged reacts, rebuilding the tree with no
         * filter.
         */
        public void aboutToAdd(PolicyDomElement proposedAddition) throws PolicyDomVetoException{
        }
    
        public void aboutToEdit(PolicyDomElement proposedEdit, List selectedElements, int[] positions) throws PolicyDomVetoException{
        }
    
        public void aboutToRemove(PolicyDomElement proposedRemoval) throws PolicyDomVetoException{
        }
        
        public void itemChanged() {
            reinitialize();
        }
        
        public void dispose(){
            disposeModel();
        }
        
        /**
         * Before the first rebuild the model is JTree's default one, which the instanceof check
         * skips; otherwise the model removes this tree from every list it registered on.
         */
        private void disposeModel(){
            TreeModel theModel = getModel();
            if (theModel != null && theModel instanceof NetworkObjectTreeModel) {
                ((NetworkObjectTreeModel)getModel()).dispose();
            }
        }
    
}
