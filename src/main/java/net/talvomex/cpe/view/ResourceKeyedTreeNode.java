/*
 * Gives a tree node a resource key plus a fallback key.
 */
package net.talvomex.cpe.view;

public interface ResourceKeyedTreeNode
{
    public String getResourceKey();
    public String getBackupResourceKey();
}
