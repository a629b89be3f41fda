package net.talvomex.cpe.index;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import net.talvomex.cpe.I18n;

import org.apache.lucene.store.Directory;
import org.apache.lucene.store.InputStream;
import org.apache.lucene.store.Lock;
import org.apache.lucene.store.OutputStream;
import org.apache.lucene.util.Constants;

/**
 * ZipDirectory implements a Lucene Directory interface over a zip file.
 *
 * ZipDirectory provides read-only virtual file directory functionality over an
 * underlying zip archive.
 */
public class ZipDirectory extends Directory {

  /**
   * Held open from construction until close(). Every entry read goes through it.
   */
  private ZipFile zipFile;  // Zip archive that represents the "directory" contents

  private File tmpDir;  // Temporary directory in which lock files are created

  /**
   * Constructor for ZipDirectory.
   * 
   * @param    file    zip file containing the virtual directory contents
   * 
   * @throws    IOException    if some problem with file I/O occurs
   * @throws    ZipException    if any of the contents are in an illegal format
   * 
   */
  public ZipDirectory(File file) throws IOException, ZipException {
    zipFile = new ZipFile(file);
    // Lock files go in the shared system temp directory. Two directories asking for the same lock
    // name therefore contend on one file.
    tmpDir = new File(System.getProperty("java.io.tmpdir"));
  }

  /**
   * Returns an array of strings naming the files in the directory
   * 
   * @return    list of file names in the directory
   * 
   * @throws    IOException    if read access to the directory causes an exception
   * @throws    SecurityException    if security checks prevent the reading of the directory
   * 
   */
  public String[] list() throws IOException, SecurityException {
    // Sized by the entry count and filled in enumeration order. Directory entries, whose names end
    // in '/', are listed as well.
    String[] entries = new String[zipFile.size()];
    int i = 0;

    for (Enumeration e = zipFile.entries() ; e.hasMoreElements() ; ) {
      ZipEntry entry = (ZipEntry)e.nextElement();

      entries[i++] = entry.getName();
    }

    return entries;
  }

  /**
   * Returns true if a file with the given name exists.
   * 
   * @param    name    the name of the file to query
   * 
   * @return     true if the given file currently exists in storage
   * 
   * @throws    IOException    if access to the item causes an error
   * @throws    SecurityException    if security checks prevent access to the item
   * 
   */
  public boolean fileExists(String name) throws IOException, SecurityException {
    // Matches the exact entry name, including any path inside the archive. For example, "segments"
    // does not match "index/segments".
    return zipFile.getEntry(name) != null;
  }

  /**
   * Returns the time the named file was last modified.  Always 0 for this directory.
   * 
   * @param    name    the name of the file to query
   * 
   * @return    the time the given file was last modified
   * 
   * @throws    IOException    if access to the item causes an error
   * @throws    SecurityException    if security checks prevent access to the item
   * 
   */
  public long fileModified(String name) throws IOException, SecurityException {
    // No timestamp is reported for zip entries
    return 0;
  }

  /**
   * Returns the length of a file in the directory.
   * 
   * @param    name    the name of the file to query
   * 
   * @return    the length of the file
   * 
   * @throws    IllegalArgumentException    if the named file doesn't exist
   * @throws    IOException    if access to the item causes an error
   * @throws    SecurityException    if security checks prevent access to the item
   * 
   */
  public long fileLength(String name) throws IOException, SecurityException {
    ZipEntry entry = zipFile.getEntry(name); // Find the zip file entry for the file
    if (entry == null)
      throw new IllegalArgumentException(I18n.getEx("SchemaIndex.FileNotFound", name));

    // This is the uncompressed size, or -1 when the archive does not record one.
    return entry.getSize();
  }

  /**
   * Returns an InputStream for the named file in the directory.
   * 
   * @param    name    the name of the file to open for input
   * 
   * @return     InputStream on the given file
   * 
   * @throws    IOException    if access to the item causes an error
   * @throws    SecurityException    if security checks prevent access to the item
   * 
   */
  public InputStream openFile(String name) throws IOException, SecurityException {
    ZipEntry      entry = zipFile.getEntry(name); // Entry whose content is to be read

    // The whole entry is read into memory here, so opening a file costs its full size up front.
    // Lucene stream object that will do the stream intermediation
    return new ZipEntryInputStream(entry, zipFile);  // Create the stream based on the entry and return it
  }

  /**
   * Creates a lock backed by a file of the given name in the temporary directory.
   * 
   * @param    name    the name of the file to make a lock on
   * 
   * @return    an Object representing the lock
   * 
   */
  public Lock makeLock(String name) {
    // The lock name is used directly as a file name under tmpDir.
    final File    lockFile = new File(tmpDir, name); // File that backs the returned Lock object

    return new Lock() {
      /**
       * Creates a lock named /lockFile/ in the ZipDirectory's /tmpDir/.
       *
       * @return    true if and only if the operation was successful (the lock was obtained)
       *
       */
      public boolean obtain() throws IOException {
        if (Constants.JAVA_1_1)        // Under certain circumstances, a real lock should be skipped...just aquiesce, saying that lock was obtained
          return true;          //
                          //
        return lockFile.createNewFile();  // Return whether the creation was successful
      }

      /**
       * Deletes the file corresponding to the lock in /tmpDir/.
       *
       */
      public void release() {
        if (Constants.JAVA_1_1)        // Under certain circumstances, a real lock should be skipped...just be a no-op
          return;            //
                          //
        lockFile.delete();        // Delete the lock file
      }

      /**
       * Describes the specific lock associated with this object.
       *
       * @return    a String indicating the lock instance (for debugging purposes)
       *
       */
      public String toString() {
        return "Lock@" + lockFile;
      }

      /**
       * Determines whether the lock currently exists (obtained but not yet released).
       *
       * @return    true if and only if the lock is in place
       *
       */
      public boolean isLocked() {
        // Checks only whether the file exists, so a lock file left behind by another process
        // counts as held.
        return lockFile.exists();
      }


    };
  } // makeLock(...)

  /**
   * Closes the underlying zip file.
   * 
   * @throws    IOException    if access to the item causes an error
   * @throws    SecurityException    if security checks prevent access to the item
   * 
   */
  public void close() throws IOException, SecurityException {
    // Streams already opened keep working after this, since each holds its own in-memory copy of
    // the entry.
    zipFile.close(); // Simply close the underlying zip file
  }

  // ====================================================================================
  // === Unsupported operations.  This directory is read-only
  // ====================================================================================

  /**
   * Creates a new, empty file in the directory with the given name.  Returns a stream writing this file.
   *
   * @param    name    the name of the file to make
   *
   * @return    a stream for outputting data to the file
   *
   * @throws    IOException    if access to the item causes an error
   * @throws    SecurityException    if security checks prevent access to the item
   *
   */
   public OutputStream createFile(String name) throws IOException, SecurityException {
    // The write operations throw the unchecked UnsupportedOperationException rather than
    // IOException.
    throw new UnsupportedOperationException();
  }

  /**
   * Removes an existing file in the directory.
   *
   * @param    name    the name of the file to delete
   *
   * @throws    IOException    if access to the item causes an error
   * @throws    SecurityException    if security checks prevent access to the item
   * 
   */
  public void deleteFile(String name) throws IOException, SecurityException {
    throw new UnsupportedOperationException();
  }

  /**
   * Renames an existing file in the directory.
   *
   * @param    from    the current name of the target file
   * @param    to      the new name of the target file
   *
   * @throws    IOException    if access to the item causes an error
   * @throws    SecurityException    if security checks prevent access to the item
   *
   */
  public void renameFile(String from, String to) throws IOException, SecurityException {
    throw new UnsupportedOperationException();
  }

  /**
   * Set the modified time of an existing file to now.
   *
   * @param    name    the name of the file to look at
   *
   * @throws    IOException    if access to the item causes an error
   *
   */
  public void touchFile(String name) throws IOException {
    throw new UnsupportedOperationException();
  }

  // ===============================
  // = Internal classes
  // ===============================

  /**
   * Class that presents read-only access to a zip entry under a zip file.
   * 
   * Lucene expects the ability to both seek as well as read InputStreams.  These
   * capabilities aren't directly available from the stream of a zip entry.
   * 
   * To get around this, we take advantage of the fact that zip entries advertise
   * their size.  We create an in-memory buffer of bytes of that size, fill it with
   * the entry's content, and read from it instead.
   */
  class ZipEntryInputStream extends InputStream {
    private ZipEntry entry;    // Entry we're reading, upon which our stream is based
    private ZipFile file;    // The file containing the entry
    private java.io.InputStream  backingStream; // Byte array input stream into which the content will
                            //   be placed; source of all our data


    /**
     * Constructs a read-only input stream that can be accessed as if random-access.
     * 
     * @param    entry    the entry on which to base the Read-only stream
     * @param    file    the zip file that contains the entry
     * 
     * @throws    IOException    if some problem occurs during the copying of content
     * 
     */
    public ZipEntryInputStream(ZipEntry entry, ZipFile file) throws IOException {
      this.entry = entry;
      this.file = file;

      createInputStream();
    }

    /**
     * Attach to the actual content stream and drain the contents of the
     * wrapped inputStream into a backing byte array.
     * 
     * The act of draining them provides a place in which the data can be
     * used to support a random-access stream.
     *
     */
    private void createInputStream() throws IOException {
      // Sets the inherited length that the base stream reports. It must be set before any read.
      length = entry.getSize();      // Returned length is already a long--no engineering required
      byte[] inputBuffer = new byte[(int)length];  // Create byte array of precise necessary size (introduces artificial upper limit)
                            //
      java.io.InputStream entryStream = file.getInputStream(entry);  // Zip entry's content stream
      try {
        readAll(           
          entryStream,            // Read all bytes exposed by zip entry's InputStream
          inputBuffer,            // Read into array so at to be able to seek and so on
          (int)length);            //
      } finally {
        entryStream.close();        // Release the entry stream and its inflater
      }

      // A ByteArrayInputStream starts with its mark at 0, so reset() in seekInternal returns to
      // the first byte of the entry.
      backingStream = new ByteArrayInputStream(inputBuffer);  // Wrap the filled buffer in a packaging input object
    }

    /**
     * Closes the stream.
     *
     * @throws    IOException    if closing of the underlying file causes an error
     *
     */
    public void close() throws IOException {
      // Only the in-memory copy is closed. The shared ZipFile stays open for the directory.
      backingStream.close();
    }

    /**
     * Reads a sequence of bytes from the buffer at the current file pointer.
     *
     * @param    buffer    the buffer into which to read the new stuff
     * @param    offset    the offset into which to place the data
     * @param    length    how much to read
     *
     * @throws    IOException    if a problem occurs when reading from the file/buffer
     *
     */
    protected void readInternal(byte[] buffer, int offset, int length) throws IOException {
      // The base class tracks the logical position itself. Re-seeking before every read means the
      // backing stream's own position is never relied on.
      seekInternal(getFilePointer());          // Ensure that the backing stream has the correct position
      byte[] readBuffer = new byte[length];      // Temporary buffer for the requested bytes
      readAll(backingStream, readBuffer, length);      // Read the exact number of bytes
      System.arraycopy(readBuffer, 0, buffer, offset, length);  // Place them at the requested offset
    }

    /**
     * Fills a buffer with a given number of bytes by continually attempting to read from /inputStream/.
     * 
     * @param    inputStream    the content stream to read
     * @param    buffer    the buffer to fill up
     * @param    length    the number of bytes to place into the buffer
     * 
     * @return    the number of bytes actually read
     * 
     * @throws    IOException    if an error with reading from the stream occurs
     * 
     */
    protected int readAll(java.io.InputStream inputStream, byte[] buffer, int length) throws IOException {
      int      totalBytesRead = 0;  // The total number of bytes read into the buffer

      // Loops because a single read may return fewer bytes than asked, which is common for
      // inflating zip streams.
      while (totalBytesRead < length)
        totalBytesRead += inputStream.read(buffer, totalBytesRead, length - totalBytesRead);  // Read in an iteration of data, saving the number returned to help determine if we need to read

      return totalBytesRead;
    }

    /**
     * Sets the current position in the file, where the next read will occur.
     * 
     * This will be achieved by resetting the backing stream and skipping ahead.
     * 
     * @param    position    the position in the virtual/real file at which to place the seek pointer
     * 
     * @throws    IOException    if some problem occurs with the seeking
     * 
     */
    protected void seekInternal(long position) throws IOException {
      // Reset then skip makes the position absolute. For example, seeking to 100 after reading 300
      // bytes lands on byte 100, not 400.
      backingStream.reset();        // Reset to the beginning
      backingStream.skip(position);    // Skip to where we ought to be
    }
  }
}
