package net.talvomex.cpe.config;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * Writes or reads properties to or from the proper properties file in the file
 * system.
 * The purpose of using a separate interface is to support the same static configuration
 * calls - ie ConfigController.write(docKey....) work for both the attached file
 * and in-memory storage types.
 */
public class FileConfigStorage implements ConfigStorageStrategy {

    // constant for this section
    public static final String CPE_CONFIG = "config";
    public static final String CONFIG_EXTENSION = ".properties";

    private String fileSeperator = System.getProperty("file.separator");
    /**
     * Holds one Properties per docKey touched so far. commit saves every entry, including entries
     * that were only read.
     */
    private HashMap propertyMap = new HashMap(); // docKey: properties
    /**
     * Refreshed by isInMap or readPropertyFile before every access.
     */
    private Properties activeProperties; // these hold the contents of the current docKey

    public void write(String docKey, String elementKey, String keyName, String value) {
	// On a hit, isInMap has already pointed activeProperties at the cached entry.
	if (!isInMap(docKey)) {
	    // load up the current file, as necessary
	    activeProperties = readPropertyFile(docKey);
	}
	// The key is elementKey and keyName concatenated, e.g. "grid.TABLE.GROUPING". Properties
	// throws NullPointerException on a null value.
	activeProperties.setProperty(new StringBuffer().append(elementKey).append(keyName).toString(), value);
    }

    public String read(String docKey, String elementKey, String keyName) {
        if (!isInMap(docKey)) {
	    // load up the current file, as necessary
	    activeProperties = readPropertyFile(docKey);
	}
	return activeProperties.getProperty(new StringBuffer().append(elementKey).append(keyName).toString());
    }

    private boolean isInMap(String docKey) {
	activeProperties = (Properties)propertyMap.get(docKey);
	if (activeProperties == null) {
	    return false;
	}
	return true;
    }

    private Properties readPropertyFile(String docKey) {
	Properties newProperties = new Properties();
	File file = createFileForKey(docKey);
	if (file.exists()) {
	    try {
		// A missing file, or an IOException while loading, leaves the properties empty.
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
		try {
		    newProperties.load(bis);
		} finally {
		    bis.close();
		}
	    } catch (IOException e) {}
	}
	// Always store the properties, as dirty props might be written onto them for the first time
	propertyMap.put(docKey, newProperties);
	return newProperties;
    }

    /**
     * Resolves to ./config/<docKey>.properties relative to the working directory.
     */
    private File createFileForKey(String docKey) {
	return new File(new StringBuffer()
	    .append(getConfigFolder())
	    .append(fileSeperator).append(docKey).append(CONFIG_EXTENSION).toString());
    }

    private String getConfigFolder() {
	return new StringBuffer().append(".").append(fileSeperator).append(CPE_CONFIG).toString();
    }

    public void commit() throws Exception {
	saveAllToDisk();
    }

    private void saveAllToDisk() throws IOException {
	// traverse the key set and save each item to a separate file
	Iterator props = propertyMap.keySet().iterator();
	while (props.hasNext()) {
	    // Creates ./config if it is absent, before each file is opened.
	    verifyConfigFolder();
	    String docKey = props.next().toString();
	    Properties contents = (Properties)propertyMap.get(docKey);
	    File file = createFileForKey(docKey);
	    FileOutputStream fos = new FileOutputStream(file);
	    BufferedOutputStream bos = new BufferedOutputStream(fos);
	    contents.store(bos,"");
	    fos.close();
	    bos.close();
	}
    }

    private void verifyConfigFolder() {
	final File configFolder = new File(getConfigFolder());
	if (!configFolder.exists()) {
	    configFolder.mkdirs();
	}
    }
}
