package net.talvomex.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * XmlUtil - static helpers for reading and writing XML with JDOM.
 */
public class XmlUtil {

    /**
     * Parses an XML document from a stream. The stream is read to its end but not closed.
     *
     * @param in the XML document
     * @return the parsed document
     * @throws JDOMException if the text is not well-formed XML
     * @throws IOException if the stream cannot be read
     */
    public static Document parse(InputStream in) throws JDOMException, IOException {
        return new SAXBuilder().build(in);
    }

    /**
     * Parses XML held in a string, so no byte encoding is involved. A string that does not
     * start with '&lt;' (after leading white space) is taken as the location of the document
     * instead: a URL or a file path.
     *
     * @param xml the XML text, or the location of an XML document
     * @return the parsed document
     * @throws JDOMException if the text is not well-formed XML
     * @throws IOException if a document location cannot be read
     */
    public static Document parseWithDefaultEncoding(String xml) throws JDOMException, IOException {
        if (xml.trim().startsWith("<")) {
            return new SAXBuilder().build(new StringReader(xml));
        }
        return new SAXBuilder().build(xml);
    }

    /**
     * Returns the XML text of an element and its content, as written (no indenting, no XML
     * declaration).
     *
     * @param element the element to write
     * @return the element as XML text
     */
    public static String output(Element element) {
        return new XMLOutputter(Format.getRawFormat()).outputString(element);
    }

    /**
     * Escapes a value for use as XML attribute or element text: &amp;, &lt;, &gt;, the double and
     * the single quote become entity references; line feed, carriage return and tab become
     * character references (&amp;#xA;, &amp;#xD;, &amp;#x9;), so that they survive a parser's
     * attribute value normalisation. A null value gives an empty string.
     *
     * @param value the value; its toString() is escaped
     * @return the escaped text
     */
    public static String convertToXml(Object value) {
        if (value == null) {
            return "";
        }
        String text = value.toString();
        StringBuffer buffer = new StringBuffer(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    buffer.append("&amp;");
                    break;
                case '<':
                    buffer.append("&lt;");
                    break;
                case '>':
                    buffer.append("&gt;");
                    break;
                case '"':
                    buffer.append("&quot;");
                    break;
                case '\'':
                    buffer.append("&apos;");
                    break;
                case '\n':
                    buffer.append("&#xA;");
                    break;
                case '\r':
                    buffer.append("&#xD;");
                    break;
                case '\t':
                    buffer.append("&#x9;");
                    break;
                default:
                    buffer.append(c);
            }
        }
        return buffer.toString();
    }

    /**
     * Returns a name that identifies an element within its document: the "name" attributes of
     * the element and of its ancestors, outermost first, each preceded by a dot. Ancestors
     * without a name attribute are passed over; e.g. a schema element "B" declared inside the
     * type of element "A" gives ".A.B".
     *
     * @param element the element
     * @return the dotted name path
     */
    public static String getFullyQualifiedName(Element element) {
        StringBuffer buffer = new StringBuffer();
        for (Element e = element; e != null; e = e.getParentElement()) {
            String name = e.getAttributeValue("name");
            if (name != null) {
                buffer.insert(0, name).insert(0, '.');
            }
        }
        return buffer.toString();
    }

    /**
     * Reads a value by a path of the form "/root.child.grandchild": the first name must be the
     * name of the given root element, each following name a child of the element before it.
     * The value is the trimmed text of the last element or, where no such child exists, the
     * last element-but-one's attribute of that name.
     *
     * @param root the root element
     * @param path the path, e.g. "/proxy.policyFilename"
     * @return the value, or null if the path does not lead to one
     */
    public static String getValue(Element root, String path) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        StringTokenizer tokens = new StringTokenizer(path, ".");
        if (!tokens.hasMoreTokens() || !tokens.nextToken().equals(root.getName())) {
            return null;
        }
        Element current = root;
        while (tokens.hasMoreTokens()) {
            String name = tokens.nextToken();
            Element child = current.getChild(name, current.getNamespace());
            if (child == null) {
                return tokens.hasMoreTokens() ? null : current.getAttributeValue(name);
            }
            current = child;
        }
        return current.getTextTrim();
    }
}
