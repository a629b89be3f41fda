/*
 * Stand-in for KL Group JClass PageLayout's com.klg.jclass.page.html.JCHTMLPrinter (a commercial
 * library no registry serves). Written from its callers in net.talvomex.cpe.view.export; not the
 * vendor's code.
 */
package com.klg.jclass.page.html;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPage;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCPrintEvent;
import com.klg.jclass.page.JCPrintListener;
import com.klg.jclass.page.JCPrinter;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.util.JCListenerList;

import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Writes a document as HTML (ISO-8859-1): for each page the text of its frames as paragraphs and
 * the rows of its tables, pages divided by rules.
 */
public class JCHTMLPrinter extends JCPrinter {

    /** True once the document is open. */
    protected boolean isDocOpen;

    /** Listeners told when the document opens; null for none. */
    protected JCListenerList printListeners;

    private final Writer writer;

    /** The first write error, thrown when the document has been written. */
    private IOException writeError;

    /**
     * @param out where the HTML goes
     */
    public JCHTMLPrinter(OutputStream out) {
        super(out);
        writer = new OutputStreamWriter(out, StandardCharsets.ISO_8859_1);
    }

    /**
     * Opens the document: tells the listeners and writes the HTML head.
     * @param pageBounds the size of the first page, in points
     */
    public void openDocument(Rectangle2D pageBounds) {
        isDocOpen = true;
        Enumeration listeners = JCListenerList.elements(printListeners);
        while (listeners.hasMoreElements()) {
            ((JCPrintListener) listeners.nextElement()).openDocument(new JCPrintEvent(this, 3));
        }
        output("<html>");
        output("<head>");
        output("</head>");
        output("<body>");
    }

    /**
     * Writes a line of HTML; a write error is kept and thrown when the document has been written.
     * @param html the line
     */
    protected void output(String html) {
        try {
            writer.write(html);
            writer.write('\n');
        }
        catch (IOException e) {
            if (writeError == null) {
                writeError = e;
            }
        }
    }

    /**
     * Writes the pages between openDocument and the end of the body.
     */
    protected void printDocument(JCDocument document) throws IOException {
        List pages = document.getPages();
        JCPage first = (JCPage) pages.get(0);
        openDocument(new Rectangle2D.Double(0, 0, first.getWidth(), first.getHeight()));
        for (int p = 0; p < pages.size(); p++) {
            if (p > 0) {
                output("<hr>");
            }
            JCPage page = (JCPage) pages.get(p);
            for (Iterator frames = page.getFrames().iterator(); frames.hasNext();) {
                printFrame((JCFrame) frames.next(), page);
            }
        }
        output("</body>");
        output("</html>");
        isDocOpen = false;
        writer.flush();
        if (writeError != null) {
            throw writeError;
        }
    }

    private void printFrame(JCFrame frame, JCPage page) {
        String text = frame.getText(page);
        if (text.length() > 0) {
            output("<p" + align(frame.getTextStyle()) + ">" + styled(frame, page) + "</p>");
        }
        for (Iterator it = frame.getSegments().iterator(); it.hasNext();) {
            JCPageTable.Segment segment = (JCPageTable.Segment) it.next();
            JCPageTable table = segment.getTable();
            output("<table border=\"1\" cellspacing=\"0\" cellpadding=\"2\" width=\"100%\">");
            JCPageTable headers = table.getHeaders();
            for (int r = 0; headers != null && r < headers.getRowCount(); r++) {
                printRow(headers, r, "th", page);
            }
            for (int r = segment.getFirstRow(); r < segment.getEndRow(); r++) {
                printRow(table, r, "td", page);
            }
            output("</table>");
        }
    }

    private void printRow(JCPageTable table, int row, String tag, JCPage page) {
        double total = 0;
        for (int c = 0; c < table.getColumnCount(); c++) {
            total += table.getColumn(c).getWidth().distance;
        }
        StringBuffer sb = new StringBuffer("<tr>");
        for (int c = 0; c < table.getColumnCount(); c++) {
            JCFrame cell = table.getCellFrame(row, c);
            sb.append('<').append(tag).append(" align=\"left\" valign=\"top\"");
            if (total > 0) {
                sb.append(" width=\"").append(Math.round(100 * table.getColumn(c).getWidth().distance / total)).append("%\"");
            }
            String text = styled(cell, page);
            sb.append('>').append(text.length() == 0 ? "&nbsp;" : text).append("</").append(tag).append('>');
        }
        output(sb.append("</tr>").toString());
    }

    private static String align(JCTextStyle style) {
        if (style != null && style.getAlignment() == JCTextStyle.ALIGN_CENTER) {
            return " align=\"center\"";
        }
        if (style != null && style.getAlignment() == JCTextStyle.ALIGN_RIGHT) {
            return " align=\"right\"";
        }
        return "";
    }

    /**
     * @return the frame's text as HTML, bold or italic as its style's font
     */
    private static String styled(JCFrame frame, JCPage page) {
        String html = escape(frame.getText(page));
        JCTextStyle style = frame.getTextStyle();
        if (html.length() == 0 || style == null || style.getFont() == null) {
            return html;
        }
        if ((style.getFont().getStyle() & Font.ITALIC) != 0) {
            html = "<i>" + html + "</i>";
        }
        if ((style.getFont().getStyle() & Font.BOLD) != 0) {
            html = "<b>" + html + "</b>";
        }
        return html;
    }

    private static String escape(String text) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '<') {
                sb.append("&lt;");
            }
            else if (c == '>') {
                sb.append("&gt;");
            }
            else if (c == '&') {
                sb.append("&amp;");
            }
            else if (c == '"') {
                sb.append("&quot;");
            }
            else if (c == '\n') {
                sb.append("<br>");
            }
            else if (c > 126) {
                sb.append("&#").append((int) c).append(';');
            }
            else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
