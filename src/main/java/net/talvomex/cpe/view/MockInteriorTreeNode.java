/*
 * Concrete InteriorTreeNode with fixed resource keys, null primary and empty backup, leaving all
 * state logic inherited.
 */
package net.talvomex.cpe.view;

import net.talvomex.cpe.model.AbstractCompositePolicyElement;

public class MockInteriorTreeNode extends InteriorTreeNode {

    public MockInteriorTreeNode(AbstractCompositePolicyElement userObject) {
        super(userObject);
    }

    public String getResourceKey() {
        return null;
    }

    public String getBackupResourceKey() {
        return "";
    }
}
