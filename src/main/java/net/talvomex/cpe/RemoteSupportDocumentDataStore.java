package net.talvomex.cpe;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import net.talvomex.cpe.schema.ResourceLoadingException;

/**
 * Class used to access and save support documents while the CPE is in URL mode.  Documents are saved by posting
 * their content to a URL relative to the support document output URL.
 */
public class RemoteSupportDocumentDataStore extends URLSupportDocumentDataStore {
  /**
   * Constructor
   */
  public RemoteSupportDocumentDataStore() {
    super();
  }

  /**
   * Constructor
   * @param startupParameters The startup parameters
   * @throws ResourceLoadingException if a URL cannot be formed out of any of the parameters
   */
  public RemoteSupportDocumentDataStore(StartupParameters startupParameters) throws ResourceLoadingException {
    super();

    // set the support document location and output location
    setSupportDocumentUrls(startupParameters);
  }

  /**
   * Method to save support content to a path
   * 
   * @param relativePath the relative path
   * @param references the references this document contains
   * @param content the support document's content
   * @throws IOException
   */
  public void save(String relativePath, Object[] references, byte[] content) throws IOException {
    // note: references are not saved in URL mode

    URLConnection urlConnection = (new URL(supportDocumentOutputUrl, relativePath)).openConnection();
    // Must precede getOutputStream; for an HTTP URL it makes the request a POST.
    urlConnection.setDoOutput(true);
    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(urlConnection.getOutputStream());

    // precede the content with the key of the servlet value (content=)
    bufferedOutputStream.write("content=".getBytes("UTF-8"));

    // The bytes are written raw after the prefix, without URL encoding, so the caller supplies the
    // body in its final form; relativePath is resolved against supportDocumentOutputUrl by the
    // usual relative-URL rules.
    bufferedOutputStream.write(content, 0, content.length);

    // finish off the write
    bufferedOutputStream.flush();

    // close the output stream
    bufferedOutputStream.close();

    // reading the reply sends the request
    urlConnection.getInputStream().close();
  }
}
