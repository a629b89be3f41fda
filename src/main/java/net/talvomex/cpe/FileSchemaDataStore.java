package net.talvomex.cpe;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import net.talvomex.cpe.index.SchemaIndex;
import net.talvomex.cpe.index.ZipDirectory;
import net.talvomex.cpe.schema.CmlUtils;
import net.talvomex.cpe.schema.ResourceLoadingException;

import org.jdom.Namespace;

/**
 * A class to hold information about the schema located on the local file system.
 */
public class FileSchemaDataStore implements SchemaDataStore {

  /** The root of the repository to use for compile operations. */
  private File cmlRepository;

  /** Map to cache the schema indexes by namespace. */
  private Map indexMap = new HashMap(0);

  /**
   * Creates an instance of this data store using information from the startupParameters
   * @param startupParameters Start up parameters containing information to locate the schemas
   */
  public FileSchemaDataStore(StartupParameters startupParameters) {
    // The repository path is fixed at construction; getCmlRepository converts it to a URL on each
    // call.
    this.cmlRepository = new File(startupParameters.getCmlRepository());
  }

  /**
   * @see net.talvomex.cpe.SchemaDataStore#getCmlRepository
   */
  public URL getCmlRepository() throws ResourceLoadingException {
    return UrlUtilities.fileToUrl(cmlRepository, "CMLRepository.BadPath");
  }

  /**
   * @see net.talvomex.cpe.SchemaDataStore#listCompatibleSchemas
   */
  public URL[] listCompatibleSchemas(URL oldestCompatibleSchemaUrl) throws ResourceLoadingException {
    // Only the path part of the URL is used, so compatible schemas are looked for in the local
    // directory holding the oldest one.
    File schemaFile = new File(oldestCompatibleSchemaUrl.getFile());
    File schemaDirectory = schemaFile.getParentFile();
    // listFiles returns null for a missing or unreadable directory; that is turned into an empty
    // array below.
    File[] fileList = schemaDirectory.listFiles(new LatestCompatibleSchemaFilter(oldestCompatibleSchemaUrl));

    // Return an empty array for no schemas
    return (fileList == null) ? new URL[0] : fileArrayToUrlArray(fileList);
  }

  /**
   * Converts a File array to URL array.
   */
  private URL[] fileArrayToUrlArray(File[] fileList) throws ResourceLoadingException {
    URL[] urlList = new URL[fileList.length];
    for (int i = 0 ; i < fileList.length ; i++) {
      File file = fileList[i];
      try {
        urlList[i] = file.toURL();
      } catch (MalformedURLException e) {
        throw new ResourceLoadingException(I18n.getEx("BadSchema.SchemaFileNotFound", file),
        e.getMessage());
      }
    }
    return urlList;
  }

  /**
   * @see net.talvomex.cpe.SchemaDataStore#schemaIndexExists
   */
  public boolean schemaIndexExists(Namespace namespace) throws ResourceLoadingException {
    return getSchemaIndexFile(namespace).exists();
  }

  /**
   * @see net.talvomex.cpe.SchemaDataStore#loadSchemaIndex 
   */
  public SchemaIndex loadSchemaIndex(Namespace namespace) throws ResourceLoadingException {

    // Lookup the index file
    SchemaIndex index = (SchemaIndex)indexMap.get(namespace);

    // Create the index if it is not in the cache
    if (index == null) {
      index = createSchemaIndex(namespace);
      // The cache is per instance and never evicted. A failed load throws before reaching the
      // cache, so it is retried on the next call.
      indexMap.put(namespace,index);
    }

    return index;
  }

  /**
   * Loads the index file for this namespace.
   * @param namespace Namespace of the index to create.
   * @return A SchemaIndex instance
   */
  private SchemaIndex createSchemaIndex(Namespace namespace) throws ResourceLoadingException {
    File indexFile = getSchemaIndexFile(namespace);
    try {
      return new SchemaIndex(new ZipDirectory(indexFile));
    } catch (IOException e) {
      throw new ResourceLoadingException(I18n.getEx("SchemaIndex.CouldNotRead",indexFile.toString()),
                                         e.getMessage());
    }
  }

  /**
   * Gets the filename of a schema index given a namespace.
   */
  private File getSchemaIndexFile(Namespace namespace) throws ResourceLoadingException {
    String indexFilename = null;
    try {
      indexFilename = CmlUtils.getSchemaIndexPath(namespace);
      // This follows standard relative URL resolution: a relative indexFilename replaces the last
      // path segment of the repository URL unless that URL ends in "/".
      URL indexUrl = new URL(getCmlRepository(), indexFilename);
      return new File(indexUrl.getPath());
    } catch (MalformedURLException e) {
      throw new ResourceLoadingException(I18n.getEx("SchemaIndex.BadIndexPath",
                                                 getCmlRepository().toString() + indexFilename),
                                         e.getMessage());
    }
  }
}
