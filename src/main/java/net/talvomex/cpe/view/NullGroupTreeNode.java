/*
 * Test node built with a test instance and a model.
 */
package net.talvomex.cpe.view;

import javax.swing.tree.DefaultMutableTreeNode;

import net.talvomex.cpe.model.AbstractCompositePolicyElement;
import net.talvomex.cpe.schema.CategoryGroup;

final class NullGroupTreeNode extends CategoryTreeNode {

    private final CategoryTreeNodeTest test;

    NullGroupTreeNode(CategoryTreeNodeTest test,
            AbstractCompositePolicyElement model) {
        super(model);
        this.test = test;
    }

    /**
     * The base method with this signature is private, so this method does not replace it.
     */
    protected DefaultMutableTreeNode createCategoryGroupTreeNode(
            CategoryGroup group, CategoryListMemento memento) {

        return null;
    }

}
