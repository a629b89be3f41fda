/*
 * Stand-in for KL Group JClass PageLayout's com.klg.jclass.page.JCPage (a commercial library no
 * registry serves). Written from its callers in net.talvomex.cpe.view.export; not the vendor's code.
 */
package com.klg.jclass.page;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A page, or a template pages are made from: its size and its named frames. Lengths are kept in
 * points from the page's top left corner.
 */
public class JCPage {

    private final String name;

    private double width;

    private double height;

    /** Frames by name, in template order. */
    private final Map frames = new LinkedHashMap();

    /** Name of the frame flowing text and tables go into. */
    private final String flowFrameName;

    /** Name of the template the page after this one is made from. */
    private final String flowPageName;

    /** 1 for the first page of a document, 0 for a template. */
    private final int pageNumber;

    JCPage(String name, double width, double height, String flowFrameName, String flowPageName, int pageNumber) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.flowFrameName = flowFrameName;
        this.flowPageName = flowPageName;
        this.pageNumber = pageNumber;
    }

    /**
     * A page made from this template, with copies of its frames and their contents.
     */
    JCPage copy(int number) {
        JCPage page = new JCPage(name, width, height, flowFrameName, flowPageName, number);
        for (Iterator it = frames.values().iterator(); it.hasNext();) {
            page.addFrame(((JCFrame) it.next()).copy());
        }
        return page;
    }

    void addFrame(JCFrame frame) {
        frames.put(frame.getName(), frame);
    }

    String getName() {
        return name;
    }

    String getFlowPageName() {
        return flowPageName;
    }

    int getPageNumber() {
        return pageNumber;
    }

    /**
     * @param frameName a frame's name
     * @return the page's frame of that name, or null
     */
    public JCFrame stringToFrame(String frameName) {
        return (JCFrame) frames.get(frameName);
    }

    /**
     * @return the frame flowing text and tables go into (the first frame if the template names none)
     */
    JCFrame getFlowFrame() {
        JCFrame frame = stringToFrame(flowFrameName);
        return frame != null ? frame : (JCFrame) frames.values().iterator().next();
    }

    /**
     * @param size the size of the page
     */
    public void setSize(JCUnit.Dimension size) {
        width = size.widthPoints();
        height = size.heightPoints();
    }

    /**
     * @return the page's width in points, for the printers
     */
    public double getWidth() {
        return width;
    }

    /**
     * @return the page's height in points, for the printers
     */
    public double getHeight() {
        return height;
    }

    /**
     * @return the page's frames in template order, for the printers
     */
    public List getFrames() {
        return new ArrayList(frames.values());
    }

    /**
     * Draws the page; the graphics' origin is the page's top left corner and its unit the point.
     * @param g where to draw
     */
    public void paint(Graphics2D g) {
        g.setColor(Color.BLACK);
        for (Iterator it = frames.values().iterator(); it.hasNext();) {
            ((JCFrame) it.next()).paint(g, this);
        }
    }
}
