/*
 * Stand-in for KL Group JClass PageLayout's com.klg.jclass.page.JCFrame (a commercial library no
 * registry serves). Written from its callers in net.talvomex.cpe.view.export; not the vendor's code.
 */
package com.klg.jclass.page;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A rectangle of a page (or a table cell) that text is printed into, line after line, and that
 * tables flow into below the text. Lengths are kept in points.
 */
public class JCFrame {

    /** Text is measured as the PostScript font metrics measure it. */
    static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    private final String name;

    private double x;

    private double y;

    private double width;

    private double height;

    /** False for a table cell, whose size its table gives. */
    private final boolean bounded;

    /** The text printed, as Runs. */
    private final List runs = new ArrayList();

    /** The parts of tables placed in the frame, as JCPageTable.Segments. */
    private final List segments = new ArrayList();

    JCFrame(String name, double x, double y, double width, double height) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.bounded = true;
    }

    /**
     * A table cell.
     */
    JCFrame() {
        this.name = "cell";
        this.bounded = false;
    }

    JCFrame copy() {
        JCFrame frame = new JCFrame(name, x, y, width, height);
        frame.runs.addAll(runs);
        return frame;
    }

    String getName() {
        return name;
    }

    double getWidth() {
        return width;
    }

    double getHeight() {
        return height;
    }

    /**
     * @param location the frame's top left corner on the page
     */
    public void setLocation(JCUnit.Point location) {
        x = location.xPoints();
        y = location.yPoints();
    }

    /**
     * @param size the frame's size
     */
    public void setSize(JCUnit.Dimension size) {
        width = size.widthPoints();
        height = size.heightPoints();
    }

    /**
     * @return the frame's size in inches
     */
    public JCUnit.Dimension getSize() {
        return new JCUnit.Dimension(JCUnit.INCHES, width / 72, height / 72);
    }

    /**
     * @return the margins inside the frame (none in this stand-in)
     */
    public JCUnit.Margins getMargins() {
        return new JCUnit.Margins(JCUnit.INCHES, 0, 0);
    }

    /**
     * Prints text after the text already in the frame; "\n" starts a new line, "\t" moves to the
     * style's next tab stop, and lines wrap at the frame's width.
     * @param style how the text is set
     * @param text the text
     * @throws EndOfFrameException if the frame's text already fills its height
     */
    public void print(JCTextStyle style, String text) throws EndOfFrameException {
        add(new Run(style, text, null));
    }

    /**
     * Prints a macro, filled in when each page is output.
     * @param style how the text is set
     * @param macro the macro
     * @throws EndOfFrameException if the frame's text already fills its height
     */
    public void print(JCTextStyle style, TextMacro macro) throws EndOfFrameException {
        add(new Run(style, null, macro));
    }

    private void add(Run run) throws EndOfFrameException {
        if (bounded && !runs.isEmpty() && textHeight(width, null) >= height) {
            throw new EndOfFrameException("Frame \"" + name + "\" is full");
        }
        runs.add(run);
    }

    /**
     * @param page the page being output
     * @return the frame's text with its macros filled in, for the printers
     */
    public String getText(JCPage page) {
        StringBuffer sb = new StringBuffer();
        for (Iterator it = runs.iterator(); it.hasNext();) {
            sb.append(((Run) it.next()).text(page));
        }
        return sb.toString();
    }

    /**
     * @return the style of the frame's first text, or null if it has none, for the printers
     */
    public JCTextStyle getTextStyle() {
        return runs.isEmpty() ? null : ((Run) runs.get(0)).style;
    }

    /**
     * @return the parts of tables placed in the frame (JCPageTable.Segment), for the printers
     */
    public List getSegments() {
        return Collections.unmodifiableList(segments);
    }

    void addSegment(JCPageTable.Segment segment) {
        segments.add(segment);
    }

    /**
     * @return the height taken by the text and the tables placed so far
     */
    double getUsedHeight(JCPage page) {
        double used = textHeight(width, page);
        for (Iterator it = segments.iterator(); it.hasNext();) {
            used += ((JCPageTable.Segment) it.next()).getHeight();
        }
        return used;
    }

    void paint(Graphics2D g, JCPage page) {
        paintText(g, x, y, width, page);
        double top = y + textHeight(width, page);
        for (Iterator it = segments.iterator(); it.hasNext();) {
            JCPageTable.Segment segment = (JCPageTable.Segment) it.next();
            segment.paint(g, x, top, page);
            top += segment.getHeight();
        }
    }

    /**
     * @return the height of the text set in lines of the given width
     */
    double textHeight(double lineWidth, JCPage page) {
        double h = 0;
        for (Iterator it = layout(lineWidth, page).iterator(); it.hasNext();) {
            h += ((Line) it.next()).height;
        }
        return h;
    }

    /**
     * Draws the text in lines of the given width from the given top left corner.
     */
    void paintText(Graphics2D g, double left, double top, double lineWidth, JCPage page) {
        double baseline = top;
        for (Iterator it = layout(lineWidth, page).iterator(); it.hasNext();) {
            Line line = (Line) it.next();
            double offset = 0;
            if (line.alignment == JCTextStyle.ALIGN_CENTER) {
                offset = (lineWidth - line.width) / 2;
            }
            else if (line.alignment == JCTextStyle.ALIGN_RIGHT) {
                offset = lineWidth - line.width;
            }
            for (Iterator pieces = line.pieces.iterator(); pieces.hasNext();) {
                Piece piece = (Piece) pieces.next();
                g.setFont(piece.font);
                g.drawString(piece.text, (float) (left + offset + piece.x), (float) (baseline + line.ascent));
            }
            baseline += line.height;
        }
    }

    /**
     * Breaks the text into lines no wider than lineWidth, at spaces where it can.
     */
    private List layout(double lineWidth, JCPage page) {
        List lines = new ArrayList();
        Line line = null;
        for (Iterator it = runs.iterator(); it.hasNext();) {
            Run run = (Run) it.next();
            String text = run.text(page);
            Font font = run.style.getFont();
            LineMetrics metrics = font.getLineMetrics("Xg", FRC);
            int i = 0;
            while (i < text.length()) {
                if (line == null) {
                    line = new Line(run.style.getAlignment());
                    lines.add(line);
                }
                line.fit(metrics);
                char c = text.charAt(i);
                if (c == '\n') {
                    line = null;
                    i++;
                    continue;
                }
                if (c == '\t') {
                    line.width = run.style.nextTab(line.width);
                    line.joined = false;
                    i++;
                    continue;
                }
                int j = i + 1;
                while (j < text.length() && (text.charAt(j) == ' ') == (c == ' ') && "\n\t".indexOf(text.charAt(j)) < 0) {
                    j++;
                }
                String token = text.substring(i, j);
                i = j;
                if (c == ' ') {
                    line.add(font, token);
                    continue;
                }
                if (line.width > 0 && line.width + width(font, token) > lineWidth) {
                    line = new Line(run.style.getAlignment());
                    line.fit(metrics);
                    lines.add(line);
                }
                // a word wider than a line is broken where the line is full
                while (token.length() > 1 && line.width + width(font, token) > lineWidth) {
                    int k = token.length() - 1;
                    while (k > 1 && line.width + width(font, token.substring(0, k)) > lineWidth) {
                        k--;
                    }
                    line.add(font, token.substring(0, k));
                    token = token.substring(k);
                    line = new Line(run.style.getAlignment());
                    line.fit(metrics);
                    lines.add(line);
                }
                line.add(font, token);
            }
        }
        return lines;
    }

    static double width(Font font, String text) {
        return font.getStringBounds(text, FRC).getWidth();
    }

    /**
     * Text printed in one style, or a macro.
     */
    private static class Run {
        final JCTextStyle style;

        final String text;

        final TextMacro macro;

        Run(JCTextStyle style, String text, TextMacro macro) {
            this.style = style;
            this.text = text;
            this.macro = macro;
        }

        String text(JCPage page) {
            return macro != null ? macro.evaluate(page) : text == null ? "null" : text;
        }
    }

    /**
     * A line of set text.
     */
    private static class Line {
        final List pieces = new ArrayList();

        final int alignment;

        double width;

        double ascent;

        double height;

        Line(int alignment) {
            this.alignment = alignment;
        }

        void fit(LineMetrics metrics) {
            ascent = Math.max(ascent, metrics.getAscent());
            height = Math.max(height, metrics.getHeight());
        }

        /** False after a tab, which leaves a gap before the next text. */
        boolean joined;

        void add(Font font, String text) {
            Piece last = pieces.isEmpty() ? null : (Piece) pieces.get(pieces.size() - 1);
            if (joined && last.font.equals(font)) {
                last.text += text;
                width = last.x + width(font, last.text);
            }
            else {
                pieces.add(new Piece(font, text, width));
                width += width(font, text);
            }
            joined = true;
        }
    }

    /**
     * Text of one font at a place on a line.
     */
    private static class Piece {
        final Font font;

        String text;

        final double x;

        Piece(Font font, String text, double x) {
            this.font = font;
            this.text = text;
            this.x = x;
        }
    }
}
