package net.talvomex.cpe;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import net.talvomex.cpe.index.SchemaIndex;
import net.talvomex.cpe.schema.ResourceLoadingException;

import org.jdom.Namespace;

/**
 * Class used to list compatible schema locations from a URL
 */
public class RemoteSchemaDataStore implements SchemaDataStore {

  /**
   * the CML repository URL
   */
  private URL cmlRepository;

  /**
   * Constructor
   * @param startupParameters the parameters given at startup
   */
  public RemoteSchemaDataStore(StartupParameters startupParameters) throws ResourceLoadingException {

    // The repository URL is resolved once, here; a bad path fails construction with the
    // CMLRepository.BadPath key.
    cmlRepository = UrlUtilities.stringToUrl(startupParameters.getCmlRepository(), "CMLRepository.BadPath");
  }

  /***************************************************************************************************************************************************************************************************
   * Method to return the URL of the CML repository
   * 
   * @return the URL of the CML repository
   */
  public URL getCmlRepository() throws ResourceLoadingException {
    return (cmlRepository);
  }

  /**
   * Given a URL of a locator, return a set of URLs equivalent to the given URL (i.e. is possible to read any of the URLs given)
   * @param mustIncludeUrl a URL that must be always included in the returned list
   * @return a set of URLs equivalent to the given URL (i.e. is possible to read any of the URLs given)
   * @throws ResourceLoadingException
   */
  public URL[] listCompatibleSchemas(URL mustIncludeUrl) throws ResourceLoadingException {
    // null means only that the repository jar could not be read; an empty array is returned as-is
    // and does not fall back to mustIncludeUrl.
    URL compatibleURLs[] = listCompatibleSchemasFromJarFile(mustIncludeUrl);

    // if the repository jar could not be read, just return the include URL.
    if (compatibleURLs == null) {
      compatibleURLs = new URL[] { mustIncludeUrl };
    }

    return (compatibleURLs);
  }

  /***************************************************************************************************************************************************************************************************
   * this method lists the *.xsd entries of the CML repository jar whose names start with the part of the given schema's
   * path (after "jar!/") up to its last '_' character.
   * 
   * @param startingUrl The URL of the schema to find compatible schemas for
   * @return an array of urls of the compatible schemas, or null if the repository jar could not be read
   */
  private URL[] listCompatibleSchemasFromJarFile(URL startingUrl) throws ResourceLoadingException {
    URL compatibleURLs[] = null;

    try {
      // The cast requires a jar: URL; a ClassCastException is not caught by the IOException
      // handlers below.
      JarURLConnection urlConnection = (JarURLConnection) getCmlRepository().openConnection();

      try {
        JarFile jarFile = urlConnection.getJarFile();

        // For a path ending in "lib.jar!/schemas/foo_1_2.xsd", this gives "schemas/foo_1_2.xsd".
        String relativePieceOfSchemaName = getRelativeSchemaFromJar(startingUrl.getPath());

        // The prefix keeps everything before the last '_', so "schemas/foo_1_2.xsd" gives
        // "schemas/foo_1"; with no '_' this throws StringIndexOutOfBoundsException, which is not
        // caught.
        String majorVersionOfSchema = relativePieceOfSchemaName.substring(0, relativePieceOfSchemaName.lastIndexOf("_"));

        ArrayList arrayListOfUrls = getCompatibleSchemasFromJarEntries(jarFile.entries(), majorVersionOfSchema);

        // Both IOException handlers leave compatibleURLs null, which makes the caller fall back to
        // the single include URL.
        compatibleURLs = arrayListToUrlArray(arrayListOfUrls);
      } catch (IOException ioe) {
        // return null that way we just list the values we got as input only
      }
    } catch (IOException ioe) {
      // return null that way we just list the values we got as input only
    }

    return (compatibleURLs);
  }

  /***************************************************************************************************************************************************************************************************
   * this method returns an ArrayList of URLs that reflect the schema locations in the passed Enumeration of JarEntry objects.
   * only *.xsd files with a names that start with majorVersionOfSchema are returned as URLs relative to cmlRepository
   * 
   * @param allJarEntries Enumeration of JarEntry objects to search
   * @param majorVersionOfSchema schema name to look for
   * @return ArrayList the list of schemas
   * @throws ResourceLoadingException if a URL cannot be created from a jar entry
   */
  private ArrayList getCompatibleSchemasFromJarEntries(Enumeration allJarEntries, String majorVersionOfSchema)
      throws ResourceLoadingException {
    ArrayList arrayListOfUrls = new ArrayList();

    while (allJarEntries.hasMoreElements()) {
      ZipEntry nextEntry = (ZipEntry) allJarEntries.nextElement();

      // Matching is by plain prefix plus the .xsd suffix on the entry name.
      if (nextEntry.getName().startsWith(majorVersionOfSchema) && nextEntry.getName().endsWith(".xsd")) {
        try {
          // Entry names are relative to the jar root and are resolved against cmlRepository, so
          // results are correct only when that URL points at the jar root.
          arrayListOfUrls.add(new URL(cmlRepository, nextEntry.getName()));
        } catch (MalformedURLException mfe) {
          throw new ResourceLoadingException(I18n.getEx("BadSchema.SchemaFileNotFound", cmlRepository.toExternalForm() +
              nextEntry.getName()), mfe.getMessage());
        }
      }
    }

    return (arrayListOfUrls);
  }

  /***************************************************************************************************************************************************************************************************
   * this method converts the ArrayList to a URL array for the range of ArrayList
   * 
   * @param arrayListOfUrls List from which to generate URLs
   * @return URL[] An array of URLs from the list
   * @throws ResourceLoadingException if a URL cannot be created from a list entry
   */
  private URL[] arrayListToUrlArray(ArrayList arrayListOfUrls) throws ResourceLoadingException {
    // The array keeps the jar's enumeration order and is empty, not null, when nothing matched.
    URL urlArray[] = new URL[arrayListOfUrls.size()];

    for (int i = 0; i < arrayListOfUrls.size(); i++) {
      urlArray[i] = (URL) arrayListOfUrls.get(i);
    }

    return (urlArray);
  }

  /***************************************************************************************************************************************************************************************************
   * this method returns whatever is after the jar! portion of source URL supplied by parameter schemaUrlPath
   */
  private String getRelativeSchemaFromJar(String schemaUrlPath) {
    // Without "jar!/", indexOf returns -1 and this drops the first four characters instead.
    String relativePieceOfSchemaName = schemaUrlPath.substring(schemaUrlPath.indexOf("jar!/") + "jar!/".length());

    return (relativePieceOfSchemaName);
  }

  /**
   * @see net.talvomex.cpe.SchemaDataStore#loadSchemaIndex(org.jdom.Namespace)
   */
  public SchemaIndex loadSchemaIndex(Namespace namespace) throws ResourceLoadingException {
    // This always throws; remote stores have no schema index.
    throw new ResourceLoadingException(namespace.toString(), I18n.getEx("SchemaIndex.UnsupportedOperation"));
  }

  /**
   * @see net.talvomex.cpe.SchemaDataStore#schemaIndexExists(org.jdom.Namespace)
   */
  public boolean schemaIndexExists(Namespace namespace) throws ResourceLoadingException {
    // indexes are not supported for remote data stores
    return (false);
  }

}
