package net.talvomex.gui.style;

import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Paints the background of a component, behind its children.
 *
 * @see WatermarkPanel
 */
public interface WatermarkPainter
{
    /**
     * @param g - the component's graphics.
     * @param component - the component painted.
     */
    public void paint(Graphics g, JComponent component);
}
