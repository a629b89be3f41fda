/*
 * Lets a component report an integer indentation level; LinkButton, for one, always reports 1.
 */
package net.talvomex.cpe.view;

public interface Indentable {
    public int getIndentation();
}
