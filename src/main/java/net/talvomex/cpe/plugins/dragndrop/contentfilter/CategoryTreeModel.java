/*
 * Builds a Swing tree of content-filter categories grouped under their groups, from a resource
 * bundle whose keys start with "group". buildModel fills the label lists and the label-to-id maps
 * once, at construction. buildTree then walks the group labels and adds one branch per group,
 * holding the categories that match the filter text. refresh clears the root and repeats only the
 * tree step with a new filter, reusing the maps built at construction.
 */
package net.talvomex.cpe.plugins.dragndrop.contentfilter;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import net.talvomex.cpe.I18n;

public class CategoryTreeModel extends DefaultTreeModel {

	private static final String GROUP_KEY = "group";
	private static final String SCHEMA_PREFIX = "http://www.talvomex.net/cml/NetworkProtector/cflt:";
	/**
	 * Maps each category label to its category id, taken from bundle keys that have a fourth
	 * dot-separated part.
	 */
	private HashMap display2ModelCategoryMap;
	/**
	 * Maps each group label to its group id; addBranch also adds counted labels such as "Name (3)"
	 * that point to the same id.
	 */
	private HashMap display2ModelGroupMap;
	/**
	 * Uncounted group labels in bundle key order; every rebuild walks these, so counted labels
	 * never feed back into later rebuilds.
	 */
	private ArrayList groupList;
	/**
	 * Maps each category id to the id of the group it belongs to.
	 */
	private HashMap category2GroupMap;
	private ArrayList categoryList;
	
	/**
	 * The maps must exist before any branch is built, so buildModel has to run before buildTree.
	 */
	public CategoryTreeModel(String aPrefix, TreeNode root, String filterCriteria) {
		super(root);
		buildModel();
		buildTree(root, filterCriteria);
	}
	
	public void refresh(String filterCriteria) {
		((DefaultMutableTreeNode) getRoot()).removeAllChildren();
		buildTree((TreeNode) getRoot(), filterCriteria);
		reload();
	}
	
	private void buildTree(TreeNode root, String filterCriteria) {
		buildTreeNodes(filterCriteria);
	}

	public String getModelName(String displayName) {
		return (String)display2ModelCategoryMap.get(displayName);
	}

	/**
	 * The id of the group whose branch shows the given label, with its count.
	 */
	public String getGroupModelName(String displayName) {
		return (String)display2ModelGroupMap.get(displayName);
	}

	private void buildTreeNodes(String filterCriteria) {
		Iterator branches = groupList.iterator();
		while(branches.hasNext()) {
			String branch = (String)branches.next();
			addBranch(branch, filterCriteria);
		}
	}
	
	private void addBranch(String branch, String filterCriteria) {
		DefaultMutableTreeNode branchNode = new DefaultMutableTreeNode(branch);
		
		int leafCount = addLeafs(branchNode, branch, filterCriteria);
		if(leafCount > 0) {
			// Relabels the branch with its leaf count, e.g. a branch with 3 matching leaves shows
			// "Name (3)", which names the group too. A branch with no matching leaves is never
			// added to the root.
			Object groupId = display2ModelGroupMap.get(branch);
			branch = branchNode.getUserObject().toString() + " (" + leafCount + ")";
			display2ModelGroupMap.put(branch, groupId);
			branchNode.setUserObject(branch);
			((DefaultMutableTreeNode)this.getRoot()).add(branchNode);
		}
	}
	
	private boolean contains(String text, String fragment) {
		// The match ignores case, so the fragment "mail" is found in "E-Mail Sites".
		return (text.toLowerCase().indexOf(fragment.toLowerCase()) > -1);
	}
	
	/**
	 * An empty filter matches every category; otherwise the filter matches as a case-insensitive
	 * substring, else as a regex over the whole label. Because the substring test runs first, a
	 * malformed pattern such as "a(" still adds labels containing "a(" and skips only the others.
	 */
	private int addLeafs(DefaultMutableTreeNode parent, String branch, String filterCriteria) {
		int leafCount = 0;
		Iterator values = getAvailableValues(branch).iterator();
		while(values.hasNext()) {
			Object node = values.next();
			try {
				if (filterCriteria.equals("") || contains(node.toString(), filterCriteria) || Pattern.matches(filterCriteria, node.toString())) {
					DefaultMutableTreeNode newLeaf = new DefaultMutableTreeNode(node);
					parent.add(newLeaf);
					leafCount++;
				}
			} catch (PatternSyntaxException doNothing) {
				//Malformed regex: the node is skipped
			}
		}
		return leafCount;
		
	}

	/**
	 * For each category, this goes from label to category id to group id, and keeps the labels
	 * whose group id equals the branch's own id.
	 */
	private List getAvailableValues(String branch) {
		List available = new ArrayList();
		String branchId = display2ModelGroupMap.get(branch).toString();
		Iterator nodes = categoryList.iterator();
		while(nodes.hasNext()) {
			String node = nodes.next().toString();
			String nodeId = display2ModelCategoryMap.get(node).toString();
			String groupId = category2GroupMap.get(nodeId).toString();
			if(branchId.equals(groupId)) {
				available.add(node);
			}
		}
		return available;
	}
	
	private void buildModel() {
		display2ModelGroupMap = new HashMap();
		display2ModelCategoryMap = new HashMap();
		groupList = new ArrayList();
		categoryList = new ArrayList();
		category2GroupMap = new HashMap();
		ResourceBundle bundle = I18n.getBundle("http://www.talvomex.net/cml/NetworkProtector/cflt");
		List keys = buildKeys(bundle.getKeys());
		processProperties(keys);
	}
	
	/**
	 * A key with fewer than four dot-separated parts is a group; otherwise it is a category in the
	 * group named by its second part. For example, "group.7.name" gives group "7", and
	 * "group.7.x.12" gives category "12" in group "7".
	 */
	private void processProperties(List keys) {
		Iterator keyIter = keys.iterator();
		while(keyIter.hasNext()) {
			String key = keyIter.next().toString();
			String groupId = getGroupId(key);
			String categoryId = getCategoryId(key);
			String value = CategoryTree.getI18nValue(SCHEMA_PREFIX, key);
			if(categoryId == null) {
				groupList.add(value);
				// With duplicate labels, the later key overwrites the map entry, while the list
				// keeps both labels.
				display2ModelGroupMap.put(value, groupId);
			}
			else {
				categoryList.add(value);
				category2GroupMap.put(categoryId, groupId);
				display2ModelCategoryMap.put(value, categoryId);
			}
		}
	}

	private String getGroupId(String key) {
		String[] part = key.split("\\.");
		// A key with no dot has no second part, so this throws ArrayIndexOutOfBoundsException.
		return part[1];
	}
	
	private String getCategoryId(String key) {
		String[] part = key.split("\\.");
		if(part.length < 4) return null;
		return part[3];
	}

	private List buildKeys(Enumeration allKeys) {
		List keys = new ArrayList();
		while(allKeys.hasMoreElements()) {
			String aKey = allKeys.nextElement().toString();
			if(aKey.startsWith(GROUP_KEY)) keys.add(aKey);
		}
		return keys;
	}

}
