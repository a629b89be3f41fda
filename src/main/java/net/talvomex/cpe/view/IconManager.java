/*
 * Shared Swing icons for the view, each loaded once when the class initialises from an image
 * resource in this class's package. Every component uses the same Icon objects, so changing one in
 * place changes it everywhere.
 */
package net.talvomex.cpe.view;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconManager {
    /**
     * getResource resolves the bare file name relative to this class's package; if a file is
     * missing it returns null, ImageIcon then throws NullPointerException, and the whole class
     * fails to initialise, so every icon becomes unavailable.
     */
    public static final Icon spacerIcon = new ImageIcon(IconManager.class.getResource("spacer.png")); //$NON-NLS-1$

    public static final Icon errorIcon = new ImageIcon(IconManager.class.getResource("ErrorIcon.png")); //$NON-NLS-1$

    public static final Icon mixedIcon = new ImageIcon(IconManager.class.getResource("MixedIcon.png")); //$NON-NLS-1$

    public static final Icon mixedErrorIcon = new ImageIcon(IconManager.class.getResource("MixedErrorIcon.png")); //$NON-NLS-1$

    public static final Icon moveUpIcon = new ImageIcon(IconManager.class.getResource("moveUp.png")); //$NON-NLS-1$

    public static final Icon moveDownIcon = new ImageIcon(IconManager.class.getResource("moveDown.png")); //$NON-NLS-1$

    public static final Icon listNewIcon = new ImageIcon(IconManager.class.getResource("listNew.png")); //$NON-NLS-1$

    public static final Icon listRemoveIcon = new ImageIcon(IconManager.class.getResource("listRemove.png")); //$NON-NLS-1$

    public static final Icon listEditIcon = new ImageIcon(IconManager.class.getResource("listEdit.png")); //$NON-NLS-1$

    public static final Icon copyIcon = new ImageIcon(IconManager.class.getResource("copy.png")); //$NON-NLS-1$

    public static final Icon pasteIcon = new ImageIcon(IconManager.class.getResource("paste.png")); //$NON-NLS-1$

    public static final Icon pinIcon = new ImageIcon(IconManager.class.getResource("pin.png")); //$NON-NLS-1$

    /**
     * Names are case-sensitive inside a jar: Save.png and the lowercase copy.png must match the
     * file names exactly.
     */
    public static final Icon saveIcon = new ImageIcon(IconManager.class.getResource("Save.png")); //$NON-NLS-1$

    public static final Icon saveAsIcon = new ImageIcon(IconManager.class.getResource("SaveAs.png")); //$NON-NLS-1$

    public static final Icon printIcon = new ImageIcon(IconManager.class.getResource("Print.png")); //$NON-NLS-1$

    public static final Icon groupIcon = new ImageIcon(IconManager.class.getResource("Group.png")); //$NON-NLS-1$

    public static final Icon helpIcon = new ImageIcon(IconManager.class.getResource("Help.png")); //$NON-NLS-1$

    public static final Icon policyIcon = new ImageIcon(IconManager.class.getResource("Policy.png")); //$NON-NLS-1$

    public static final Icon searchIcon = new ImageIcon(IconManager.class.getResource("Search.png")); //$NON-NLS-1$

    /**
     * The field name and the file name differ here, so renaming one does not rename the other.
     */
    public static final Icon configureListIcon = new ImageIcon(IconManager.class.getResource("ListConfiguration.png")); //$NON-NLS-1$

    public static final Icon firstIcon = new ImageIcon(IconManager.class.getResource("first.png")); //$NON-NLS-1$

    public static final Icon previousIcon = new ImageIcon(IconManager.class.getResource("previous.png")); //$NON-NLS-1$

    public static final Icon nextIcon = new ImageIcon(IconManager.class.getResource("next.png")); //$NON-NLS-1$

    /**
     * New icons follow the same pattern; the image must be packaged beside this class or class
     * loading fails.
     */
    public static final Icon lastIcon = new ImageIcon(IconManager.class.getResource("last.png")); //$NON-NLS-1$

}
