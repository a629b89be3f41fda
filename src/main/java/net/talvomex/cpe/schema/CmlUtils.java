package net.talvomex.cpe.schema;

import java.net.MalformedURLException;
import java.net.URL;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.typecomponent.TriState;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Readers for cpe-namespace attributes on schema elements and builders for schema resource paths.
 */
public class CmlUtils {
    private CmlUtils() {
    }

    public static String getDefaultValue(Element definition, SchemaHeader header) {
        return getCpeAttribute("default", definition, header);
    }

    public static DependencyDefinition getDependency(Element d, SchemaHeader header) {
        return DependencyDefinition.parseElement(d, header);
    }

    /**
     * Obtains the value of the attribute with the given name from the given
     * Element in the CPE namespace.
     *
     * @param name the name of the attribute
     * @param d    the definition Element.
     * @return The value, or null
     */
    public static String getCpeAttribute(String name, Element d, SchemaHeader header) {
        Namespace ns = header.getCpeNs();
        // Without a CPE namespace every cpe attribute reads as absent, so callers fall back to
        // their defaults.
        if (ns == null) return null;
        return d.getAttributeValue(name, ns);
    }

    /**
     * The showInList attribute defaults to true.
     * @param d - element that defines the type.
     * @return the value of the showInList attribute.
     */
    public static boolean getCpeShowInList(Element d, SchemaHeader header) {
        return getCpeBooleanAttribute(d, header, "showInList", true);
    }

    /**
     * Obtains the value of the given boolean attribute. Any value other than
     * "true" (ignoring case) is interpreted as false.
     *
     * @param d             the definition Element.
     * @param attributeName the name of the attribute
     * @param defaultValue  the default value, in case the attribute isn't listed.
     * @return the value of the given attribute.
     */
    public static boolean getCpeBooleanAttribute(
            Element d, SchemaHeader header, String attributeName, boolean defaultValue) {
        String boolStr = getCpeAttribute(attributeName, d, header);
        if (boolStr == null) {
            return defaultValue;
        }
        // Present but not true means false even when the default is true: showInList="yes" gives
        // false.
        return Boolean.valueOf(boolStr).booleanValue();
    }

    /**
     * Obtains the value of the given TriState attribute.
     *
     * @param d             the definition Element.
     * @param attributeName the name of the attribute
     * @return the TriState for the attribute's value.
     */
    public static TriState getCpeTriStateAttribute(Element d, SchemaHeader header, String attributeName) {
        String value = getCpeAttribute(attributeName, d, header);
        // An absent attribute passes null to TriState.getInstance.
        return TriState.getInstance(value);
    }

    /**
     * Gets a string that (as close as is reasonable) identifies the location of d
     * in its document. Used for error reporting.
     * @param d the element in question
     * @return a string in the form elementName.elementName.elementName attributes children
     */
    public static String getIdentifyingLocation(Element d) {
        StringBuffer result = new StringBuffer();
        Element temp = d.getParentElement();
        while (temp != null) {
            // Ancestors are inserted at the front, so an attribute under complexType under schema
            // gives schema.complexType.attribute.
            result.insert(0, '.');
            result.insert(0, temp.getName());
            temp = temp.getParentElement();
        }
        result.append(d.getName());
        result.append(new StringBuffer().append(" ").append(d.getAttributes()).toString());
        result.append(new StringBuffer().append(" ").append(d.getChildren()).toString());
        return result.toString();
    }

    public static String getSchemaPath(Document document) throws ResourceLoadingException {
        Namespace ns = document.getRootElement().getNamespace();
        String version = document.getRootElement().getAttributeValue("schema-version");
        // The root element must carry schema-version; the same localized message is used for both
        // exception texts.
        if (version == null) {
            throw new ResourceLoadingException(
                    I18n.getEx("BadPolicy.MissingPolicyVersion", ns),
                    I18n.getEx("BadPolicy.MissingPolicyVersion", ns));
        } else {
            return getSchemaPath(ns, version);
        }
    }

    public static String getSchemaPath(Namespace ns, String version) throws ResourceLoadingException {
        String path = getSchemaPathPrefix(ns);
        // For a namespace URI with path /cpe/Policy and version 1.2 this gives
        // cpe/Policy/Policy1_2.xsd.
        return appendVersionAndXsd(prependFilename(path), version);
    }

    public static String getSchemaPath(Namespace ns, String localName, String version) throws ResourceLoadingException {
        // Keeps the leading slash: path /cpe/Policy, local name Types and version 2.0 give
        // /cpe/Policy/Types2_0.xsd.
        StringBuffer path = new StringBuffer(getSchemaPathPrefix(ns));
        path.append("/");
        path.append(localName);
        return appendVersionAndXsd(path.toString(), version);
    }

    private static String appendVersionAndXsd(String path, String version) {
        StringBuffer buf = new StringBuffer(path);
        // Dots in the version become underscores in the file name.
        buf.append(version.replace('.', '_'));
        buf.append(".xsd");
        return buf.toString();
    }

    public static String getSchemaIndexPath(Namespace ns) throws ResourceLoadingException {
        // Path /cpe/Policy gives cpe/Policy/Policy_Index.zip.
        return new StringBuffer().append(prependFilename(getSchemaPathPrefix(ns))).append("_Index.zip").toString();
    }

    private static String getSchemaPathPrefix(Namespace ns) throws ResourceLoadingException {
        String ns_ = ns.getURI();
        try {
            // The namespace URI must parse as a URL; only its path part is used.
            URL baseURL = new URL(ns_);
            return baseURL.getPath();
        } catch (MalformedURLException e) {
            throw new ResourceLoadingException(
                    I18n.getEx("InvalidNamespaceUri", ns_), e.getMessage(), e);
        }
    }

    /**
     * Drops the first character, normally the leading slash, and appends the last path segment
     * again; the path must not be empty.
     */
    private static String prependFilename(String path) {
        StringBuffer buf = new StringBuffer(path);
        String xsdName = path.substring(path.lastIndexOf("/") + 1);
        buf.deleteCharAt(0);
        buf.append("/");
        buf.append(xsdName);
        return buf.toString();
    }
}
