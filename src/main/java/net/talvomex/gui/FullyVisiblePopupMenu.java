package net.talvomex.gui;

import javax.swing.JPopupMenu;

/**
 * A popup menu that is always shown whole: near the right or bottom edge of the screen it opens to
 * the left of or above the requested point. <code>JPopupMenu.show</code> already moves a popup
 * into the usable screen area, so this class only names that promise; subclasses override
 * <code>show(Component, int, int)</code> to veto or move the popup.
 */
public class FullyVisiblePopupMenu extends JPopupMenu {

    public FullyVisiblePopupMenu() {
        super();
    }
}
