package net.talvomex.cpe.view;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import net.talvomex.cpe.model.AbstractCompositePolicyElement;
import net.talvomex.cpe.schema.Category;
import net.talvomex.cpe.schema.CategoryGroup;
import net.talvomex.cpe.schema.CategoryGroupMap;

/**
 * Tree node that places each added command under category group nodes, taken from its memento's
 * categories. Children are kept either in arrival order or alphabetized. Ordering, checkbox and
 * counting behaviour come from directives read off the model.
 */
public abstract class CategoryTreeNode extends DefaultMutableTreeNode
        implements Cloneable, Comparable {

    /**
     * Used for getting category groups on registrations.
     */
    protected CategoryGroupMap groupMap = CategoryGroupMap.EMPTY_CATEGORY_GROUP_MAP;

    /**
     * The memento that keeps track of it's category information while it's
     * being set up.
     */
    protected CategoryListMemento targetCategoryMemento;

    /**
     * Tracks the created category gropupTreeNodes so we can add the next
     * appropriate ones to it.
     */
    protected Map categoryGroupTreeNodeMap = new HashMap(0);

    /**
     * May be null; every inherited directive then reads false.
     */
    protected AbstractCompositePolicyElement model;

    /**
     * Constructs the node with the model.
     * 
     * @param model model for this node.
     */
    protected CategoryTreeNode(AbstractCompositePolicyElement model) {
        super();
        this.targetCategoryMemento = CategoryListMemento.EMPTY_LIST_MEMENTO;
        this.model = model;
    }

    /**
     * Clones the CategoryTreeNode except it clears the node map.
     */
    public Object clone() {
        // DefaultMutableTreeNode.clone gives a copy with no parent and no children; model, memento
        // and groupMap stay shared.
        CategoryTreeNode clone = (CategoryTreeNode) super.clone();
        // A fresh map keeps the clone from reusing group nodes that hang under the original's
        // parent.
        clone.categoryGroupTreeNodeMap = new HashMap(0);
        return clone;
    }

    /**
     * Sets the memento.
     * 
     * @param memento better be correct.
     */
    public void setTargetCategoryMemento(CategoryListMemento memento) {
        this.targetCategoryMemento = memento;
    }

    /**
     * Sets the groupMap.
     * 
     * @param groupMap
     */
    protected void setGroupMap(CategoryGroupMap groupMap) {
        this.groupMap = groupMap;
    }

    /**
     * Returns an interator through the groups if any this node needs to be
     * added to.
     * 
     * @param category
     * @return null iff this node doesn't need to be added to any groups.
     */
    private Iterator getGroupsFor(Category category) {
        // Keyed by category; no entry yields null, which callers treat the same as an empty group
        // list.
        List catGroupList = groupMap.get(category);

        if (catGroupList == null)
            return null;

        return catGroupList.iterator();
    }

    /**
     * Not supported; always throws. Nodes are added through
     * <code>addOriginal</code> or <code>addGrouped</code>.
     */
    public void add(MutableTreeNode command) {
        // Blocks direct adds so every insertion goes through the ordering and grouping rules;
        // internal code uses super.add.
        throw new RuntimeException();
    }

    /**
     * Adds the command at the end.
     * 
     * @param command
     */
    private void addAtEnd(CategoryTreeNode command) {
        super.add(command);
    }

    /**
     * Directive 2 set means no checkbox.
     */
    protected boolean allowedToShowCheckboxInTree() {
        return !getInheritedDirective(AbstractCompositePolicyElement.PREVENT_CHECKBOX_IN_TREE_DIRECTIVE);
    }

    /**
     * Adds the node the correct way depending on the inherited directive
     * regarding ordering.
     * 
     * @param command
     */
    public void addOriginal(CategoryTreeNode command) {
        // Directive 1 chooses alphabetized insertion over appending.
        if (shouldAlphabetize())
            addAlphabetized(command);
        else
            addAtEnd(command);
    }

    /**
     * Inserts the node into the correct location to keep them alphabetized.
     */
    private void addAlphabetized(CategoryTreeNode node) {
        int insertionPoint = 0;

        // DefaultMutableTreeNode leaves its children vector null until the first add, so it must
        // not be read when empty.
        if (getChildCount() > 0) {

            Object[] array = children.toArray();
            // Only meaningful when the children are already in compareTo order. Example: children
            // "a","c", inserting "b" returns -2, which becomes index 1.
            insertionPoint = Arrays.binarySearch(array, node);

            // convert the returned insertion point to the actual index of
            // the element.
            if (insertionPoint < 0)
                insertionPoint = -(insertionPoint + 1);
        }

        super.insert(node, insertionPoint);
    }

    /**
     * Uses the <code>toString</code> methods that are displayed to do the
     * comparison so that the ordering is exactly like the user sees in the tree.
     */
    public int compareTo(Object o) {
        // Case-insensitive on display text, so "Apple" and "apple" compare equal.
        return toString().compareToIgnoreCase(o.toString());
    }

    /**
     * Returns true iff the child nodes should be alphabetized.
     * 
     * @return
     */
    private boolean shouldAlphabetize() {
        return getInheritedDirective(AbstractCompositePolicyElement.ALPHABETIZE_DIRECTIVE);
    }

    /**
     * Adds the command beneath the group node required by the command if
     * applicable. 
     * Note: this method can return MULTIPLE clones of 
     * <code>command</code> if it was added to multiple groups.
     * 
     * @param command the node who will possibly be grouped.
     * @return List< CategoryTreeNode >
     */
    protected List addGrouped(CategoryTreeNode command) {
        return addGrouped(command, targetCategoryMemento);
    }

    /**
     * Adds the command beneath the group node required by the command if
     * applicable. If the node doesn't need to be grouped, then it's simply
     * added like a normal node. If the node does need to be grouped and the
     * group node doesn't exist, then it's created and the command is added
     * underneath it. If there are multiple groups that it should belong to,
     * then multiple copies are made.
     * Note: this method can return MULTIPLE clones of 
     * <code>command</code> if it was added to multiple groups.
     * 
     * @param command the node who will possibly be grouped.
     * @return List< CategoryTreeNode >
     */
    protected List addGrouped(CategoryTreeNode command,
            CategoryListMemento memento) {

        List newCommandList = new ArrayList();
        CategoryTreeNode newCommand;
        // Looks up groups in the command's own groupMap, for the current category of the memento
        // passed in.
        Iterator categoryGroupIter = command.getGroupsFor(memento.get());

        // No groups: the node is placed as the next category, if any, decides.
        if (categoryGroupIter == null || !categoryGroupIter.hasNext())
            return addWithoutGroup(command, memento);

        while (categoryGroupIter.hasNext()) {
            CategoryGroup group = (CategoryGroup) categoryGroupIter.next();

            // A tree node has one parent, so each real group gets its own clone; a NO_GROUP entry
            // places the original instead.
            if (group != CategoryGroup.NO_GROUP) {
                newCommand = (CategoryTreeNode) command.clone();
                newCommandList.addAll(addToGroup(newCommand, memento, group));
            } else {
                newCommandList.addAll(addWithoutGroup(command, memento));
            }
        }

        return newCommandList;
    }

    /**
     * Gets called when there aren't any groups that match the command
     * registration data.
     */
    private List addWithoutGroup(CategoryTreeNode command,
            CategoryListMemento memento) {

        // Once the categories run out the command is appended, never alphabetized. Otherwise
        // grouping retries with the next category.
        if (!memento.hasMoreCategories())
            addAtEnd(command);
        else
            return skipCurrentCategory(command, memento);
        return Collections.singletonList(command);
    }

    /**
     * Add the command to the correct group node, this method should only be
     * called if it knows that it has a group to be added to.
     * 
     * @param command
     * @param memento
     * @param group
     */
    private List addToGroup(CategoryTreeNode command,
            CategoryListMemento memento, CategoryGroup group) {

        CategoryTreeNode groupNode = (CategoryTreeNode) getNodeForGroup(group,
                memento);

        // The group node groups by its own memento, which createCategoryGroupTreeNode set one
        // category further down.
        return groupNode.addGrouped(command);
    }

    /**
     * Also prepares the memento for the recursive call.
     */
    private List skipCurrentCategory(CategoryTreeNode command,
            CategoryListMemento memento) {

        return addGrouped(command, memento.getNextMemento());
    }

    /**
     * Returns the <code>CategoryGroupTreeNode</code> for the CategoryGroup
     * using the memento. It creates the node if it doesn't exist.
     * 
     * @param group
     * @param memento
     * @return DefaultMutableTreeeNode
     */
    private DefaultMutableTreeNode getNodeForGroup(CategoryGroup group,
            CategoryListMemento memento) {

        // One group node per CategoryGroup, so later commands in the same group share it; lookup
        // relies on CategoryGroup equality.
        DefaultMutableTreeNode groupNode = (DefaultMutableTreeNode) categoryGroupTreeNodeMap
                .get(group);

        if (groupNode == null)
            groupNode = createCategoryGroupTreeNode(group, memento);

        return groupNode;
    }

    /**
     * Creates and registers a CategoryGroupTreeNode.
     * 
     * @param group
     * @param memento
     * @return DefaultMutableTreeNode
     */
    private DefaultMutableTreeNode createCategoryGroupTreeNode(
            CategoryGroup group, CategoryListMemento memento) {

        CategoryGroupTreeNode node;

        node = new CategoryGroupTreeNode(group);
        // Commands inside this group are grouped by the next category level.
        node.setTargetCategoryMemento(memento.getNextMemento());

        addInOrder(node);
        categoryGroupTreeNodeMap.put(group, node);

        return node;
    }

    /**
     * Inserts the group node before the first child that is not a group node
     * or that it sorts before; otherwise adds it at the end.
     * 
     * @param node
     */
    private void addInOrder(CategoryGroupTreeNode node) {

        // Group nodes stay ahead of all other children and sorted among themselves. With [G"b",
        // cmd "x"]: G"a" goes to index 0, and G"c" goes to index 1, before "x".
        for (int i = 0; i < getChildCount(); i++) {
            if (shouldInsertBefore(node, getChildAt(i))) {
                super.insert(node, i);
                return;
            }
        }

        addAtEnd(node);
    }

    /**
     * Returns true iff <code>nodeToInsert</code> should be inserted before <code>testForInsertionPoint</code>.
     * 
     * @param nodeToInsert The node we want to insert.
     * @param testForInsertionPoint The node we're checking to see if 
     * <code>nodeTotInsert</code> should be inserted before it. 
     * @return boolean
     */
    private boolean shouldInsertBefore(CategoryGroupTreeNode nodeToInsert,
            Object testForInsertionPoint) {

        if (notCatGroupTreeNode(testForInsertionPoint))
            return true;

        return isLessThan(nodeToInsert, testForInsertionPoint);
    }

    /**
     * Returns whether <code>nodeToInsert</code> alphabetically comes before <code>testForInsertionPoint</code>.
     * 
     * @param nodeToInsert The node we want to insert.
     * @param testForInsertionPoint The node we're checking to see if 
     * <code>nodeTotInsert</code> should be inserted before it. 
     * @return boolean
     */
    private boolean isLessThan(CategoryGroupTreeNode nodeToInsert,
            Object testForInsertionPoint) {
        // Equal names give 0, so a new group goes after an existing one of the same name.
        return nodeToInsert.compareTo(testForInsertionPoint) < 0;
    }

    /**
     * Returns true iff the <code>o</code> is not a CategoryGroupTreeNode.
     * 
     * @param o
     * @return boolean
     */
    private boolean notCatGroupTreeNode(Object o) {
        return !(o instanceof CategoryGroupTreeNode);
    }

    /**
     * Returns the countable child count, or zero if this node shouldn't
     * count its children.
     * 
     * @return int
     */
    public final int getCountableChildCount() {
        // Zero whenever directive 0 is off, whatever the descendants hold.
        if (shouldCount())
            return countCountableChildren();

        return 0;
    }

    /**
     * Returns the total countable children of this node. 
     * 
     * @return int
     */
    protected int countCountableChildren() {
        int total = 0;

        Enumeration children = children();
        while (children.hasMoreElements()) {
            // Every child must be a CategoryTreeNode, or this cast throws ClassCastException.
            CategoryTreeNode catNode = (CategoryTreeNode) children
                    .nextElement();
            total += catNode.getCountableChildCount();
        }

        return total;
    }

    /**
     * Returns whether or not the node should render the counts next to the
     * label.
     * 
     * @return boolean
     */
    public boolean shouldRenderCount() {
        return countingDirective();
    }

    /**
     * Returns whether or not the node should count it's own children.
     *  
     * @return boolean
     */
    public boolean shouldCount() {
        return countingDirective();
    }

    /**
     * Returns the truth of the counting directive.
     * 
     * @return boolean
     */
    private boolean countingDirective() {
        // Directive 0 governs both counting and showing the count.
        return getInheritedDirective(AbstractCompositePolicyElement.COUNT_NODES_DIRECTIVE);
    }

    /**
     * Returns the truth of <code>directive</code> based on the models directive.
     * 
     * @param directive
     * @return boolean
     */
    protected boolean getInheritedDirective(int directive) {
        if (model == null)
            return false;

        return model.getInheritedDirective(directive);
    }

}
