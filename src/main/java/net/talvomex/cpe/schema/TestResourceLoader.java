/*
 * Serves fixed in-memory XML Schema documents to schema-loading code under test, in place of a
 * real schema repository. The constructor fills a map from schema reference names to literal
 * schema text. loadSchema looks up the requested reference and wraps that text in a new memento
 * backed by a byte stream. Two include trees are provided: in one, the included schemas bind the
 * prefix dupNsPrefix to the same namespace, and in the other they bind it to different namespaces.
 * Most other loader methods return null, false or their input unchanged.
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
     * Keys are the schema reference strings that loadSchema receives, and values are raw schema
     * XML strings; a new memento is built from the string on every load.
     */
    public HashMap mementos = new HashMap();

    /**
     * Root of the first tree: it includes includedSchema0 and includedSchema1, and includedSchema1
     * in turn includes includedSchema2, giving three levels.
     */
    String includingSchema =
"<schema xmlns='http://www.w3.org/2001/XMLSchema' " +
   "   xmlns:cml='http://www.talvomex.net/cml' " +
   "   targetNamespace='http://www.talvomex.net/cml'>" +
   "    <include schemaLocation='includedSchema0'/>" +
   "    <include schemaLocation='includedSchema1'/>" +
"</schema>";

    /**
     * This schema and includedSchema2 bind dupNsPrefix to the same URI, but bind the cpe namespace
     * under different prefixes (cpe here, comPolEditor there), so their depends attributes share a
     * namespace while using different prefixes.
     */
    String includedSchema0 =
"<schema xmlns='http://www.w3.org/2001/XMLSchema' " +
   "   xmlns:cml='http://www.talvomex.net/cml' " +
   "   xmlns:cpe='http://www.talvomex.net/cml/cpe' " +
   "   xmlns:dupNsPrefix='http://www.talvomex.net/cml/dupNsPrefix' " +
   "   targetNamespace='http://www.talvomex.net/cml'>" +
   "    <element name='bar' type='dupNsPrefix:Bar' cpe:depends='enabled'/>" +
"</schema>";

    String includedSchema1 =
"<schema xmlns='http://www.w3.org/2001/XMLSchema' " +
   "   xmlns:cml='http://www.talvomex.net/cml' " +
   "   targetNamespace='http://www.talvomex.net/cml'>" +
   "    <include schemaLocation='includedSchema2'/>" +
   "    <element name='foo'/>" +
"</schema>";

    String includedSchema2 =
"<schema xmlns='http://www.w3.org/2001/XMLSchema' " +
   "   xmlns:cml='http://www.talvomex.net/cml' " +
   "   xmlns:comPolEditor='http://www.talvomex.net/cml/cpe' " +
   "   xmlns:dupNsPrefix='http://www.talvomex.net/cml/dupNsPrefix' " +
   "   targetNamespace='http://www.talvomex.net/cml'>" +
   "    <element name='policy' type='dupNsPrefix:Policy' comPolEditor:depends='enabled'/>" +
"</schema>";

    /**
     * Same include structure as includingSchema, but dupNsPrefix is bound to dupNsPrefixOne in
     * redefinedNsIncludedSchema0 and to dupNsPrefixTwo in redefinedNsIncludedSchema2, so one
     * prefix names two namespaces across the included files.
     */
    String redefinedNsIncludingSchema =
"<schema xmlns='http://www.w3.org/2001/XMLSchema' " +
   "   xmlns:cml='http://www.talvomex.net/cml' " +
   "   targetNamespace='http://www.talvomex.net/cml'>" +
   "    <include schemaLocation='redefinedNsIncludedSchema0'/>" +
   "    <include schemaLocation='redefinedNsIncludedSchema1'/>" +
"</schema>";

    String redefinedNsIncludedSchema0 =
"<schema xmlns='http://www.w3.org/2001/XMLSchema' " +
   "   xmlns:cml='http://www.talvomex.net/cml' " +
   "   xmlns:cpe='http://www.talvomex.net/cml/cpe' " +
   "   xmlns:dupNsPrefix='http://www.talvomex.net/cml/dupNsPrefixOne' " +
   "   targetNamespace='http://www.talvomex.net/cml'>" +
   "    <element name='bar' type='dupNsPrefix:Bar' cpe:depends='enabled'/>" +
"</schema>";

    String redefinedNsIncludedSchema1 =
"<schema xmlns='http://www.w3.org/2001/XMLSchema' " +
   "   xmlns:cml='http://www.talvomex.net/cml' " +
   "   targetNamespace='http://www.talvomex.net/cml'>" +
   "    <include schemaLocation='redefinedNsIncludedSchema2'/>" +
   "    <element name='foo'/>" +
"</schema>";

    String redefinedNsIncludedSchema2 =
"<schema xmlns='http://www.w3.org/2001/XMLSchema' " +
   "   xmlns:cml='http://www.talvomex.net/cml' " +
   "   xmlns:comPolEditor='http://www.talvomex.net/cml/cpe' " +
   "   xmlns:dupNsPrefix='http://www.talvomex.net/cml/dupNsPrefixTwo' " +
   "   targetNamespace='http://www.talvomex.net/cml'>" +
   "    <element name='policy' type='dupNsPrefix:Policy' comPolEditor:depends='enabled'/>" +
"</schema>";

    public TestResourceLoader() {
        super(null, null, new NullSupportDocumentDataStore());
        mementos.put("includingSchema", includingSchema);
        mementos.put("includedSchema0", includedSchema0);
        mementos.put("includedSchema1", includedSchema1);
        mementos.put("includedSchema2", includedSchema2);
        mementos.put("redefinedNsIncludingSchema", redefinedNsIncludingSchema);
        mementos.put("redefinedNsIncludedSchema0", redefinedNsIncludedSchema0);
        mementos.put("redefinedNsIncludedSchema1", redefinedNsIncludedSchema1);
        mementos.put("redefinedNsIncludedSchema2", redefinedNsIncludedSchema2);
    }

    private ResourceLoaderMemento createResourceLoaderMemento(String xml) {
        // getBytes uses the platform default charset, which cannot change these ASCII-only
        // literals; a fresh stream per call lets the same schema be loaded any number of times.
        RawSchemaInfo rawSchema = new RawSchemaInfo(new ByteArrayInputStream(xml.getBytes()), null, null, null);
        return new ResourceLoaderMemento(rawSchema, null);
    }

    public ResourceLoaderMemento loadSchema(String namespaceUri, String schemaReference, ResourceLoaderMemento parentSchemaMemento)
        throws ResourceLoadingException {
        // namespaceUri and parentSchemaMemento are ignored and the reference is used as a key
        // exactly as given; an unknown reference makes the lookup return null and the getBytes
        // call then throw NullPointerException.
        return createResourceLoaderMemento((String) mementos.get(schemaReference));
    }

    public ResourceLoaderMemento[] getStartingSchemas() throws ResourceLoadingException {
        return null;
    }

    public SchemaIndex loadSchemaIndex(Namespace n) throws ResourceLoadingException {
        return null;
    }

    public boolean schemaIndexExists(Namespace n) throws ResourceLoadingException {
        return false;
    }

    /**
     * Returns the path unchanged, so a location such as includedSchema0 keeps the same form as the
     * map keys.
     */
    public String convertRelativeToUrl(String relativeSchemaPath) {
        return relativeSchemaPath;
    }

    public URL prependRepositoryPath(String schemaName) throws MalformedURLException {
        return null;
    }

    public URL prependPathForHelp(String schemaName)
        throws MalformedURLException {
        // Delegates to prependRepositoryPath, so it also returns null.
        return prependRepositoryPath(schemaName);
    }

    public boolean isDevMode() {
        return false;
    }

    public String getTabbedNavigationLocation() {
        return null;
    }

    public PolicyDataStore getPolicyDataStore() {
        return null;
    }

    public SchemaDataStore getSchemaDataStore() {
        return null;
    }

    public boolean supportSaveInvalid() {
        return false;
    }

    public StartupParameters getStartupParameters(){
        // A new parameters object is built on each call from isDevMode, which here is always
        // false.
        return new TestStartupParameters(isDevMode());
    }

}
