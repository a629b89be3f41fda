/*
 * Builds the nodes shown by NetworkObjectTree: for each list in the definition it reads the list's
 * elements from the policy, keeps those whose value matches the filter and adds a sorted branch of
 * leaves under the root. Each build fills three lookups used later by the tree and renderer:
 * branch label to list name, list name or root label to icon, and entry value to list element. It
 * also registers the given listener once on each list element it reaches, keeping them in lists so
 * dispose can remove the listener again. The constructor runs the build, so a model is complete as
 * soon as it exists.
 */
package net.talvomex.cpe.plugins.dragndrop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomException;
import net.talvomex.cpe.api.dom.PolicyDomListener;
import net.talvomex.cpe.api.dom.PolicyDomPolicy;
import net.talvomex.cpe.domadapter.CompositePolicyElementDomAdapter;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.PolicyElement;

/**
 * A Model representing different types of i18n network objects. THis model
 * is discriminating by the Displayname given in xml-component representing
 * a lisst
 *
 */
public class NetworkObjectTreeModel extends DefaultTreeModel {
    
    private NetworkObjectDragSourceDefinition definition;
    private HashMap display2ModelNameMap;
    private HashMap iconMap;
    private PolicyDomPolicy networkObjectDom;
    private PolicyDomListener networkObjectListener;
    /**
     * List elements the listener is attached to; it survives rebuilds so refresh does not attach
     * the listener twice, and dispose empties it.
     */
    private ArrayList lists = new ArrayList();
    private HashMap domMap;

    public NetworkObjectTreeModel(NetworkObjectDragSourceDefinition aDefinition, TreeNode root,PolicyDomPolicy aDom, String filterCriteria, PolicyDomListener aListener) {
        super(root);
        definition = aDefinition;
        networkObjectDom = aDom;
        networkObjectListener = aListener;
        buildTree(root, filterCriteria);
    }
    
    /**
     * The branches are built again under the root. The lists collection prevents registering the
     * listener a second time on a rebuild.
     */
    public void refresh(String filterCriteria) {
        ((DefaultMutableTreeNode)getRoot()).removeAllChildren();
        buildTree((TreeNode)getRoot(),filterCriteria);
        reload();
    }
    
    /**
     * Icon keys are this prefix followed by a list name or "root", e.g. "Transferable.root".
     */
    private static final String ICONMAP_KEY_PREFIX = "Transferable.";
    
    private void buildTree(TreeNode root, String filterCriteria) {
        // All lookups start empty on each build, so labels and elements from an earlier filter do
        // not linger.
        iconMap = new HashMap();
        domMap = new HashMap();
        display2ModelNameMap = new HashMap();
        buildTreeNodes(filterCriteria);
        // The root icon is keyed by the root's label, which the renderer's key walk returns for
        // the root node.
        iconMap.put(root.toString(), getIconFromUrl("root"));
    }

    public String getModelName(String displayName) {
        return (String)display2ModelNameMap.get(displayName);
    }
    
    public Icon getIcon(String modelName) {
        return (Icon)iconMap.get(modelName);
    }
    
    private void buildTreeNodes(String filterCriteria) {
        Iterator branches = definition.getObjectDefinitions().iterator();
        while(branches.hasNext()) {
            addBranch((NetworkObjectDragSourceDefinition.DefinitionList)branches.next(), filterCriteria);
        }
    }
    
    private void addBranch(NetworkObjectDragSourceDefinition.DefinitionList branch, String filterCriteria) {
        String branchDisplayName = branch.getDisplayListName();
        PolicyDomElement listParent = getPdeForList(branch);
        // The listener is attached even when the branch later gets no matching leaves, so changes
        // to a filtered-out list still reach the tree.
        if (listParent != null)
            addListListener(listParent, branch.getListName());
        DefaultMutableTreeNode branchNode = new DefaultMutableTreeNode(branchDisplayName);
        int leafCount = addLeafs(branchNode, branch, filterCriteria);
        // Branches with no leaves are left out. The label gains the count, e.g. "Hosts" with three
        // leaves becomes "Hosts (3)", and the name map is keyed by this counted label because that
        // is the text the tree later resolves.
        if (leafCount > 0) {
            branchDisplayName =branchNode.getUserObject().toString()+" ("+leafCount+")";
            branchNode.setUserObject(branchDisplayName);
            ((DefaultMutableTreeNode)getRoot()).add(branchNode);
            mapNames(branchDisplayName, branch.getListName());
        }
    }

    private void addListListener(PolicyDomElement listParent, String listName) {
        CompositePolicyElement cpe = ((CompositePolicyElementDomAdapter)listParent).getCompositePolicyElement();
        if (cpe != null) {
            PolicyElement theList = cpe.getChildElement(listName);
            if (theList != null && !lists.contains(theList)) {
                theList.addListener(networkObjectListener);
                lists.add(theList);
            }
        }
    }
    private boolean contains(String str, String sub)
    {
        // Case-insensitive substring test; "WEB" matches "webserver".
        return (str.toLowerCase().indexOf(sub.toLowerCase()) > -1);
    }

    private void mapNames(String displayName, String modelName) {
        display2ModelNameMap.put(displayName, modelName);
        iconMap.put(modelName, getIconFromUrl(modelName));
    }
    
    private Icon getIconFromUrl(String key) {
        String iconUrl = I18n.getIconUrl(ICONMAP_KEY_PREFIX + key);
        return definition.getContext().getResouceLoader().getImageCache().getIcon(iconUrl);
    }

    private int addLeafs(DefaultMutableTreeNode parent, NetworkObjectDragSourceDefinition.DefinitionList branch, String filterCriteria) {
        int leafCount = 0;
        Iterator values =  getAvailableValues(branch).iterator();
        while(values.hasNext()) {
            Object node = values.next();
            try {
                // A leaf is kept for an empty filter, a case-insensitive substring hit or a full
                // regex match, tried in that order. With the invalid regex "a[" as filter, the
                // value "xa[b" passes the substring test before the regex is compiled, while "web"
                // fails it and the PatternSyntaxException drops that leaf.
                if(filterCriteria.equals("") || contains(node.toString(), filterCriteria) || Pattern.matches(filterCriteria, node.toString()))
                {
                        DefaultMutableTreeNode newLeaf = new DefaultMutableTreeNode(node);
                        parent.add(newLeaf);
                        leafCount++;
                }
            }
            catch (PatternSyntaxException doNothing) {  }
        }
        return leafCount;
    }
    
    private List getAvailableValues(NetworkObjectDragSourceDefinition.DefinitionList branch) {
        List valueList = new ArrayList();
        Iterator attrListIter = getFilteredAttributesFromList(branch).iterator();
        while(attrListIter.hasNext()){
            PolicyDomAttribute leaf = (PolicyDomAttribute)attrListIter.next();
            valueList.add(leaf.getDisplayValue());
        }
        // Values are sorted by natural order; equal values stay as separate leaves.
        Collections.sort(valueList);
        return valueList;
    }
    
    public PolicyDomElement getPolicyElement(String value){
        // Returns null when no element with that value was read in the last build.
        return (PolicyDomElement)domMap.get(new String(value));
    }
    
    /**
     * Every list element is put in domMap, whatever the filter. If two elements have the same
     * value, the later one replaces the earlier. A list whose parent is not found gives none.
     */
    private List getFilteredAttributesFromList(NetworkObjectDragSourceDefinition.DefinitionList branch) {
        List attributes = new ArrayList();
        PolicyDomElement aParentElement = getPdeForList(branch);
        if (aParentElement == null)
            return attributes;
        List listElems = aParentElement.getChildren(branch.getListName());
        Iterator iter = listElems.iterator();
        while(iter.hasNext()){
            PolicyDomElement listElement = (PolicyDomElement)iter.next();
            PolicyDomAttribute listAttr = listElement.getAttribute(branch.getListAttributeName());
            attributes.add(listAttr);
            domMap.put(listAttr.getValue(),listElement);
        }
        return attributes;
    }
    
    private PolicyDomElement getPdeForList(NetworkObjectDragSourceDefinition.DefinitionList branch) {
        try {
            // A missing list parent yields null instead of an exception, which gives an empty
            // branch and no listener.
            return getNetworkObjectDom().getPolicyDomElement(branch.getListParent());
        } catch (PolicyDomException e) {
            return null;
        }
    }
        
    public PolicyDomPolicy getNetworkObjectDom() {
        return networkObjectDom;
    }

    public NetworkObjectDragSourceDefinition getDefinition() {
        return definition;
    }
    
    public void dispose(){
        // Removes the listener from each list element registered during this model's builds;
        // NetworkObjectTree calls this before replacing the model.
        Iterator listsIt = lists.iterator();
        while (listsIt.hasNext()) {
            PolicyElement pe = (PolicyElement)listsIt.next();
            pe.removeListener(networkObjectListener);
        }
        lists.clear();
    }
}
