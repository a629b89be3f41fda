package net.talvomex.gui.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.JComponent;

/**
 * Filler component that draws a horizontal line ending in a right-pointing arrow head. Its size
 * comes entirely from the dimensions it is given.
 */
class DirectionalArrow extends JComponent {
    private Dimension minimumSize;
    private Dimension preferredSize;
    private Dimension maxSize;

    public void changeShape(
        Dimension min,
        Dimension pref,
        Dimension max) {

        minimumSize = min;
        preferredSize = pref;
        maxSize = max;

        // invalidate only marks the layout stale, so the new sizes apply at the next validation;
        // it does not repaint.
        invalidate();
    }

    public DirectionalArrow(
        Dimension min,
        Dimension pref,
        Dimension max) {

        minimumSize = min;
        preferredSize = pref;
        maxSize = max;
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.setColor(Color.black);
        // Geometry comes from the clip rectangle. For x 0, width 40 and height 10, the line runs
        // from 0 to 40 at y 5, and the head spans x 36 to 40, y 1 to 9.
        Rectangle rect = g.getClipBounds();
        int right = rect.x + rect.width;
        int middle = rect.height / 2;
        int size = 4;
        g.drawLine(rect.x, middle, right, middle);

        // arrow head pointing right at the end of the line
        g.fillPolygon(
            new int[] { right, right - size, right - size },
                new int[] { middle, middle - size, middle + size }, 3);
    }

    /**
     * These return the stored Dimension objects themselves, so changing one changes this
     * component's size hint.
     */
    public Dimension getMinimumSize() {
        return minimumSize;
    }

    public Dimension getPreferredSize() {
        return preferredSize;
    }

    public Dimension getMaximumSize() {
        return maxSize;
    }

    // Accessibility support

    protected AccessibleContext accessibleContext = null;

    /**
     * Gets the AccessibleContext associated with this DirectionalArrow.
     * A new AccessibleDirectionalArrow instance is created if necessary.
     *
     * @return an AccessibleDirectionalArrow that serves as the
     *         AccessibleContext of this DirectionalArrow
     */
    public AccessibleContext getAccessibleContext() {
        // Created on first request and reused afterwards.
        if (accessibleContext == null) {
            accessibleContext = new AccessibleDirectionalArrow();
        }
        return accessibleContext;
    }

    /**
     * This class implements accessibility support for the
     * <code>DirectionalArrow</code> class.
     * @see AccessibleContext
     */
    protected class AccessibleDirectionalArrow
            extends AccessibleAWTComponent {

        /**
         * Constructs an AccessibleDirectionalArrow.
         */
        protected AccessibleDirectionalArrow() {
            super();
        }

        /**
         * Gets the role of this object.
         *
         * @return an instance of AccessibleRole describing the role of the object
         * @see AccessibleRole
         */
        public AccessibleRole getAccessibleRole() {
            return AccessibleRole.FILLER;
        }
    }
}
