package net.talvomex.cpe;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.talvomex.cpe.schema.ResourceLoadingException;

/**
 * Saves supporting documents to a file-based location.
 */
public class FileSupportDocumentDataStore extends URLSupportDocumentDataStore {

  /**
   * No support document URLs are set by this constructor.
   */
  public FileSupportDocumentDataStore() {
    // Nothing to do
  }

  /**
   * Creates a SupportDocumentDataStore that stores documents to the location (outputUrl) defined
   * in the parameters parameter.
   * @param parameters command line parameters defining the locations to save support documents
   * @throws net.talvomex.cpe.schema.ResourceLoadingException
   */
  public FileSupportDocumentDataStore(CommandLineStartupParameters parameters) throws ResourceLoadingException {
    setSupportDocumentUrls(parameters);
  }

  /**
   * Saves supporting documents to the location associated with this object.
   * @param newFileName Name of the file to save.
   * @param unusedBreadcrumbs
   * @param fileBytes file contents
   * @throws IOException
   */
  public void save(String newFileName, Object[] unusedBreadcrumbs, byte[] fileBytes) throws IOException {
    // Only the path of the output URL is used, so it must name a local directory. newFileName is
    // resolved inside it, and an existing file of that name is overwritten.
    File outputFile = new File(supportDocumentOutputUrl.getPath(), newFileName);

    FileOutputStream fos = new FileOutputStream(outputFile);
    try {
      BufferedOutputStream os = new BufferedOutputStream(fos);
      os.write(fileBytes);
      os.flush();
      // Closing the buffered stream flushes it and closes fos too; the later fos.close() has no
      // further effect.
      os.close();
    } finally {
      fos.close();
    }
  }
}
