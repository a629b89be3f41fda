/*
 * Part of the stand-in for KL Group JClass PageLayout (a commercial library no registry serves):
 * hands a laid out document to the JDK's printing, for the stand-in's PostScript and AWT printers.
 * Written for this project; not the vendor's code.
 */
package com.klg.jclass.page;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.util.List;

/**
 * The pages of a document as the JDK prints them.
 */
public class DocumentPrintable implements Printable, Pageable {

    private final List pages;

    private final PageFormat pageFormat;

    /**
     * @param document a laid out document
     * @param pageFormat the format of every page, or null for a format of each page's own size
     */
    public DocumentPrintable(JCDocument document, PageFormat pageFormat) {
        this.pages = document.getPages();
        this.pageFormat = pageFormat;
    }

    /**
     * @return the number of pages
     */
    public int getNumberOfPages() {
        return pages.size();
    }

    /**
     * @param pageIndex a page, from 0
     * @return the page's format: landscape when the page is wider than high
     */
    public PageFormat getPageFormat(int pageIndex) {
        if (pageFormat != null) {
            return pageFormat;
        }
        JCPage page = (JCPage) pages.get(pageIndex);
        double w = Math.min(page.getWidth(), page.getHeight());
        double h = Math.max(page.getWidth(), page.getHeight());
        Paper paper = new Paper();
        paper.setSize(w, h);
        paper.setImageableArea(0, 0, w, h);
        PageFormat format = new PageFormat();
        format.setPaper(paper);
        format.setOrientation(page.getWidth() > page.getHeight() ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
        return format;
    }

    /**
     * @param pageIndex a page, from 0
     * @return this
     */
    public Printable getPrintable(int pageIndex) {
        return this;
    }

    /**
     * Draws a page; the graphics' origin is the page's top left corner.
     * @return NO_SUCH_PAGE past the last page
     */
    public int print(Graphics graphics, PageFormat format, int pageIndex) {
        if (pageIndex >= pages.size()) {
            return NO_SUCH_PAGE;
        }
        ((JCPage) pages.get(pageIndex)).paint((Graphics2D) graphics);
        return PAGE_EXISTS;
    }
}
