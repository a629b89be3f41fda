/*
 * Stand-in for KL Group JClass PageLayout's com.klg.jclass.page.adobe.postscript.FontPS (a commercial
 * library no registry serves). Written from its callers in net.talvomex.cpe.view.export; not the
 * vendor's code.
 */
package com.klg.jclass.page.adobe.postscript;

import java.awt.Font;

/**
 * A font as the PostScript output sets it.
 */
public class FontPS {

    private final Font font;

    private FontPS(Font font) {
        this.font = font;
    }

    /**
     * @param font a Java font
     * @return the font PostScript output sets it in
     */
    public static FontPS getNativeFont(Font font) {
        return new FontPS(font);
    }

    Font getFont() {
        return font;
    }
}
