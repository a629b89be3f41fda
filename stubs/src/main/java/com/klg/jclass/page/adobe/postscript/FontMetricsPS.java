/*
 * Stand-in for KL Group JClass PageLayout's com.klg.jclass.page.adobe.postscript.FontMetricsPS (a
 * commercial library no registry serves). Written from its callers in net.talvomex.cpe.view.export;
 * not the vendor's code.
 */
package com.klg.jclass.page.adobe.postscript;

import com.klg.jclass.page.JCUnit;

import java.awt.Font;
import java.awt.font.FontRenderContext;

/**
 * Measures text set in a font.
 */
public class FontMetricsPS {

    private final Font font;

    /**
     * @param font the font to measure text in
     */
    public FontMetricsPS(FontPS font) {
        this.font = font.getFont();
    }

    /**
     * @return the Java font measured
     */
    public Font getFont() {
        return font;
    }

    /**
     * @param unit the unit of the result
     * @param size the font size in points
     * @param text the text
     * @return the width of the text set in the font at that size
     */
    public double stringWidth(JCUnit unit, int size, String text) {
        double points = font.deriveFont((float) size).getStringBounds(text, new FontRenderContext(null, true, true)).getWidth();
        return unit.fromPoints(points);
    }
}
