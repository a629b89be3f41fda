package net.talvomex.policy;

import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import net.talvomex.util.UrlImageIcon;

import org.apache.log4j.Logger;
import org.jdom.Namespace;
import org.xml.sax.SAXException;

/**
 * Represents a path to the global CML schema repository.
 */
public class CmlRepository {
    /**
     * Suffix for site protector type files.
     */
    public static final String SP_SUFFIX = "_sp";

    private static final Logger logger = Logger.getLogger(CmlRepository.class);

    /**
     * Role files and role icons are looked up in this directory, relative to the repository root.
     */
    private static final String SENSOR_TYPE_DIRECTORY = "cml/SiteProtector/sensorType";

    private static final String GLOBAL_OBJECT_DIRECTORY = "cml/SiteProtector/GlobalObjects";
    /**
     * Pattern used to extract a quoted three-part schema version.
     */
    private final Pattern schemaVersionPattern = Pattern.compile("[\"'](\\d+\\.\\d+\\.\\d+)[\"']");

    /**
     * Pattern used to match schema files and extract schema version from filename.
     */
    private final Pattern schemaVersionFilenamePattern = Pattern.compile("\\d+[_|\\.]\\d+[_|\\.]\\d+\\.xsd$");
    
    /**
     * Root that every schema, converter, role and global object path in this class is resolved
     * against.
     */
    private final File cmlRepository;

    private TransformerFactory factory;

    /**
     * hasRolesChanged compares its computed value against this field.
     */
    private long roleChecksum; 
    
    /**
     * @param cmlRepository File path to CML aka Global Objects Repository. Must exist on file system and contain
     *            resolvable schemas and converters.
     */
    public CmlRepository(File cmlRepository) {
        this.cmlRepository = cmlRepository;
        // Used only by getTransformer; conversion contexts create their own factory.
        this.factory = TransformerFactory.newInstance();
    }

    /**
     * 
     * @param cmlRespositoryPath Path to repository.  Assumed to be local. Refer to {@link File#File(String)}
     */
    public CmlRepository(String cmlRespositoryPath) {
        this(new File(cmlRespositoryPath));
    }

    /**
     * Converts the policy file using the converter for the given namespace and schema version.
     * @param xmlFile Policy file to convert
     * @param namespace Namespace of conversion
     * @param schemaVersion Schema version of policy
     * @return Converted XML
     * @throws TransformerException any error on transform
     * @throws IOException
     * @see PolicyConversionContext#convert(File, String, String)
     */
    public String convert(File xmlFile, String namespace,
            String schemaVersion) throws TransformerException, IOException {
        return getConversionContext().convert(xmlFile, namespace, schemaVersion);
    }

    /**
     * Converts the xml using the converter for the given namespace and schema version.
     * @param xml Raw xml to convert
     * @param namespace Namespace of conversion
     * @param schemaVersion Schema version of policy
     * @return Converted policy
     * @throws TransformerException
     * @throws IOException
     */
    public String convert(InputStream xml, String namespace,
            String schemaVersion) throws TransformerException, IOException {
        return getConversionContext().convert(xml, namespace, schemaVersion);
    }

    /**
     * Converts an xml policy file and saves the result to the output path.
     * @param policyFile
     * @param output
     * @throws ParserConfigurationException
     * @throws IOException
     * @throws SAXException
     * @throws TransformerException
     * @see PolicyConversionContext#convert(File, File)
     */
    public void convert(final File policyFile,
            final File output) throws ParserConfigurationException,
            IOException, SAXException, TransformerException {
        getConversionContext().convert(policyFile, output);
    }

    /**
     * @param defaultNS Namespace to obtain schemas for
     * @param version Version to filter against
     * @return The schema files of the latest compatible version plus all other files in the schema directory.
     * @throws IOException
     */
    public List getSchemaPackageFiles(String defaultNS,
            SchemaVersion version) throws IOException {
        // The schema prefix is the last path segment of the namespace, e.g. ".../cml/policy" gives
        // "policy". With no '/', lastIndexOf is -1 and the whole string is used.
        String schemaprefix = defaultNS.substring(defaultNS.lastIndexOf('/') + 1);
        File schemaDir = new File(
                cmlRepository,
                getSchemaPathPrefix(Namespace.getNamespace(defaultNS)));
        // Precondition: the schema directory must exist, since listFiles returns null for a
        // missing directory and the loop below needs an array.
        File[] files = schemaDir.listFiles();
        SchemaVersion compatible = findLatestCompatibleSchema(
                files,
                schemaprefix,
                version);
        List schemafiles = new ArrayList();
        // A file whose name contains the prefix is kept only if its filename version equals the
        // latest compatible one. Any other regular file, such as an included schema, is always
        // kept. Subdirectories are dropped.
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();
            if (contains(name, schemaprefix)) {
                SchemaVersion schemaVersion = getSchemaVersion(files[i]);
                if (schemaVersion != null
                        && schemaVersion.equals(compatible))
                    schemafiles.add(files[i]);
            } else if (files[i].isFile()) {
                schemafiles.add(files[i]);
            }
        }
        return schemafiles;
    }

    /**
     * Uses a repository and a namespace to lookup the latest version
     * of the schema to use for the passed namespace.
     * @param defaultNS
     * @param version in following format NN.NN.NN
     * @return the schema version, or null if none is compatible
     * @throws IOException
     */
    public SchemaVersion getLatestCompatibleSchemaVersion(String defaultNS, String version) throws IOException {
        String schemaprefix = defaultNS.substring(defaultNS.lastIndexOf('/') + 1);
        File schemaDir = new File(
                cmlRepository,
                getSchemaPathPrefix(Namespace.getNamespace(defaultNS)));
        return findLatestCompatibleSchema(schemaDir.listFiles(), schemaprefix, new SchemaVersion(version));
    }

    /**
     * Takes the version from the end of the name, e.g. "policy_2_1_0.xsd" matches "2_1_0.xsd".
     * Names without a three-part version directly before ".xsd" give null. The class [_|\\.] also
     * accepts '|' as a separator.
     */
    public SchemaVersion getSchemaVersion(File file) {
        Matcher match = schemaVersionFilenamePattern.matcher(file.getName());
        if (match.find())
            return new SchemaVersion(match.group());
        else
            return null;
    }

    private SchemaVersion findLatestCompatibleSchema(
            File[] files,
            String schemaprefix,
            SchemaVersion schemaVersion) {
        // Stays null when no file is compatible. Among equal versions, the first file listed wins,
        // because only a strictly greater version replaces it.
        SchemaVersion compatible = null;
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();
            if (contains(name, schemaprefix)) {
                Matcher match = schemaVersionFilenamePattern.matcher(name);
                if (match.find()) {
                    SchemaVersion filenameSchemaVersion = new SchemaVersion(match.group());
                    if (filenameSchemaVersion.isCompatible(schemaVersion)) {
                        if (compatible == null || filenameSchemaVersion.compareTo(compatible) > 0) {
                            compatible = filenameSchemaVersion;
                        }
                    }
                }
            }
        }
        return compatible;
    }

    private boolean contains(String str, CharSequence charsToCompare) {
        // This is a substring test, not a prefix test, so the prefix "policy" also matches
        // "subpolicy_1_0_0.xsd".
        return str.indexOf(charsToCompare.toString()) > -1;
    }

    /**
     * @param defaultNs
     * @param version
     * @return The schema path inside the repository.
     * @throws IOException
     */
    public File getSchemaPath(String defaultNs, String version)
            throws IOException {
        return getSchemaPath(defaultNs, version, ".xsd");
    }

    private File getSchemaPath(String defaultNs, String version, String suffix) throws IOException {
        // The filename keeps its leading '/', e.g. ".../cml/policy" with version "2.1.0" builds
        // "/cml" + "/" + "/policy" + "2_1_0" + ".xsd".
        int index = defaultNs.lastIndexOf('/');
        if (index >= 0) {
            String filename = defaultNs.substring(index);
            return new File(
                    cmlRepository,
                    getSchemaPath(Namespace.getNamespace(defaultNs),
                            filename,
                            version,
                            suffix));
        } else {
            // A namespace without '/' has no filename segment.
            return null;
        }
    }

    public String getSchemaPath(Namespace defaultNs,
            String filename,
            String version,
            String suffix)
            throws IOException {
        // Layout: <namespace URL path>/<filename><version with '_' for '.'><suffix>.
        StringBuffer buffer = new StringBuffer(getSchemaPathPrefix(defaultNs));
        buffer.append("/");
        buffer.append(filename);
        return appendVersionAndSuffix(buffer.toString(), version, suffix);
    }

    private String appendVersionAndSuffix(String filePrefix,
            String version,
            String suffix) {
        StringBuffer retPath = new StringBuffer(filePrefix);
        retPath.append(convertVersionToFilename(version));
        retPath.append(suffix);
        return retPath.toString();
    }

    private String convertVersionToFilename(String version) {
        return version.replace('.', '_');
    }

    private String getSchemaPathPrefix(Namespace defaultNs) throws IOException {
        try {
            // The namespace URI must parse as a URL. Only its path is used, so the host does not
            // affect where files are looked up.
            URL nsAsUrl = new URL(defaultNs.getURI());
            String pathFromUrl = nsAsUrl.getPath();
            return pathFromUrl;
        } catch (MalformedURLException mue) {
            IOException ioe = new IOException("Could not parse "
                    + defaultNs.getURI() + " for policy: " + mue.getMessage());
            // Keeps the MalformedURLException as the cause, since IOException here takes only a
            // message.
            ioe.initCause(mue);
            throw ioe;
        }
    }

    /**
     * @param policyContents
     * @return the schema version found in the contents
     * @throws TransformerException when schema version could not be found.
     */
    public SchemaVersion getSchemaVersion(String policyContents) throws TransformerException {
        SchemaVersion version = getSchemaVersionNoException(policyContents);
        if (version != null)
            return version;
        throw new TransformerException("The converted policy does not have a schema-version in the output.");
    }

    private SchemaVersion getSchemaVersionNoException(String policyContents) {
        // The search starts at the first "schema-version" and takes the first quoted three-part
        // version after it, e.g. schema-version="2.1.0" gives 2.1.0. Two- or four-part values do
        // not match.
        int index = policyContents.indexOf("schema-version");
        if (index >= 0) {
            Matcher matcher = schemaVersionPattern.matcher(policyContents);
            if (matcher.find(index)) {
                return new SchemaVersion(matcher.group(1));
            }
        }
        return null;
    }

    /**
     * Reads the file line by line until a line with a schema version is found.
     * @param policyFile
     * @return null if not found
     * @throws IOException
     */
    public SchemaVersion getPolicySchemaVersion(File policyFile)
            throws IOException {
        // Each line is searched on its own, so the attribute name and its quoted value must sit on
        // the same line. The reader is closed in finally, including on an early return.
        LineNumberReader policyFileReader = new LineNumberReader(new FileReader(
                policyFile));
        try {
            String line = null;
            while ((line = policyFileReader.readLine()) != null) {
                SchemaVersion version = getSchemaVersionNoException(line);
                if (version != null) {
                    return version;
                }
            }
            return null;
        } finally {
            policyFileReader.close();
        }
    }

    /**
     * @param policyRepositoryRoot
     * @param namespace
     * @return Directory from root using namespace of a schema already in a particular schema directory hence where all
     *         the files are.
     * @throws IOException
     */
    public File getPolicyDirectory(File policyRepositoryRoot, String namespace)
            throws IOException {
        // Resolved against the given root, not against this repository.
        return new File(policyRepositoryRoot, getSchemaPathPrefix(Namespace
                .getNamespace(namespace)));
    }

    /**
     * @return File of global object or rule repository
     */
    public File getRepositoryPath() {
        return cmlRepository;
    }

    /**
     * @return Context to convert policy in this repository.
     */
    public PolicyConversionContext getConversionContext() {
        // A new context is built on each call, so resolvers, parameters or output properties set
        // on one context never reach the convert methods above.
        return new PolicyConversionContext(this);
    }

    public Transformer getTransformer(File xsl) throws TransformerConfigurationException {
    	Transformer trans = null;
    	// A null stylesheet gives an identity transformer that copies its input.
    	if(xsl == null){
    		trans = factory.newTransformer();
    	}else{
    		trans = factory.newTransformer(new StreamSource(xsl));
    	}
    	trans.setURIResolver(new MultiUriResovler());
    	return trans;
    	
    }

	public File findRoleFile(String rolefilename) {
		File sensorTypeDirectory = new File(cmlRepository, SENSOR_TYPE_DIRECTORY);
		// No existence check here, unlike the icon lookups.
		return new File(sensorTypeDirectory, rolefilename);
	}

	public UrlImageIcon getRoleIcon(String iconName) {
		File sensorTypeDirectory = new File(cmlRepository, SENSOR_TYPE_DIRECTORY);
		File iconFile = new File(sensorTypeDirectory, iconName);
		// Returns null both for a missing file and for a path that cannot become a URL.
		if(iconFile.exists() == false) return null;
		UrlImageIcon icon = null;
		try{
			icon = new UrlImageIcon(iconFile.toURL());	
		}catch (MalformedURLException e) {
			return null;
		}
		
		return icon;
	}

	public UrlImageIcon getGlobalObjectIcon(String iconName) {
		File globalObjectDir = getGlobalObjectDirectory();
		File iconFile = new File(globalObjectDir, iconName);
		if(iconFile.exists() == false) return null;
		UrlImageIcon icon = null;
		try{
			icon = new UrlImageIcon(iconFile.toURL());	
		}catch (MalformedURLException e) {
			return null;
		}
		return icon;
	}

	private File getGlobalObjectDirectory() {
		return new File(cmlRepository, GLOBAL_OBJECT_DIRECTORY);
	}

	/**
	 * Computes a checksum over the length and modification time of the files
	 * in the sensor type directory and compares it with the stored role checksum.
	 * 
	 * @return true if the checksums match, false otherwise.
	 */
	public boolean hasRolesChanged() {
		long filesChecksum = 0;
		File sensorTypeDir = new File(cmlRepository, SENSOR_TYPE_DIRECTORY);
		// A null filter accepts every entry, subdirectories included. XOR makes the result
		// independent of listing order. Two entries with equal length^lastModified cancel each
		// other out.
		File[] files = sensorTypeDir.listFiles((FileFilter) null);
		
		logger.debug("checkForNewRoles()::" + roleChecksum + "::" + files.length);

		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			filesChecksum ^= (file.length()^file.lastModified());
		}
		
		logger.info("loadRoles()::" + filesChecksum + "::" + files.length);
		// True when the computed value equals roleChecksum.
		boolean matches = roleChecksum == filesChecksum;
		roleChecksum = filesChecksum;
		return matches;
	}

	public File[] getGlobalObjects() {
		File globalObjectDir = getGlobalObjectDirectory();
		// The ".xml" suffix test is case-sensitive. Listing order is whatever the file system
		// returns.
		return globalObjectDir.listFiles(new FileFilter(){
			public boolean accept(File pathname) {
				return (pathname.getName().endsWith(".xml"));
			}
		});
	}

	public File[] getRoleFiles() {
		File sensorTypeDir = new File(cmlRepository, SENSOR_TYPE_DIRECTORY);
		File[] roleFiles = sensorTypeDir.listFiles(new FileFilter(){
			public boolean accept(File pathname) {
				return (pathname.getName().endsWith(".xml"));
			}
		});
		// Sorts by File.compareTo, i.e. by pathname, so role files load in name order.
		Arrays.sort(roleFiles);

		return roleFiles;
	}

	/**
	 * @param namespace
	 * @param version
	 * @return File location with extra suffix. Site Protector types of a schema files are specially named.
	 * @see #SP_SUFFIX
	 */
    public File getSiteProtectorTypeFile(String namespace, NumericVersion version) throws IOException {
        // E.g. a NumericVersion "2.1" for ".../policy" gives ".../policy2_1_sp.xml".
        return getSchemaPath(namespace, version.toString(), SP_SUFFIX + ".xml");
    }
}
