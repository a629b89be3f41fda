package net.talvomex.gui.style;

import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * <code>WatermarkPanel</code> is extending the standard <code>jPanel</code>. It does nothing else than accept an
 * external <code>WatermarkPainter</code> to do the background jobs.
 */
public class WatermarkPanel extends JPanel {

    /** component that is doing the watermark background stuff for this panel */
    WatermarkPainter painter;

    /**
     * Constructor based on a watermark painter
     *
     * @param aPainter A painter reference
     */
    public WatermarkPanel(WatermarkPainter aPainter) {
        super();
        // The painter may be null, in which case only the normal panel painting happens.
        painter = aPainter;
    }

    /**
     * Constructor that is passing the specific layout management on in order to quickly build this type of panel.
     *
     * @param layout  complete <code>LayoutManager</code> reference
     * @param painter Painter reference
     */
    public WatermarkPanel(LayoutManager layout, WatermarkPainter painter) {
        super(layout);
        this.painter = painter;
    }

    /**
     * <code>JPanel</code> override. Overrides thr standard <code>paintComponent(Graphics g)</code>. Before handling
     * over the method to the <code>painter</code>, the super method is called to have the proper layout done.
     *
     * @param g the <code>Graphics</code> object to design the screen on
     */
    protected void paintComponent(Graphics g) {
        // The background is painted first so the painter draws on top of it and is not covered.
        super.paintComponent(g);
        if (painter != null)
            painter.paint(g, this);
    }

    /**
     * Accessor to the current painter object.
     *
     * @return a <code>WatermarkPainter</code> reference.
     */
    public WatermarkPainter getPainter() {
        return painter;
    }

    /**
     * Simple setter for the <code>WatermarkPainter</code>.
     *
     * @param painter a <code>WatermarkPainter</code> reference.
     */
    public void setPainter(WatermarkPainter painter) {
        // The new painter is used from the next repaint on; no repaint is requested here.
        this.painter = painter;
    }
}
