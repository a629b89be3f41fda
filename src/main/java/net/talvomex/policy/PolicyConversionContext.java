/*
 * Converts policy XML with an XSLT converter stylesheet picked from the repository by namespace
 * and schema version. Output properties and parameters set on the context are copied onto every
 * transformer it creates, so they must be set before a convert call. The constructor routes URIs
 * under "/cml" to the repository on disk. The two-argument convert reads namespace and version
 * from the policy's own root element; the other overloads take them from the caller.
 */
package net.talvomex.policy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Namespace;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Converts policy files with the converter stylesheets of a repository. Designed for single conversion
 * processes, but easily reused. Explicitly set properties for creating transformers. 
 */
public class PolicyConversionContext {

    private final Properties transformProperties = new Properties();

    private final Properties parameters = new Properties();

    private MultiUriResovler multiResolver;

    private CmlRepository repository;
    
    private TransformerFactory factory;

    protected PolicyConversionContext(CmlRepository repository) {
        this.repository = repository;
        // The same resolver is handed to the factory, so resolvers added later through
        // addUriResolver also apply to stylesheets compiled after that.
        MultiUriResovler multi = new MultiUriResovler();
        multi.addUriResolver("/cml",
                new LocalFileCmlUriResolver(repository.getRepositoryPath()),
                false);
        this.multiResolver = multi;
        factory=TransformerFactory.newInstance();
		factory.setURIResolver(multi);
    }

    public void addUriResolver(String path, URIResolver aResolver, boolean stripPath) {
        multiResolver.addUriResolver(path, aResolver, stripPath);
    }

    public void setOutputProperty(String key, String value) {
        transformProperties.setProperty(key, value);
    }

    public boolean isOutputProperty(String key) {
        return transformProperties.containsKey(key);
    }

    public void clearOutputProperties() {
        transformProperties.clear();
    }

    public void setParameter(String key, String value) {
        parameters.setProperty(key, value);
    }

    public void convert(final File policyFile, final File output) throws ParserConfigurationException,
            IOException,
            SAXException,
            TransformerException {
        // The default factory is not namespace-aware, so the root's xmlns declaration is reported
        // as an ordinary attribute that PolicyIdentifier can read.
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        // only the root attributes are read, external entities are not needed
        parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        SAXParser parser = parserFactory.newSAXParser();
        PolicyIdentifier handler = new PolicyIdentifier();
        // The whole file is parsed, although only the first element's attributes are kept.
        parser.parse(policyFile, handler);
        String namespace = handler.getXmlns();
        String schemaVersion = handler.getSchemaVersion();
        // Drops the last dotted part, so a root schema-version of "2.1.5" selects the converter
        // for "2.1". A version with no dot is used unchanged.
        int index=schemaVersion.lastIndexOf(".");
        if (index>0)
        	schemaVersion=schemaVersion.substring(0,index);
        Source styleSheet = getStyleSheetSource(namespace, schemaVersion);
        Transformer transformer = getTransformer(styleSheet);
        // The policy is read a second time, now as the transform input.
        transformer.transform(new StreamSource(policyFile), new StreamResult(output));
    }

    /**
     * SAX handler that records the xmlns and schema-version attributes of the first element it
     * sees; either stays null if that attribute is absent.
     */
    protected class PolicyIdentifier extends DefaultHandler {

        String xmlns;

        String schemaVersion;

        boolean hasFoundRoot = false;

        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            // Once set, the flag keeps nested elements from overwriting the root's values.
            if (!hasFoundRoot) {
                xmlns = attributes.getValue("xmlns");
                schemaVersion = attributes.getValue("schema-version");
                hasFoundRoot = true;
            }
        }

        public String getXmlns() {
            return xmlns;
        }

        public String getSchemaVersion() {
            return schemaVersion;
        }
    }

    public String convertSource(Source source, Source styleSheet) throws TransformerException {
        StringWriter writer = new StringWriter();
        Transformer transformer = getTransformer(styleSheet);
        transformer.transform(source, new StreamResult(writer));
        return writer.toString();
    }

    public String convert(File xmlFile, String namespace,
            String schemaVersion) throws TransformerException, IOException {
        return convertSource(new StreamSource(xmlFile), getStyleSheetSource(namespace, schemaVersion));
    }

    public String convert(InputStream xml, String namespace,
            String schemaVersion) throws TransformerException, IOException {
        return convertSource(new StreamSource(xml),
                getStyleSheetSource(namespace, schemaVersion));
    }

    protected Source getStyleSheetSource(String namespace, String schemaVersion) throws IOException {
        return new StreamSource(getConversionFile(namespace, schemaVersion));
    }

    /**
     * Every call builds a fresh transformer, copying in the current parameters and output
     * properties. Changes made after a conversion therefore affect only later conversions.
     */
    protected Transformer getTransformer(Source styleSheetSource) throws TransformerConfigurationException {
        Transformer transformer = factory.newTransformer(styleSheetSource);
        for (Iterator i = parameters.keySet().iterator(); i.hasNext();) {
            String name = (String) i.next();
            transformer.setParameter(name, parameters.getProperty(name));
        }
        transformer.setOutputProperties(transformProperties);
        return transformer;
    }

    /**
     * With a namespace URI whose path is P and version "2.1", the stylesheet is P +
     * "/converter2_1.xsl" under the repository root. The file is returned without checking that it
     * exists.
     */
    private File getConversionFile(String namespace,
            String schemaVersion) throws IOException {
        String schemaPath = repository.getSchemaPath(
                Namespace.getNamespace(namespace),
                "converter",
                schemaVersion,
                ".xsl");
        File conversionFile = new File(repository.getRepositoryPath(), schemaPath);
        return conversionFile;

    }

    public File getRepositoryPath() {
        return repository.getRepositoryPath();
    }
}
