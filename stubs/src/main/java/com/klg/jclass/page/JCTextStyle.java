/*
 * Stand-in for KL Group JClass PageLayout's com.klg.jclass.page.JCTextStyle (a commercial library no
 * registry serves). Written from its callers in net.talvomex.cpe.view.export; not the vendor's code.
 */
package com.klg.jclass.page;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

/**
 * How text is set: its font, its alignment in the frame and its tab stops.
 */
public class JCTextStyle {

    /** Alignment code of this stand-in: text set flush right. */
    public static final int ALIGN_RIGHT = 2;

    /** Alignment code of this stand-in: text centred. Any other code sets text flush left. */
    public static final int ALIGN_CENTER = 4;

    /** Plain 10 point text. */
    public static final JCTextStyle NORMAL = new JCTextStyle(new Font("SansSerif", Font.PLAIN, 10));

    /** Bold 12 point text. */
    public static final JCTextStyle HEADING_BOLD = new JCTextStyle(new Font("SansSerif", Font.BOLD, 12));

    private Font font;

    private int alignment;

    /** Tab stops in points, in the order added. */
    private final List tabs = new ArrayList();

    /**
     * A style with plain 10 point text, flush left, without tab stops.
     */
    public JCTextStyle() {
        this(new Font("SansSerif", Font.PLAIN, 10));
    }

    private JCTextStyle(Font font) {
        this.font = font;
    }

    /**
     * @param font the font of the text
     */
    public void setFont(Font font) {
        this.font = font;
    }

    /**
     * @return the font of the text
     */
    public Font getFont() {
        return font;
    }

    /**
     * Adds a tab stop; a tab character in the text moves on to the next stop.
     * @param number the stop's number (stops are kept in the order added)
     * @param position the stop's distance from the frame's left edge
     */
    public void addTab(int number, JCUnit.Measure position) {
        tabs.add(new Double(position.points()));
    }

    /**
     * @param alignment 4 centres the text, 2 sets it flush right, any other code flush left
     */
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /**
     * @return the alignment code, for the printers
     */
    public int getAlignment() {
        return alignment;
    }

    /**
     * @param x a position in points from the frame's left edge
     * @return the next tab stop after it, or x plus half an inch if there is none
     */
    double nextTab(double x) {
        for (int i = 0; i < tabs.size(); i++) {
            double tab = ((Double) tabs.get(i)).doubleValue();
            if (tab > x) {
                return tab;
            }
        }
        return x + 36;
    }
}
