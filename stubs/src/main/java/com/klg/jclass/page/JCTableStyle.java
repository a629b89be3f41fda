/*
 * Stand-in for KL Group JClass PageLayout's com.klg.jclass.page.JCTableStyle (a commercial library no
 * registry serves). Written from its callers in net.talvomex.cpe.view.export; not the vendor's code.
 */
package com.klg.jclass.page;

import java.awt.Color;

/**
 * How a table is drawn: its rule width and the shade of its header rows.
 */
public class JCTableStyle {

    /** Half-point black rules around every cell; header rows shaded light grey. */
    public static final JCTableStyle STYLE_1 = new JCTableStyle(0.5, new Color(0xE0, 0xE0, 0xE0));

    /** Width of the rules in points. */
    final double ruleWidth;

    /** Background of the header rows. */
    final Color headerBackground;

    private JCTableStyle(double ruleWidth, Color headerBackground) {
        this.ruleWidth = ruleWidth;
        this.headerBackground = headerBackground;
    }
}
