/*
 * Stand-in for KL Group JClass PageLayout's com.klg.jclass.page.JCDocument (a commercial library no
 * registry serves). Written from its callers in net.talvomex.cpe.view.export; not the vendor's code.
 */
package com.klg.jclass.page;

import java.awt.print.PrinterException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A document: its page templates, the pages made from them, and the printer it is output through.
 */
public class JCDocument {

    private final JCPrinter printer;

    /** JCPage templates, as read by JCPageTemplate.loadTemplates. */
    private final List templates;

    private final List pages = new ArrayList();

    /**
     * @param printer the printer the document is output through
     * @param templates the page templates (JCPage), the first of them for the first page
     */
    public JCDocument(JCPrinter printer, List templates) {
        this.printer = printer;
        this.templates = templates;
    }

    /**
     * @param name a template's name
     * @return the template of that name (changing it changes the pages made from it later), or null
     */
    public JCPage stringToTemplate(String name) {
        for (Iterator it = templates.iterator(); it.hasNext();) {
            JCPage template = (JCPage) it.next();
            if (template.getName().equals(name)) {
                return template;
            }
        }
        return null;
    }

    /**
     * Outputs the pages through the printer; a document without pages gets one from its first template.
     * @throws IOException if the output cannot be written
     * @throws PrinterException if the printing service fails
     */
    public void print() throws IOException, PrinterException {
        if (pages.isEmpty()) {
            addPage(null);
        }
        printer.printDocument(this);
    }

    /**
     * Adds a page made from a template.
     * @param template the template, or null for the first one
     * @return the new page, numbered after the last one
     */
    JCPage addPage(JCPage template) {
        if (template == null) {
            template = (JCPage) templates.get(0);
        }
        JCPage page = template.copy(pages.size() + 1);
        pages.add(page);
        return page;
    }

    /**
     * @return the pages (JCPage) in order, for the printers
     */
    public List getPages() {
        return Collections.unmodifiableList(pages);
    }
}
