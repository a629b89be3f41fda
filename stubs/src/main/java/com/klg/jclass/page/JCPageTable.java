/*
 * Stand-in for KL Group JClass PageLayout's com.klg.jclass.page.JCPageTable (a commercial library no
 * registry serves). Written from its callers in net.talvomex.cpe.view.export; not the vendor's code.
 */
package com.klg.jclass.page;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A table of text cells with ruled borders. A JCFlow places it in frames, page after page, with
 * its header rows at the top of each page. Lengths are kept in points.
 */
public class JCPageTable {

    private final int columnCount;

    private final JCTableStyle tableStyle;

    /** Style giving the height of an empty row. */
    private JCTextStyle defaultStyle = JCTextStyle.NORMAL;

    private double topMargin = 1;

    private double bottomMargin = 1;

    private final double leftMargin = 2;

    private final double rightMargin = 2;

    /** Column widths; null until set, then the flow shares the frame's width out evenly. */
    private double[] columnWidths;

    /** Rows of cells (JCFrame[]). */
    private final List rows = new ArrayList();

    /** The table whose header rows these are, or null. */
    private final JCPageTable owner;

    private JCPageTable headers;

    /**
     * @param document the document the table belongs to
     * @param columns the number of columns
     * @param style how the table is drawn
     */
    public JCPageTable(JCDocument document, int columns, JCTableStyle style) {
        this(columns, style, null);
    }

    private JCPageTable(int columns, JCTableStyle style, JCPageTable owner) {
        this.columnCount = columns;
        this.tableStyle = style;
        this.owner = owner;
    }

    /**
     * A column, to read its width.
     */
    public static class Column {
        private final double width;

        Column(double width) {
            this.width = width;
        }

        /**
         * @return the column's width, rules and cell margins included
         */
        public JCUnit.Measure getWidth() {
            return new JCUnit.Measure(JCUnit.POINTS, width);
        }
    }

    /**
     * The rule between columns, to read its width.
     */
    public static class Border {
        private final double width;

        Border(double width) {
            this.width = width;
        }

        /**
         * @return the width the rule takes
         */
        public JCUnit.Measure getDrawnWidth() {
            return new JCUnit.Measure(JCUnit.POINTS, width);
        }
    }

    /**
     * A run of rows placed in a frame on one page, below the table's header rows.
     */
    public static class Segment {
        private final JCPageTable table;

        private final int firstRow;

        private final int endRow;

        private final double[] rowHeights;

        private final double headerHeight;

        Segment(JCPageTable table, int firstRow, int endRow, double[] rowHeights, double headerHeight) {
            this.table = table;
            this.firstRow = firstRow;
            this.endRow = endRow;
            this.rowHeights = rowHeights;
            this.headerHeight = headerHeight;
        }

        /**
         * @return the table
         */
        public JCPageTable getTable() {
            return table;
        }

        /**
         * @return the first row placed
         */
        public int getFirstRow() {
            return firstRow;
        }

        /**
         * @return the row after the last row placed
         */
        public int getEndRow() {
            return endRow;
        }

        double getHeight() {
            double h = headerHeight + table.rule();
            for (int i = 0; i < rowHeights.length; i++) {
                h += rowHeights[i];
            }
            return h;
        }

        void paint(Graphics2D g, double left, double top, JCPage page) {
            double y = top;
            JCPageTable headerTable = table.getHeaders();
            if (headerTable != null) {
                for (int r = 0; r < headerTable.getRowCount(); r++) {
                    double h = headerTable.rowHeight(r, page);
                    headerTable.paintRow(g, r, left, y, h, page);
                    y += h;
                }
            }
            for (int r = firstRow; r < endRow; r++) {
                table.paintRow(g, r, left, y, rowHeights[r - firstRow], page);
                y += rowHeights[r - firstRow];
            }
            g.setStroke(new BasicStroke((float) table.rule()));
            g.draw(new Line2D.Double(left, y, left + table.totalWidth(), y));
        }
    }

    /**
     * @param style the style giving the height of an empty row
     */
    public void setDefaultStyle(JCTextStyle style) {
        defaultStyle = style;
    }

    /**
     * @param margin the space above the text of each cell
     */
    public void setDefaultTopMargin(JCUnit.Measure margin) {
        topMargin = margin.points();
    }

    /**
     * @param margin the space below the text of each cell
     */
    public void setDefaultBottomMargin(JCUnit.Measure margin) {
        bottomMargin = margin.points();
    }

    /**
     * @return a copy of the space left of the text of each cell
     */
    public JCUnit.Measure getDefaultLeftMargin() {
        return new JCUnit.Measure(JCUnit.POINTS, leftMargin);
    }

    /**
     * @return a copy of the space right of the text of each cell
     */
    public JCUnit.Measure getDefaultRightMargin() {
        return new JCUnit.Measure(JCUnit.POINTS, rightMargin);
    }

    /**
     * @return the rule between columns
     */
    public Border getColumnBorder() {
        return new Border(rule());
    }

    /**
     * @param widths the width of every column, rules and cell margins included
     */
    public void setColumnWidths(JCUnit.Measure[] widths) {
        columnWidths = new double[columnCount];
        for (int i = 0; i < columnCount; i++) {
            columnWidths[i] = widths[i].points();
        }
    }

    /**
     * @param column a column
     * @param width its width, rules and cell margins included
     */
    public void setColumnWidth(int column, JCUnit.Measure width) {
        widths(0)[column] = width.points();
    }

    /**
     * @param column a column
     * @return the column
     */
    public Column getColumn(int column) {
        return new Column(widths(0)[column]);
    }

    /**
     * Scales the columns so that the table is as wide as the frame, keeping every column at least
     * wide enough for one letter of the style.
     * @param frame the frame
     * @param style the style of the narrowest text a column must hold
     */
    public void fitToFrame(JCFrame frame, JCTextStyle style) {
        double[] widths = widths(frame.getWidth());
        double total = totalWidth();
        double least = JCFrame.width(style.getFont(), "W") + leftMargin + rightMargin + 2 * rule();
        for (int i = 0; total > 0 && i < columnCount; i++) {
            widths[i] = Math.max(least, widths[i] * frame.getWidth() / total);
        }
    }

    /**
     * Makes the table's header rows, drawn at the top of each page it is placed on.
     * @return the header table, with the same columns; print into its cells
     */
    public JCPageTable createHeaders() {
        headers = new JCPageTable(columnCount, tableStyle, this);
        headers.topMargin = topMargin;
        headers.bottomMargin = bottomMargin;
        return headers;
    }

    /**
     * @param row a row, added (empty) if the table is shorter
     * @param column a column
     * @return the cell's frame, to print into
     */
    public JCFrame getCellFrame(int row, int column) {
        while (rows.size() <= row) {
            addRow(defaultStyle, new String[0]);
        }
        return ((JCFrame[]) rows.get(row))[column];
    }

    /**
     * Adds a row.
     * @param style how the cells' text is set
     * @param cells the text of the cells, from the first column on
     */
    public void addRow(JCTextStyle style, String[] cells) {
        JCFrame[] row = new JCFrame[columnCount];
        for (int i = 0; i < columnCount; i++) {
            row[i] = new JCFrame();
            if (i < cells.length) {
                try {
                    row[i].print(style, cells[i]);
                }
                catch (EndOfFrameException e) {
                    // a cell is not bounded, so it is never full
                }
            }
        }
        rows.add(row);
    }

    /**
     * @return the header rows, or null if none were made, for the printers
     */
    public JCPageTable getHeaders() {
        return headers;
    }

    /**
     * @return the number of rows, for the printers
     */
    public int getRowCount() {
        return rows.size();
    }

    /**
     * @return the number of columns, for the printers
     */
    public int getColumnCount() {
        return columnCount;
    }

    private double rule() {
        return (owner != null ? owner.tableStyle : tableStyle).ruleWidth;
    }

    /**
     * The column widths (those of the owner for header rows); unset widths share the given width evenly.
     */
    private double[] widths(double available) {
        if (owner != null) {
            return owner.widths(available);
        }
        if (columnWidths == null) {
            columnWidths = new double[columnCount];
            Arrays.fill(columnWidths, available / Math.max(1, columnCount));
        }
        return columnWidths;
    }

    private double totalWidth() {
        double total = 0;
        double[] widths = widths(0);
        for (int i = 0; i < columnCount; i++) {
            total += widths[i];
        }
        return total;
    }

    private double textWidth(int column) {
        return Math.max(1, widths(0)[column] - leftMargin - rightMargin - 2 * rule());
    }

    /**
     * @return the height of a row: its tallest cell, the cell margins and the rule above it
     */
    double rowHeight(int row, JCPage page) {
        JCFrame[] cells = (JCFrame[]) rows.get(row);
        double text = defaultStyle.getFont().getLineMetrics("Xg", JCFrame.FRC).getHeight();
        for (int i = 0; i < columnCount; i++) {
            text = Math.max(text, cells[i].textHeight(textWidth(i), page));
        }
        return rule() + topMargin + text + bottomMargin;
    }

    private void paintRow(Graphics2D g, int row, double left, double top, double height, JCPage page) {
        JCFrame[] cells = (JCFrame[]) rows.get(row);
        double[] widths = widths(0);
        if (owner != null) {
            g.setColor(owner.tableStyle.headerBackground);
            g.fill(new Rectangle2D.Double(left, top, totalWidth(), height));
            g.setColor(Color.BLACK);
        }
        g.setStroke(new BasicStroke((float) rule()));
        g.draw(new Line2D.Double(left, top, left + totalWidth(), top));
        double x = left;
        for (int i = 0; i < columnCount; i++) {
            g.draw(new Line2D.Double(x, top, x, top + height));
            cells[i].paintText(g, x + rule() + leftMargin, top + rule() + topMargin, textWidth(i), page);
            x += widths[i];
        }
        g.draw(new Line2D.Double(x, top, x, top + height));
    }

    /**
     * Places rows from the given one on in a frame, as many as its free height holds (one at least).
     * @return the row after the last one placed
     */
    int place(JCFrame frame, int firstRow, JCPage page) {
        widths(frame.getWidth());
        double headerHeight = 0;
        for (int r = 0; headers != null && r < headers.getRowCount(); r++) {
            headerHeight += headers.rowHeight(r, page);
        }
        double free = frame.getHeight() - frame.getUsedHeight(page) - headerHeight - rule();
        List heights = new ArrayList();
        int row = firstRow;
        while (row < rows.size()) {
            double h = rowHeight(row, page);
            if (row > firstRow && h > free) {
                break;
            }
            free -= h;
            heights.add(new Double(h));
            row++;
        }
        double[] rowHeights = new double[heights.size()];
        for (int i = 0; i < rowHeights.length; i++) {
            rowHeights[i] = ((Double) heights.get(i)).doubleValue();
        }
        frame.addSegment(new Segment(this, firstRow, row, rowHeights, headerHeight));
        return row;
    }
}
