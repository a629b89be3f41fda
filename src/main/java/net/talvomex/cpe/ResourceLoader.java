/*
 * Locates the schemas a policy needs, opens each one, and pairs it with its localized mappings,
 * "_helpmap" and "_iconmap" bundles inside a ResourceLoaderMemento. getStartingSchemasWithWarnings
 * fills schemaLocations lazily through getSchemaPaths. The locations come from the policy's
 * xsi:schemaLocation attribute in dev mode, or otherwise from the greatest compatible schema in
 * the schema data store. Each location is resolved against the folder of initialSchemaLocation and
 * passed to loadSchemaFile, while loadSchema follows later references relative to the schema that
 * made them. Bundles are cached per locale and URL in resourceMap, and the class also turns
 * relative help and content links into repository URLs and exposes startup flags.
 */
package net.talvomex.cpe;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import net.talvomex.cpe.schema.CmlUtils;
import net.talvomex.cpe.schema.RawSchemaInfo;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.cpe.view.BrowserUtils;
import net.talvomex.util.DottedNumericValue;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.Namespace;

/**
 * Loads the schemas required by a policy, together with the resource
 * bundles CPE needs for each schema (the mappings bundle and the
 * "_helpmap" and "_iconmap" bundles).
 */
public class ResourceLoader extends AbstractResourceLoader {
    
    /**
     * Prefix written before the repository path for links that BrowserUtils.isChmLink accepts; see
     * convertRelativeToUrl.
     */
    public static final String PLUGGABLE_PROTOCOL = "mk:@MSITStore:";

    /**
     * Base for relative links, help pages and schema paths; read once from the schema data store
     * in the constructor.
     */
    protected URL cmlRepositoryPath;
    /**
     * File names or relative locations of the starting schemas; null until getSchemaPaths runs,
     * which getStartingSchemasWithWarnings uses as the signal to parse the policy.
     */
    private List schemaLocations;
    /**
     * Folder anchor for schemaLocations: starts as the policy URL and is replaced by the chosen
     * schema URL only when paths come from the schema path rather than xsi:schemaLocation.
     */
    private URL initialSchemaLocation;
    /**
     * Equals dev mode; only then is an xsi:schemaLocation attribute in the policy honoured.
     */
    private final boolean useSchemaLocation;
    private StartupParameters startupParameters;
    /**
     * Cache keyed by ResourceMapI18nKey; each value is either a loaded ResourceBundle or
     * Boolean.TRUE marking a bundle already found missing, so failed lookups are not repeated.
     */
    private HashMap resourceMap = new HashMap();
    private Locale preferredLocale = Locale.getDefault();

    public ResourceLoader(PolicyDataStore pds, SchemaDataStore sds, SupportDocumentDataStore supportDocumentDataStore, StartupParameters startupParameters)
            throws ResourceLoadingException {
        this(pds, sds, supportDocumentDataStore, startupParameters, Locale.getDefault());
    }


    public ResourceLoader(PolicyDataStore pds, SchemaDataStore sds, SupportDocumentDataStore supportDocumentDataStore, StartupParameters startupParameters, Locale locale)
            throws ResourceLoadingException {
        super(pds, sds, supportDocumentDataStore);
        this.startupParameters = startupParameters;
        this.useSchemaLocation = startupParameters.isDevMode();
        this.cmlRepositoryPath = getSchemaDataStore().getCmlRepository();
        this.initialSchemaLocation = getPolicyDataStore().getPolicyUrl();
        setPreferredLocale(locale);
    }



    /**
     * Sets the locale in which the schema bundles are looked up.
     */
    public void setPreferredLocale(Locale locale) {
        this.preferredLocale = locale;
    }

    /**
     * @return the locale in which the schema bundles are looked up.
     */
    public Locale getPreferredLocale() {
        return preferredLocale;
    }

    /**
     * Returns the bundle for the given base URL in the preferred locale, or null when none exists.
     * The result of getParent becomes the only search path of a fresh URLClassLoader and
     * getFilename's result the base name, so ResourceBundle.getBundle applies its usual locale
     * fallback to files in that folder. A different locale gives a different cache key, so each
     * locale is looked up on its own.
     */
    protected ResourceBundle getLocalizedMappingBundle(URL unlocalizedBundleName) {
        ResourceMapI18nKey resourceKey = new ResourceMapI18nKey();
        resourceKey.locale = getPreferredLocale();
        resourceKey.schemaUrlPrefix = unlocalizedBundleName;

        Object val = resourceMap.get(resourceKey);
        if (val == null) {
            URL parent = getParent(unlocalizedBundleName);
            String filename = getFilename(unlocalizedBundleName);

            URLClassLoader loader = new URLClassLoader(new URL[] { parent });
            try {
                val = ResourceBundle.getBundle(filename, getPreferredLocale(), loader);
                if (val != null)
                    resourceMap.put(resourceKey, val);
                else
                    resourceMap.put(resourceKey, Boolean.TRUE);
            } catch (MissingResourceException e) {
                // Recording the miss makes a later call for the same locale and URL return null at
                // once, without building another class loader.
                resourceMap.put(resourceKey, Boolean.TRUE);
                return null;
            }
        } else if (val instanceof Boolean) {
            return null;
        }
        return (ResourceBundle) val;
    }

    /**
     * In dev mode with an xsi:schemaLocation attribute on the root element, the listed locations
     * are used as they stand; otherwise, including when the root declares no "xsi" prefix, the
     * schema is derived from the policy's schema path.
     */
    protected void getSchemaPaths(Document policyDocument) throws ResourceLoadingException {
        String requestedSchemaLocation = null;
        Namespace xsiNamespace = policyDocument.getRootElement().getNamespace("xsi");
        if (xsiNamespace != null)
            requestedSchemaLocation = policyDocument.getRootElement().getAttributeValue("schemaLocation", xsiNamespace);
        if (requestedSchemaLocation != null && useSchemaLocation)
            parseSchemaLocation(requestedSchemaLocation);
        else
            parseNoSchemaLocation(policyDocument);
    }


    /**
     * Derives the schema from the document's schema path, picking the latest
     * compatible schema, and updates the resource loader's initialSchemaLocation
     * and schemaLocations
     * @param policyFile
     * @throws ResourceLoadingException
     */
    private void parseNoSchemaLocation(Document policyFile) throws ResourceLoadingException {
        // The requested URL must be resolved first, because the compatible schema is chosen from
        // it and the version check then compares the two.
        URL requestedSchemaUrl = getAbsoluteSchemaUrl(policyFile);
        URL initialSchemaUrl = getCompatibleSchemaUrl(requestedSchemaUrl);
        compareRequestedWithLatestAvailable(requestedSchemaUrl, initialSchemaUrl);

        // The folder later becomes the chosen schema's parent, so resolving this single file name
        // in getStartingSchemasWithWarnings yields initialSchemaUrl again.
        this.initialSchemaLocation = initialSchemaUrl;
        this.schemaLocations = Arrays.asList(new String[] {getFilename(initialSchemaUrl)});
    }

    /**
     * Adds a warning message if the requested schema version is later than
     * the latest available version.
     */
    protected void compareRequestedWithLatestAvailable(URL requestedSchemaUrl, URL actualInitialSchemaUrl) {
        DottedNumericValue requestedVersion = parseVersion(requestedSchemaUrl);
        DottedNumericValue latestVersion = parseVersion(actualInitialSchemaUrl);
        // Only a strictly later requested version is noted, and only as a warning;
        // getStartingSchemas later turns any warning into a failure.
        if (requestedVersion.compareTo(latestVersion) > 0)
            addWarningMessage(I18n.getEx("BadSchema.PolicyVersionIsLaterThanSchemaVersion", requestedVersion, latestVersion));
    }


    /**
     * Resolves the policy's schema path from CmlUtils.getSchemaPath against the repository URL; a
     * malformed result is reported with that path and the root element's namespace.
     */
    private URL getAbsoluteSchemaUrl(Document policyFile) throws ResourceLoadingException {
        URL requestedSchemaUrl;
        String relativePath = null;
        try {
            relativePath = CmlUtils.getSchemaPath(policyFile);
            requestedSchemaUrl = new URL(cmlRepositoryPath, relativePath);
        } catch (MalformedURLException e) {
            throw new ResourceLoadingException(I18n.getEx("BadSchema.BadSchemaPathOrNamespace", relativePath, policyFile.getRootElement().getNamespace()), e.getMessage());
        }
        return requestedSchemaUrl;
    }


    /**
     * Sorts the store's compatible schemas with CompatibleSchemaUrlComparator and takes the last,
     * that is the greatest under that ordering. An empty list throws, with the same text as
     * message and detail.
     */
    protected URL getCompatibleSchemaUrl(URL requestedSchemaUrl) throws ResourceLoadingException {
        URL[] unSortedSchema = getSchemaDataStore().listCompatibleSchemas(requestedSchemaUrl);
        if (unSortedSchema.length == 0) {
            throw new ResourceLoadingException(I18n.getEx("BadSchema.InitialSchemaNotFound", requestedSchemaUrl), I18n.getEx("BadSchema.InitialSchemaNotFound", requestedSchemaUrl));
        }

        Comparator schemaComparator = new CompatibleSchemaUrlComparator();
        Arrays.sort(unSortedSchema, schemaComparator);

        URL initialSchemaUrl = unSortedSchema[unSortedSchema.length-1];
        return initialSchemaUrl;
    }

    /**
     * Opens the schema file; the returned stream is handed by loadSchemaFile to RawSchemaInfo.
     */
    protected InputStream getSchemaStream(URL schemaFileUrl) throws ResourceLoadingException {
        InputStream schemaStream;
        try {
            schemaStream = schemaFileUrl.openStream();
        } catch (IOException e) {
            throw new ResourceLoadingException(I18n.getEx("BadSchema.SchemaFileNotFound", schemaFileUrl.toString()), e.getMessage());
        } catch (IllegalStateException e) {
            // Only an IllegalStateException whose message is exactly "zip file closed" becomes
            // CachedJarsException; any other is rethrown unchanged.
            if (e.getMessage().equals("zip file closed")) {
                throw new CachedJarsException(I18n.getEx("JavaPluginBug.CachedJars.message"), I18n.getEx("JavaPluginBug.CachedJars.message"), e);
            } else {
                throw e;
            }
        }
        return schemaStream;
    }

    /**
     * Reads the version from the file name after its folder-name prefix. Example:
     * ".../cml/Test/Test1_0_10.xsd" splits into folder "Test" and file "Test1_0_10.xsd", and the
     * text from index 4 up to ".xsd" gives "1_0_10". The path needs at least two segments and a
     * file name that starts with the folder name and contains ".xsd", or the indexing throws.
     */
    private DottedNumericValue parseVersion(URL schemaUrl) {
        String[] fragments = schemaUrl.getPath().split("/");
        String folderName = fragments[fragments.length-2];
        String requestedFileName = fragments[fragments.length-1];
        String version = requestedFileName.substring(folderName.length(), requestedFileName.indexOf(".xsd"));
        return new DottedNumericValue(version);
    }

    /**
     * xsi:schemaLocation holds whitespace-separated pairs of namespace and location; each pass
     * discards the namespace and keeps the location, and a trailing unpaired token is dropped.
     * Example: "urn:a a.xsd urn:b b.xsd" gives [a.xsd, b.xsd].
     */
    private void parseSchemaLocation(String requestedSchemaLocation) {
        StringTokenizer st = new StringTokenizer(requestedSchemaLocation);
        List schemaLocations = new ArrayList(st.countTokens());
        while (st.hasMoreTokens()) {
            st.nextToken();
            if (st.hasMoreTokens())
                schemaLocations.add(st.nextToken());
        }
      // initialSchemaLocation stays the policy URL on this path, so these locations resolve
      // relative to the policy's folder.
      this.schemaLocations = schemaLocations;
    }

    /**
     * Null in gives null out. The link is appended to the repository text as is, by string
     * concatenation rather than URL resolution, so no "../" or leading "/" in it is resolved.
     */
    public String convertRelativeToUrl(String link) {
        if (link == null)
            return null;
        StringBuffer result = new StringBuffer(link.length() + 20);
        if (BrowserUtils.isChmLink(link)) {
            result.append(PLUGGABLE_PROTOCOL);
            // Example: with a repository of "file:/c:/cml repository/", a CHM link becomes
            // PLUGGABLE_PROTOCOL + "c:/cml repository/" + link, with no "file:" scheme and no
            // leading slash.
            result.append(getCmlRepositoryForIE7());
        } else {
            result.append(cmlRepositoryPath.toString());
        }

        result.append(link);
        return result.toString();
    }

    /**
     * Drops the first character of the path, the leading "/" of a file URL path; an empty path is
     * returned unchanged.
     */
    private String getCmlRepositoryForIE7() {
        String path = cmlRepositoryPath.getPath();
        if (path.length() > 0) {
            return path.substring(1, path.length());
        } else {
            return path;
        }
    }

    public URL prependRepositoryPath(String url) throws MalformedURLException {
        return new URL(cmlRepositoryPath, url);
    }

    /**
     * A help URL generator, when set and returning non-null, takes precedence; otherwise the help
     * page resolves against the repository like any other relative URL.
     */
    public URL prependPathForHelp(String url) throws MalformedURLException {
        URL helpUrl;
        if (getHelpURLGenerator() != null) {
            helpUrl = getHelpURLGenerator().getURLForHelp(url);
            if (helpUrl != null) {
                return helpUrl;
            }
        }
        return prependRepositoryPath(url);
    }

    /**
     * Stricter form of getStartingSchemasWithWarnings: any warning collected so far, such as the
     * version note from compareRequestedWithLatestAvailable, becomes a ResourceLoadingException
     * whose first argument is the requested schema path.
     */
    public ResourceLoaderMemento[] getStartingSchemas() throws ResourceLoadingException {
        ResourceLoaderMemento[] schemas = getStartingSchemasWithWarnings();
        if (getWarningMessages().size() > 0) {
            throw new ResourceLoadingException(getAbsoluteSchemaUrl(getPolicyDataStore().getPolicyDocument()).getPath(), createWarningMessagesString(getWarningMessages(), false));
        }
        return schemas;
    }

    /**
     * Schema paths are parsed only on the first call; later calls reuse schemaLocations but load
     * the schemas again. Array order follows schemaLocations, and one malformed location aborts
     * the whole load.
     */
    public ResourceLoaderMemento[] getStartingSchemasWithWarnings() throws ResourceLoadingException {
        if (schemaLocations == null)
            getSchemaPaths(getPolicyDataStore().getPolicyDocument());

        URL folder = getParent(initialSchemaLocation);

        ResourceLoaderMemento[] schemaInfo = new ResourceLoaderMemento[schemaLocations.size()];
        ResourceLoaderMemento initialSchemaInfo = new ResourceLoaderMemento(null, folder);
        int i  = 0;
        for (Iterator iter = schemaLocations.iterator(); iter.hasNext(); i++) {
            String schema = (String) iter.next();
            URL url = null;
            try {
                url = new URL(folder, schema);
                schemaInfo[i] = loadSchemaFile(url);
            } catch (MalformedURLException e) {
                throw new ResourceLoadingException(I18n.getEx("BadSchema.BadSchemaPath", folder+schema ), e.getMessage());
            }
        }
        return schemaInfo;
    }

    /**
     * Resolves schemaPath against the folder of the schema that refers to it (memento.schemaUrl),
     * so relative references chain from schema to schema; schemaNamespace is used only in the
     * error message.
     */
    public ResourceLoaderMemento loadSchema(String schemaNamespace, String schemaPath, ResourceLoaderMemento memento) throws ResourceLoadingException {
        URL url = null;
        URL folder = null;
        ResourceLoaderMemento schemaInfo = null;
        try {
            folder = getParent(memento.schemaUrl);
            url = new URL(folder, schemaPath);
            schemaInfo = loadSchemaFile(url);
        } catch (MalformedURLException e) {
            throw new ResourceLoadingException(I18n.getEx("BadSchema.BadSchemaPathOrNamespace", schemaPath, schemaNamespace), e.getMessage());
        }
        return schemaInfo;
    }


    /**
     * The three bundles are looked up before the schema stream is opened, so a malformed bundle
     * URL fails before any stream exists. A missing bundle arrives as null and is passed to
     * RawSchemaInfo as is.
     */
    protected ResourceLoaderMemento loadSchemaFile(URL initialSchemaUrl) throws ResourceLoadingException, MalformedURLException {
        Logger.getLogger("net.talvomex.cpe").info("Loading schema: " + initialSchemaUrl);
        ResourceBundle mappings = loadBundle(initialSchemaUrl);
        ResourceBundle helpmap = loadBundle(initialSchemaUrl, "_helpmap");
        ResourceBundle iconmap = loadBundle(initialSchemaUrl, "_iconmap");
        InputStream inputStream = getSchemaStream(initialSchemaUrl);
        return new ResourceLoaderMemento(new RawSchemaInfo(inputStream, mappings, helpmap, iconmap), initialSchemaUrl);
    }

    private ResourceBundle loadBundle(URL schemaUrl) throws MalformedURLException {
        return loadBundle(schemaUrl, "");
    }

    /**
     * The bundle URL is the schema URL rewritten by stripAndAddFileType with the given suffix; the
     * empty suffix names the main mappings bundle.
     */
    private ResourceBundle loadBundle(URL schemaUrl, String filePostfix) throws MalformedURLException {
        URL bundlePath = new URL(stripAndAddFileType(schemaUrl.toString(), filePostfix));
        Logger.getLogger("net.talvomex.cpe").info("Loading bundle: " + bundlePath);
        return getLocalizedMappingBundle(bundlePath);
    }

    /**
     * Parses a stream with XmlUtil; parse and read failures both become the same "could not parse"
     * error carrying the cause's message.
     */
    protected Document getDocumentFor(InputStream schemaFile) throws ResourceLoadingException {
        Document doc;
        try {
            doc = XmlUtil.parse(schemaFile);
        } catch (JDOMException e) {
            throw new ResourceLoadingException(I18n.getEx("BadPolicy.CouldNotParse"), e.getMessage());
        } catch (IOException e) {
            throw new ResourceLoadingException(I18n.getEx("BadPolicy.CouldNotParse"), e.getMessage());
        }
        return doc;
    }

    public boolean isDevMode() {
        return useSchemaLocation;
    }

    /**
     * Tabbed navigation counts as on whenever any location is configured.
     */
    public boolean isTabbedNavigation() {
        return startupParameters.getTabbedNavigationLocation() != null;
    }

    /**
     * Inverts the startup flag: invalid policies may be saved unless that is prohibited.
     */
    public boolean supportSaveInvalid() {
        return !startupParameters.getProhibitSaveInvalid();
    }

    public String getTabbedNavigationLocation() {
        return startupParameters.getTabbedNavigationLocation();
    }

    public boolean shouldDisableConfig() {
        return startupParameters.getDisableConfig();
    }

    public boolean isReadOnly() {
        return startupParameters.isReadOnly();
    }

    public StartupParameters getStartupParameters() {
        return startupParameters;
    }

    /**
     * Cache key for resourceMap. URLs are compared and hashed by their string form, so two keys
     * match exactly when locale and URL text match, without the host lookup URL.equals can
     * perform. A null locale is allowed, a null URL is not.
     */
    private class ResourceMapI18nKey {
        Locale locale;
        URL schemaUrlPrefix;

        public boolean equals(Object o) {
            if (!(o instanceof ResourceMapI18nKey))
                return false;
            ResourceMapI18nKey other = (ResourceMapI18nKey) o;
            return (locale == null ? other.locale == null : locale.equals(other.locale))
                    && schemaUrlPrefix.toString().equals(other.schemaUrlPrefix.toString());
        }

        public int hashCode() {
            return (locale == null ? 0 : locale.hashCode()) * 31 + schemaUrlPrefix.toString().hashCode();
        }
    }

}
