/*
 * A CategoryTreeNode subclass that keeps a reference to its CategoryTreeNodeTest and produces no
 * tree node for any category group.
 */
package net.talvomex.cpe.view;

import javax.swing.tree.DefaultMutableTreeNode;

import net.talvomex.cpe.model.AbstractCompositePolicyElement;
import net.talvomex.cpe.schema.CategoryGroup;

final class CategoryTreeNodeTest$1 extends CategoryTreeNode {
	final CategoryTreeNodeTest owner;

    CategoryTreeNodeTest$1(CategoryTreeNodeTest test, AbstractCompositePolicyElement model) {
        super(model);
        owner = test;
    }

    /**
     * Returns null for every group and memento, ignoring both arguments.
     */
    protected DefaultMutableTreeNode createCategoryGroupTreeNode(CategoryGroup group, CategoryListMemento categoriesInChild) {
        return null;
    }
}
