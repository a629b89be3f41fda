/*
 * Serves schemas to the schema processing code from the classpath instead of a repository. The
 * constructor turns each starting schema name into a memento. A memento holds the schema stream,
 * the schema URL and three property bundles read from files beside the schema. Later loadSchema
 * calls resolve imported names against the URL of the memento that refers to them. No schema index
 * is offered. Most options are public fields that the test factories set after construction.
 */
package net.talvomex.cpe.testdata;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import net.talvomex.common.exceptions.RethrownException;
import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.NullSupportDocumentDataStore;
import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.cpe.ResourceLoaderMemento;
import net.talvomex.cpe.SchemaDataStore;
import net.talvomex.cpe.StartupParameters;
import net.talvomex.cpe.SupportDocumentDataStore;
import net.talvomex.cpe.TestStartupParameters;
import net.talvomex.cpe.index.SchemaIndex;
import net.talvomex.cpe.schema.RawSchemaInfo;
import net.talvomex.cpe.schema.ResourceLoadingException;

import org.jdom.Namespace;

public class TestResourceLoader extends AbstractResourceLoader 
{
    /**
     * Built once in the constructor, in the order of startingSchemas. getStartingSchemas returns
     * this same array on every call.
     */
    private ResourceLoaderMemento[] mementos;
    public boolean devMode;
    public String tabbedNavigationLocation;
    /**
     * When set, this replaces the store given to the constructor; see getPolicyDataStore.
     */
    public PolicyDataStore policyDataStore;
    /**
     * Defaults to true, and shouldDisableConfig reports it.
     */
    public boolean disableConfig = true;

    public TestResourceLoader(PolicyDataStore policyStore, SchemaDataStore schemaDataStore, String[] startingSchemas) 
    {
        this(policyStore, schemaDataStore, new NullSupportDocumentDataStore(), startingSchemas);
    }

    public TestResourceLoader(PolicyDataStore policyStore, SchemaDataStore schemaDataStore, SupportDocumentDataStore supportDocumentDataStore, String[] startingSchemas) 
    {
        super(policyStore, schemaDataStore, supportDocumentDataStore);

        // Every starting schema is opened here, so a missing file makes the constructor throw
        // RethrownException.
        mementos = new ResourceLoaderMemento[startingSchemas.length];
        for (int i = 0; i < startingSchemas.length; i++) {
            mementos[i] = createResourceLoaderMemento(startingSchemas[i], null);
        }
    }

    public TestResourceLoader(boolean isDevMode) 
    {
        // Passes null stores and an empty schema array, so getStartingSchemas returns a
        // zero-length array.
        this(null, null, new String[] {});

        devMode = isDevMode;
    }

    public PolicyDataStore getPolicyDataStore() 
    {
        if (policyDataStore == null) {
            return super.getPolicyDataStore();
        }
        else {
            return policyDataStore;
        }
    }

    private ResourceLoaderMemento createResourceLoaderMemento(String systemId, ResourceLoaderMemento currentMemento) 
    {
        try {
            URL url = null; 
            // Classpath lookup is used for starting schemas and for any name beginning with "..".
            // For example, "../cml/a.xsd" becomes "/cml/a.xsd" and is searched from the classpath
            // root. A plain name with no ".." prefix is looked up relative to the package of the
            // runtime class.
            if (currentMemento == null || systemId.startsWith("..")) {
                String readyForGetResource = systemId;
                if (systemId.startsWith("..")) {
                    readyForGetResource = systemId.substring(2, systemId.length());
                }
                url = getClass().getResource(readyForGetResource); 
            }
            if (url == null) {
                if (currentMemento == null) {
                    // A starting schema has no parent URL to fall back on, so a failed lookup ends
                    // here.
                    throw new IOException("Schema not found on classpath: " + systemId);
                }
                // Resolves the name against the referring schema. For example, "TestData1b.xsd"
                // seen from ".../testdata/TestData1a.xsd" becomes ".../testdata/TestData1b.xsd". A
                // ".." name that the classpath lookup did not find also falls back to this step.
                url = new URL(currentMemento.schemaUrl, systemId);
            }

            ResourceBundle bundle = loadBundle(url, ".properties");
            ResourceBundle helpResourceBundle = null; 

            helpResourceBundle = loadBundle(url, "_helpmap.properties");
            ResourceBundle iconResourceBundle = null; 
            iconResourceBundle = loadBundle(url, "_iconmap.properties");

            RawSchemaInfo schema = new RawSchemaInfo(url.openStream(), bundle, helpResourceBundle, iconResourceBundle);
            return new ResourceLoaderMemento(schema, url);
        }
        catch (IOException e) {
            // Rethrows unchecked so that neither the constructor nor loadSchema has to declare
            // IOException.
            throw new RethrownException(e);
        }
    }

    private ResourceBundle loadBundle(URL url, String fileSuffix) throws IOException
    {
        try {
            // The schema URL text and the suffix go through stripAndAddFileType to name the
            // sibling properties file.
            URL propsURL = new URL(stripAndAddFileType(url.toString(), fileSuffix));
            InputStream propsStream = propsURL.openStream();
            try {
                return new PropertyResourceBundle(propsStream);
            }
            finally {
                propsStream.close();
            }
        }
        catch (IOException e) {
            // Any IOException, including a malformed URL or a missing file, yields an empty bundle
            // instead of failing the schema load.
            return new PropertyResourceBundle(new ByteArrayInputStream("".getBytes()));
        }
    }

    public ResourceLoaderMemento loadSchema(final String namespace, final String systemId, final ResourceLoaderMemento currentMemento) throws ResourceLoadingException
    {
        // The namespace argument is ignored; resolution depends only on systemId and the referring
        // memento.
        return createResourceLoaderMemento(systemId, currentMemento);
    }

    public ResourceLoaderMemento[] getStartingSchemas() throws ResourceLoadingException
    {
        return mementos;
    }

    public SchemaIndex loadSchemaIndex(Namespace namespace) throws ResourceLoadingException
    {
        // Always null, which matches schemaIndexExists returning false.
        return null;
    }


    public boolean schemaIndexExists(Namespace namespace) throws net.talvomex.cpe.schema.ResourceLoadingException
    {
         return false;
    }


    public String convertRelativeToUrl(String systemId)
    {
        return systemId;
    }

    public URL prependRepositoryPath(String systemId) throws MalformedURLException
    {
        // Expects an absolute URL. A relative name throws MalformedURLException, because nothing
        // is prepended.
        return new URL(systemId);
    }
    public URL prependPathForHelp(String systemId) throws MalformedURLException
    {
        return prependRepositoryPath(systemId);
    }

    public boolean isDevMode()
    {
        return devMode;
    }

    public boolean shouldDisableConfig()
    {
        return disableConfig;
    }

    public String getTabbedNavigationLocation()
    {
        return tabbedNavigationLocation;
    }

    public boolean supportSaveInvalid()
    {
        return false;
    }

    public boolean isReadOnly()
    {
        return false;
    }
    
    public StartupParameters getStartupParameters() 
    {
        // A new parameters object is built on each call, so it reflects devMode as it stands at
        // that moment.
        return new TestStartupParameters(isDevMode());
    }
}
