package net.talvomex.cpe;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.zip.CRC32;

import net.talvomex.util.JarClassLoaderAndVerifier;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Implements a secure library load method by using the same mechanism to verify the DLL as in 
 * signature verification. The Loader computes the CRC of the DLL in the jar, writes the DLL
 * from the jar to disk if it does not exist there yet, and compares the CRC of the file on disk
 * with the CRC from the jar. If they differ, the file is rejected: an exception 
 * is thrown, and the DLL is never loaded.<br/>
 * <br/>
 * The sequence of load is :
 * <ol><li>Get the library from the jar and compute its CRC.</li>
 * <li>If the library file does not exist on disk, write it out from the jar.</li>
 * <li>Get the CRC of the library file on disk.</li>
 * <li>If the CRCs match, the library is loaded.</li>
 * <li>If the CRCs don't match, an error is thrown and the file is not loaded.</li>
 * </ol>
 */
public class SecureLibraryLoader {

	  /**
	   * CRC of the library contained in the jar.
	   */
	  private long jarSignedLibraryCRC;

	  /**
	   * CRC of the library file on disk.
	   */
	  private long fileLibraryCRC;

	  /**
	   * Used only to build the jar-side path shown in the mismatch message.
	   */
	  private final String fileSep = System.getProperty("file.separator");
	  
	private String translatedLibName;
	  
	  /**
	   * Utility method to write a shared object library to the file system.
	   * Copies the shared library from the jar to the given file.
	   * @param libStream
	   * @throws IOException
	   *             if file cannot be written
	   */
	  private void writeLibraryToFileSystem(final BufferedInputStream libStream, File f) throws IOException {
	    int bytesRead = 0;
	    try {
	      // Only reached when the file does not exist, so writing from offset 0 leaves exactly the
	      // bytes read from the jar.
	      final RandomAccessFile out = new RandomAccessFile(f, "rw");
	      try {
	        final byte[] buffer = new byte[8192];
	        while ((bytesRead = libStream.read(buffer)) != -1) {
	          out.write(buffer, 0, bytesRead);
	        }
	      } finally {
	        out.close();
	      }
	    } catch (FileNotFoundException e) {
	      // Rethrown as a plain IOException carrying only the message text.
	      throw new IOException(e.getMessage());
	    }
	  }

	  /**
	   * Utility method to calculate the CRC of a shared object library.
	   * @param inputStream
	   * @return long
	   *         CRC of input stream read.
	   * @throws IOException
	   * @throws NullPointerException
	   *             when input stream can not be read.
	   */
	  private long calculateHash(InputStream inputStream) throws IOException, NullPointerException {

	    // CRC32 values lie in 0 to 2^32-1 and are held in a long; an empty stream gives 0.
	    CRC32 theCrc = new CRC32();

	    final byte[] b1 = new byte[8192];

	    int bytesRead;
	    // Only the bytesRead bytes are fed, so a short read never adds leftover buffer contents.
	    while ((bytesRead = inputStream.read(b1)) != -1) {
	      theCrc.update(b1, 0, bytesRead);
	    }
	    return theCrc.getValue();
	  }

	  /**
	   * Utility method to calculate the SHA-256 digest of a shared object library.
	   * @param inputStream
	   * @return byte[]
	   *         digest of input stream read.
	   * @throws IOException
	   * @throws GeneralSecurityException
	   *             when the digest algorithm is not available.
	   */
	  private byte[] calculateDigest(InputStream inputStream) throws IOException, GeneralSecurityException {
	    // CRC32 is a checksum, not a cryptographic hash; the SHA-256 comparison is what ties the
	    // disk file to the jar bytes.
	    final MessageDigest md = MessageDigest.getInstance("SHA-256");
	    final byte[] b1 = new byte[8192];
	    int bytesRead;
	    while ((bytesRead = inputStream.read(b1)) != -1) {
	      md.update(b1, 0, bytesRead);
	    }
	    return md.digest();
	  }

	  /**
	   * Utility method to retrieve a shared object library only if it comes from a trusted source.
	   * If not present yet, the library is written to the filesystem.
	   *
	   * @param inputURL
	   *            URL representing originating jar file.
	   * @param libname
	   *            String name of library to retrieve.
	   * @return File of the library on disk.
	   * @throws GeneralSecurityException
	   *             if the library on disk does not match the CRC of the library in the jar.
	   * @throws IOException
	   *             if an error occurs during I/O operations
	   */
	  private File getSecureLibrary(final URL inputURL, final String libname) throws GeneralSecurityException, IOException {

	    File libFile;

	    final JarClassLoaderAndVerifier verifier = new JarClassLoaderAndVerifier(inputURL);
	    // Get CRC from jar.
	    try {
	      // If the jar has no such entry and the stream is null, calculateHash throws
	      // NullPointerException, which is reported as an IOException naming the jar and library.
	      final InputStream isCrc = verifier.getResourceAsStream(libname);
	      try {
	        jarSignedLibraryCRC = calculateHash(isCrc);
	      } finally {
	        if (isCrc != null) {
	          isCrc.close();
	        }
	      }
	    } catch (NullPointerException npe) {
	      IOException io = new IOException(inputURL+" did not contain library : "+libname);
	      io.setStackTrace(npe.getStackTrace());
	      io.initCause(npe.getCause());
	      throw io;
	    }
	    // Each pass (CRC, digest, copy) opens its own stream because each pass reads its stream to
	    // the end.
	    final InputStream isDigest = verifier.getResourceAsStream(libname);
	    final byte[] jarLibraryDigest = calculateDigest(isDigest);
	    isDigest.close();
	    final InputStream isLib = verifier.getResourceAsStream(libname);
	    final BufferedInputStream bisLib = new BufferedInputStream(isLib);

	    // Write out the file from the jar
	    // unless it exists on file system already...


	    libFile = new File(libname);

	    // An existing file is kept as is but still checked below, so a copy that differs from the
	    // jar fails verification rather than being replaced.
	    try {
	      if (libFile.exists()) {
	        Logger.getLogger("net.talvomex.cpe").log(Level.INFO,"Library "+libFile.getAbsolutePath()+" already exists.");
	      }
	      else {
	        writeLibraryToFileSystem(bisLib, libFile);
	        Logger.getLogger("net.talvomex.cpe").log(Level.INFO,"Library "+libFile.getAbsolutePath()+" written out.");
	      }
	    } finally {
	      bisLib.close();
	    }

	    try {
	      final FileInputStream fisCrc = new FileInputStream(libFile);
	      try {
	        fileLibraryCRC = calculateHash(fisCrc);
	      } finally {
	        fisCrc.close();
	      }
	    }catch(NullPointerException npe) {
	      throw new IOException("File not found. "+libFile+" could not be read.");
	    }
	    final FileInputStream fisDigest = new FileInputStream(libFile);
	    final byte[] fileLibraryDigest;
	    try {
	      fileLibraryDigest = calculateDigest(fisDigest);
	    } finally {
	      fisDigest.close();
	    }

	    Logger.getLogger("net.talvomex.cpe").log(Level.INFO,"Library in jar CRC  = " + jarSignedLibraryCRC + " Library on disk CRC = " + fileLibraryCRC);
	    // Both checks must pass; MessageDigest.isEqual compares the whole arrays.
	    if (jarSignedLibraryCRC != fileLibraryCRC || !MessageDigest.isEqual(jarLibraryDigest, fileLibraryDigest)) {
	      String corruptedFilename = inputURL.getPath()+fileSep+libname;
	      throw new GeneralSecurityException("CRC mismatch, " + corruptedFilename + " [" + jarSignedLibraryCRC + "] != " + libFile.getAbsolutePath() + " [" + fileLibraryCRC + "]");
	    }

	    return libFile;
	  }

	  /**
	   * Loads a library from a given path after an integrity check against the copy in the JAR file.
	   * 
	   * @param inLibPath
	   *            String representing full path for the requested library.
	   * @param libItemName
	   *            name of the library, mapped to the platform specific file name.
	   * @return absolute path of the loaded library.
	   * @throws UnsatisfiedLinkError
	   *             generic...
	   * @throws GeneralSecurityException
	   *             security problem occurs
	   * @throws IOException
	   *             IO problem occurs
	   */
	  public String loadLibrary(final String inLibPath, String libItemName) throws UnsatisfiedLinkError, GeneralSecurityException, IOException {
	    
	    File verifiedFile;    
	    
	    // get resource.
	    URL jarURL = this.getClass().getResource(inLibPath);
	    // When the path is not found as a class path resource, it is taken as a file system path.
	    if(jarURL==null) {
	    	jarURL = new URL("file:///"+inLibPath);
	    }
	    Logger.getLogger("net.talvomex.cpe").log(Level.INFO,"loadLibrary called, resourcePath =  "+inLibPath+" resourceURL from loader = "+jarURL.getPath());
	    
	    // For example, "SPLogin" becomes "SPLogin.dll" on Windows and "libSPLogin.so" on Linux.
	    translatedLibName = System.mapLibraryName(libItemName);
	    
	    verifiedFile = getSecureLibrary(jarURL, translatedLibName);
	    Logger.getLogger("net.talvomex.cpe").log(Level.INFO,"Trying to loadLibrary "+verifiedFile.getAbsolutePath());
	    // System.load needs an absolute path and is only reached once both checks have passed.
	    System.load(verifiedFile.getAbsolutePath());
	    return verifiedFile.getAbsolutePath();
	  }
	  
	  /**
	   * Demonstration entry point that loads "SPLogin" from a test jar and prints any failure.
	   */
	  public static void main(String[] args) {
		  SecureLibraryLoader loader = new SecureLibraryLoader();
		  String dll = "SPLogin";
		  String resourcePath = "/net/talvomex/cpe/testdata/UnsignedDLL.jar";
		  try {
			loader.loadLibrary(resourcePath, dll);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		  
	  }
}
