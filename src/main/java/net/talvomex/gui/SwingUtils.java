package net.talvomex.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Static helpers for windows, tables and the event dispatch thread.
 */
public class SwingUtils {

    private SwingUtils() {
    }

    /**
     * Returns the usable size of the screen the component is on (the default screen when it is
     * not shown yet), less the task bars and other screen insets.
     *
     * @param component a component, or null for the default screen
     * @return a new Dimension
     */
    public static Dimension getScreenSize(Component component) {
        Rectangle bounds = getScreenBounds(component);
        return new Dimension(bounds.width, bounds.height);
    }

    /**
     * Centers the window on its owner when the owner is showing, otherwise on the usable area of
     * its screen.
     *
     * @param window the window to move
     */
    public static void centerWindow(Window window) {
        Window owner = window.getOwner();
        Rectangle area;
        if (owner != null && owner.isShowing()) {
            area = owner.getBounds();
        } else {
            area = getScreenBounds(window);
        }
        Dimension size = window.getSize();
        int x = area.x + (area.width - size.width) / 2;
        int y = area.y + (area.height - size.height) / 2;
        Rectangle screen = getScreenBounds(window);
        // keep the title bar on the screen
        x = Math.max(screen.x, Math.min(x, screen.x + screen.width - size.width));
        y = Math.max(screen.y, Math.min(y, screen.y + screen.height - size.height));
        window.setLocation(x, y);
    }

    /**
     * Shrinks the window, keeping its aspect as far as possible, so that neither side is larger
     * than the given fraction of the usable screen. A window that already fits is left as it is.
     *
     * @param window the window, usually packed
     * @param fraction of the screen width and height the window may take, e.g. 0.85
     */
    public static void adjustWindowSizeToFitScreen(Window window, double fraction) {
        Dimension screen = getScreenSize(window);
        Dimension size = window.getSize();
        int maxWidth = (int) (screen.width * fraction);
        int maxHeight = (int) (screen.height * fraction);
        if (size.width > maxWidth || size.height > maxHeight) {
            window.setSize(Math.min(size.width, maxWidth), Math.min(size.height, maxHeight));
            window.validate();
        }
    }

    /**
     * Runs the runnable on the event dispatch thread and waits for it: directly when called on that
     * thread, else through <code>SwingUtilities.invokeAndWait</code>.
     *
     * @param runnable the work
     * @throws InterruptedException if the waiting thread is interrupted
     * @throws InvocationTargetException if the runnable throws
     */
    public static void safelyInvokeAndWait(Runnable runnable)
            throws InterruptedException, InvocationTargetException {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeAndWait(runnable);
        }
    }

    /**
     * Returns the view index of the column under the point's x position. A point left of the
     * first column gives the first, one right of the last column gives the last.
     *
     * @param table a table with at least one column
     * @param point a point in table (or header) coordinates
     * @return a view column index
     */
    public static int getTableColumnFromPoint(JTable table, Point point) {
        int column = table.getColumnModel().getColumnIndexAtX(point.x);
        if (column < 0) {
            column = point.x < 0 ? 0 : table.getColumnCount() - 1;
        }
        return column;
    }

    /**
     * @return true when the Windows look and feel runs with the XP visual styles, whose table
     *         headers draw their own way
     */
    public static boolean isXpThemed() {
        if (!"Windows".equals(UIManager.getLookAndFeel().getID())) {
            return false;
        }
        Object themeActive = Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive");
        return Boolean.TRUE.equals(themeActive);
    }

    private static Rectangle getScreenBounds(Component component) {
        GraphicsConfiguration config = component == null ? null : component.getGraphicsConfiguration();
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Rectangle bounds;
        Insets insets;
        if (config != null) {
            bounds = config.getBounds();
            insets = toolkit.getScreenInsets(config);
        } else {
            Dimension size = toolkit.getScreenSize();
            bounds = new Rectangle(0, 0, size.width, size.height);
            insets = toolkit.getScreenInsets(GraphicsEnvironment.getLocalGraphicsEnvironment()
                    .getDefaultScreenDevice().getDefaultConfiguration());
        }
        return new Rectangle(bounds.x + insets.left, bounds.y + insets.top,
                bounds.width - insets.left - insets.right,
                bounds.height - insets.top - insets.bottom);
    }
}
