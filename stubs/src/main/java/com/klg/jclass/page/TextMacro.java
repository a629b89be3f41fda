/*
 * Stand-in for KL Group JClass PageLayout's com.klg.jclass.page.TextMacro (a commercial library no
 * registry serves). Written from its callers in net.talvomex.cpe.view.export; not the vendor's code.
 */
package com.klg.jclass.page;

/**
 * Text filled in when a page is output.
 */
public class TextMacro {

    /** The number of the page, counted from 1. */
    public static final TextMacro PAGE_NUMBER = new TextMacro();

    private TextMacro() {
    }

    /**
     * @param page the page being output, or a template
     * @return the text of the macro on that page
     */
    String evaluate(JCPage page) {
        return String.valueOf(page == null ? 0 : page.getPageNumber());
    }
}
