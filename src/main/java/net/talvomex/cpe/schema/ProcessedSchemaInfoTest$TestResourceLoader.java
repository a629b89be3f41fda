/*
 * Test resource loader that serves schema text from an in-memory map keyed by schemaLocation,
 * ignoring the namespace and base-memento arguments. Two include trees are stored, each a root
 * that includes schema 0 and then schema 1, with schema 1 in turn including schema 2. In the first
 * tree, dupNsPrefix is bound to the same URI in schemas 0 and 2. In the redefined tree, that
 * prefix is bound to two different URIs. The other loader methods return null, false or the input
 * unchanged, with dev mode off.
 */
package net.talvomex.cpe.schema;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.NullSupportDocumentDataStore;
import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.cpe.ResourceLoaderMemento;
import net.talvomex.cpe.SchemaDataStore;
import net.talvomex.cpe.StartupParameters;
import net.talvomex.cpe.TestStartupParameters;
import net.talvomex.cpe.index.SchemaIndex;

import org.jdom.Namespace;

class TestResourceLoader extends AbstractResourceLoader {

    /**
     * Keys are the schemaLocation values used in the include elements; values are the raw schema
     * text.
     */
    public HashMap mementos = new HashMap();
    
    // --------------------------------------------------------------------------
    // Schema strings for tests.
    // --------------------------------------------------------------------------
    
    String includingSchema =
            // includingSchema includes included0 first, then included1.
            "<schema " +
            "xmlns='http://www.w3.org/2001/XMLSchema'" +
            "    xmlns:cml='http://www.talvomex.net/cml'" +
            "    targetNamespace='http://www.talvomex.net/cml'" +
            ">" +
            "    <include schemaLocation='includedSchema0'/>" +
            "    <include schemaLocation='includedSchema1'/>" +
            "</schema>";
    /**
     * Binds dupNsPrefix to the same URI as includedSchema2 does. It declares the cpe URI under the
     * prefix cpe, while schema 2 uses comPolEditor for that same URI.
     */
    String includedSchema0 =
            // included0 includes neither.
            "<schema " +
            "xmlns='http://www.w3.org/2001/XMLSchema'" +
            "    xmlns:cml='http://www.talvomex.net/cml'" +
            "    xmlns:cpe='http://www.talvomex.net/cml/cpe'" +
            "    xmlns:dupNsPrefix='http://www.talvomex.net/cml/dupNsPrefix'" +
            "    targetNamespace='http://www.talvomex.net/cml'" +
            ">" +
            "    <element name='bar' type='dupNsPrefix:Bar' cpe:depends='enabled'/>" +
            "</schema>";
    /**
     * Contains an include ahead of its own element, so processing it pulls in includedSchema2 as a
     * nested include.
     */
    String includedSchema1 =
            // included1 includes included2.
            "<schema " +
            "xmlns='http://www.w3.org/2001/XMLSchema'" +
            "    xmlns:cml='http://www.talvomex.net/cml'" +
            "    targetNamespace='http://www.talvomex.net/cml'" +
            ">" +
            "    <include schemaLocation='includedSchema2'/>" +
            "    <element name='foo'/>" +
            "</schema>";
    String includedSchema2 =
            // included2 doesn't include others.
            "<schema " +
            "xmlns='http://www.w3.org/2001/XMLSchema'" +
            "    xmlns:cml='http://www.talvomex.net/cml'" +
            "    xmlns:comPolEditor='http://www.talvomex.net/cml/cpe'" +
            "    xmlns:dupNsPrefix='http://www.talvomex.net/cml/dupNsPrefix'" +
            "    targetNamespace='http://www.talvomex.net/cml'" +
            ">" +
            "    <element name='policy' type='dupNsPrefix:Policy' comPolEditor:depends='enabled'/>" +
            "</schema>";

    /**
     * Same include shape as includingSchema, but it points at the redefined schemas.
     */
    String redefinedNsIncludingSchema =
            // redefinedNsIncludingSchema includes included0 first, then included1.
            "<schema " +
            "xmlns='http://www.w3.org/2001/XMLSchema'" +
            "    xmlns:cml='http://www.talvomex.net/cml'" +
            "    targetNamespace='http://www.talvomex.net/cml'" +
            ">" +
            "    <include schemaLocation='redefinedNsIncludedSchema0'/>" +
            "    <include schemaLocation='redefinedNsIncludedSchema1'/>" +
            "</schema>";
    /**
     * Binds dupNsPrefix to the URI ending in One, while redefinedNsIncludedSchema2 binds it to the
     * URI ending in Two.
     */
    String redefinedNsIncludedSchema0 =
            // included0 includes neither.
            "<schema " +
            "xmlns='http://www.w3.org/2001/XMLSchema'" +
            "    xmlns:cml='http://www.talvomex.net/cml'" +
            "    xmlns:cpe='http://www.talvomex.net/cml/cpe'" +
            "    xmlns:dupNsPrefix='http://www.talvomex.net/cml/dupNsPrefixOne'" +
            "    targetNamespace='http://www.talvomex.net/cml'" +
            ">" +
            "    <element name='bar' type='dupNsPrefix:Bar' cpe:depends='enabled'/>" +
            "</schema>";
    String redefinedNsIncludedSchema1 =
            // included1 includes included2.
            "<schema " +
            "xmlns='http://www.w3.org/2001/XMLSchema'" +
            "    xmlns:cml='http://www.talvomex.net/cml'" +
            "    targetNamespace='http://www.talvomex.net/cml'" +
            ">" +
            "    <include schemaLocation='redefinedNsIncludedSchema2'/>" +
            "    <element name='foo'/>" +
            "</schema>";
    /**
     * The Two binding of dupNsPrefix here differs from the One binding in
     * redefinedNsIncludedSchema0, within the same include tree.
     */
    String redefinedNsIncludedSchema2 =
            // included2 doesn't include others.
            "<schema " +
            "xmlns='http://www.w3.org/2001/XMLSchema'" +
            "    xmlns:cml='http://www.talvomex.net/cml'" +
            "    xmlns:comPolEditor='http://www.talvomex.net/cml/cpe'" +
            "    xmlns:dupNsPrefix='http://www.talvomex.net/cml/dupNsPrefixTwo'" +
            "    targetNamespace='http://www.talvomex.net/cml'" +
            ">" +
            "    <element name='policy' type='dupNsPrefix:Policy' comPolEditor:depends='enabled'/>" +
            "</schema>";
    
    
    
    public TestResourceLoader() {
        // Passes null for the first two base-class arguments and a NullSupportDocumentDataStore
        // for the third.
        super(
                null,
                null,
                new NullSupportDocumentDataStore());
        
        // The names match the schemaLocation attribute values above, which loadSchema uses as
        // lookup keys.
        mementos.put("includingSchema", includingSchema);
        mementos.put("includedSchema0", includedSchema0);
        mementos.put("includedSchema1", includedSchema1);
        mementos.put("includedSchema2", includedSchema2);
            
        mementos.put("redefinedNsIncludingSchema", redefinedNsIncludingSchema);
        mementos.put("redefinedNsIncludedSchema0", redefinedNsIncludedSchema0);
        mementos.put("redefinedNsIncludedSchema1", redefinedNsIncludedSchema1);
        mementos.put("redefinedNsIncludedSchema2", redefinedNsIncludedSchema2);
    }
    
    /**
     * Each call wraps the text in a fresh stream using the platform default charset. It supplies
     * no name, help or icon bundles, so registerMappings in ProcessedSchemaInfo does nothing, and
     * the memento's URL is null.
     */
    private ResourceLoaderMemento createResourceLoaderMemento(String content) {
        RawSchemaInfo rsi = new RawSchemaInfo(
                new ByteArrayInputStream(content.getBytes()),
                null,
                null,
                null);
        return new ResourceLoaderMemento(rsi, null);
    }
    
    public ResourceLoaderMemento loadSchema(String namespaceUri, String schemaLocation, ResourceLoaderMemento baseMemento) throws ResourceLoadingException {
        // A location missing from the map yields null, and content.getBytes() then throws
        // NullPointerException.
        return createResourceLoaderMemento((String)mementos.get(schemaLocation));
    }
    /**
     * The remaining overrides are minimal stubs; they return null, false or their input.
     */
    public ResourceLoaderMemento[] getStartingSchemas() throws ResourceLoadingException { return null; }
    public SchemaIndex loadSchemaIndex(Namespace ns) throws ResourceLoadingException { return null; }
    public boolean schemaIndexExists(Namespace ns) throws ResourceLoadingException { return false; }
    public String convertRelativeToUrl(String s) { return s; }
    public URL prependRepositoryPath(String s) throws MalformedURLException { return null; }
    public URL prependPathForHelp(String s) throws MalformedURLException {
        // Delegates to prependRepositoryPath, so help paths also resolve to null.
        return prependRepositoryPath(s);
    }
    public boolean isDevMode() { return false; }
    public String getTabbedNavigationLocation() { return null; }
    public PolicyDataStore getPolicyDataStore() { return null; }
    public SchemaDataStore getSchemaDataStore() { return null; }
    public boolean supportSaveInvalid() { return false; }
    /**
     * Builds startup parameters from isDevMode, which is always false here.
     */
    public StartupParameters getStartupParameters() { return new TestStartupParameters(isDevMode()); }
}
