/*
 * Stand-in for KL Group JClass PageLayout's com.klg.jclass.page.JCFlow (a commercial library no
 * registry serves). Written from its callers in net.talvomex.cpe.view.export; not the vendor's code.
 */
package com.klg.jclass.page;

import java.util.List;

/**
 * Flows content into the flow frames of a document's pages, adding pages as they fill.
 */
public class JCFlow {

    private final JCDocument document;

    private JCTextStyle currentTextStyle = JCTextStyle.NORMAL;

    /**
     * @param document the document to flow content into
     */
    public JCFlow(JCDocument document) {
        this.document = document;
    }

    /**
     * @return the page content flows into now; the document's first page is made from its first
     *         template when it has none
     */
    public JCPage getCurrentPage() {
        List pages = document.getPages();
        return pages.isEmpty() ? document.addPage(null) : (JCPage) pages.get(pages.size() - 1);
    }

    /**
     * @param style the style of text flowed from now on
     */
    public void setCurrentTextStyle(JCTextStyle style) {
        currentTextStyle = style;
    }

    /**
     * Places a table below what the flow frame already holds, going on to new pages (made from
     * the template the page names) while rows are left.
     * @param table the table
     */
    public void print(JCPageTable table) {
        JCPage page = getCurrentPage();
        int row = table.place(page.getFlowFrame(), 0, page);
        while (row < table.getRowCount()) {
            page = document.addPage(document.stringToTemplate(page.getFlowPageName()));
            row = table.place(page.getFlowFrame(), row, page);
        }
    }
}
