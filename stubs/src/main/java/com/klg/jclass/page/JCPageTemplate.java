/*
 * Stand-in for KL Group JClass PageLayout's com.klg.jclass.page.JCPageTemplate (a commercial library
 * no registry serves). Written from its callers in net.talvomex.cpe.view.export; not the vendor's code.
 */
package com.klg.jclass.page;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads page templates from XML: a JCPAGETEMPLATE of PAGEs (NAME, UNIT, SIZE) holding FRAMEs
 * (NAME, UNIT, LOCATION, SIZE), the FLOWFRAME content flows into and the FLOWPAGE the next page
 * is made from.
 */
public class JCPageTemplate {

    private JCPageTemplate() {
    }

    /**
     * @param xml the templates' XML
     * @return the page templates (JCPage) in document order
     * @throws IOException if the XML cannot be read
     */
    public static List loadTemplates(Reader xml) throws IOException {
        org.w3c.dom.Document doc;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // the DTD the templates name is not needed
            builder.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            doc = builder.parse(new InputSource(xml));
        }
        catch (ParserConfigurationException e) {
            throw (IOException) new IOException(e.getMessage()).initCause(e);
        }
        catch (SAXException e) {
            throw (IOException) new IOException(e.getMessage()).initCause(e);
        }
        List templates = new ArrayList();
        NodeList pages = doc.getElementsByTagName("PAGE");
        for (int i = 0; i < pages.getLength(); i++) {
            Element pageElement = (Element) pages.item(i);
            JCUnit unit = JCUnit.forName(pageElement.getAttribute("UNIT"));
            Element size = child(pageElement, "SIZE");
            JCPage page = new JCPage(pageElement.getAttribute("NAME"), length(unit, size, "WIDTH"),
                    length(unit, size, "HEIGHT"), name(pageElement, "FLOWFRAME"), name(pageElement, "FLOWPAGE"), 0);
            List frames = children(pageElement, "FRAME");
            for (int j = 0; j < frames.size(); j++) {
                Element frameElement = (Element) frames.get(j);
                JCUnit frameUnit = frameElement.hasAttribute("UNIT") ? JCUnit.forName(frameElement.getAttribute("UNIT")) : unit;
                Element location = child(frameElement, "LOCATION");
                Element frameSize = child(frameElement, "SIZE");
                page.addFrame(new JCFrame(frameElement.getAttribute("NAME"), length(frameUnit, location, "X"),
                        length(frameUnit, location, "Y"), length(frameUnit, frameSize, "WIDTH"),
                        length(frameUnit, frameSize, "HEIGHT")));
            }
            templates.add(page);
        }
        return templates;
    }

    private static List children(Element parent, String tag) {
        List children = new ArrayList();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && tag.equals(n.getNodeName())) {
                children.add(n);
            }
        }
        return children;
    }

    private static Element child(Element parent, String tag) {
        List children = children(parent, tag);
        return children.isEmpty() ? null : (Element) children.get(0);
    }

    private static String name(Element page, String tag) {
        Element e = child(page, tag);
        return e == null ? null : e.getAttribute("NAME");
    }

    /**
     * @return the attribute's length in points, 0 if it is missing
     */
    private static double length(JCUnit unit, Element e, String attribute) {
        if (e == null || e.getAttribute(attribute).length() == 0) {
            return 0;
        }
        return unit.toPoints(Double.parseDouble(e.getAttribute(attribute)));
    }
}
