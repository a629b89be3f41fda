/*
 * Static helpers for reading, writing, copying, hashing and deleting files, listing a directory
 * through FileUtilFilter, and extracting a jar entry to disk. The stream methods close what they
 * open in finally blocks. If opening the second stream fails, closeQuietly releases the first.
 * getHashString and both getFilteredFiles report failures as null rather than exceptions.
 */
package net.talvomex.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Stack;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.Base64;

import org.apache.log4j.Logger;


public class FileUtil {
    /**
     * Any existing file is truncated and replaced; the stream is flushed and closed even when the
     * write throws.
     */
    public static void writeFile(File file, byte[] contents) throws FileNotFoundException, IOException {
        OutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
        try {
            fos.write(contents);
        } finally {
            fos.flush();
            fos.close();
        }
    }

    /**
     * Reads one byte at a time through a buffer into memory, so the whole file must fit on the
     * heap; the elapsed time is logged only at debug level.
     */
    public static byte[] readFile(File file) throws IOException {
        long time = System.currentTimeMillis();
        Logger trace = Logger.getLogger(FileUtil.class.getName());

        InputStream fis = new BufferedInputStream(new FileInputStream(file));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int nextByte = 0;
        try {
            while ((nextByte = fis.read()) >= 0) {
                baos.write(nextByte);
            }
            final byte[] fileContents = baos.toByteArray();
            if (trace.isDebugEnabled()) {
                trace.debug("Bytes read = " + fileContents.length + " in " +
                        (System.currentTimeMillis() - time) + " milliseconds");
            }
            return fileContents;
        } finally {
            fis.close();
        }
    }

    /**
     * Returns null when the path is not a directory. Otherwise returns the names, not full paths,
     * that match a wildcard mask, compared case-insensitively by FileUtilFilter.
     */
    public static String[] getFilteredFiles(String directory, String fileMask) {
        // Get the logger.
        Logger trace = Logger.getLogger(FileUtil.class.getName());
        File fDir = new File(directory);
        if (!fDir.isDirectory()) {
            trace.error("Specified directory not found");
            return null;
        } else {
            FileUtilFilter filter = new FileUtilFilter(fileMask);
            return fDir.list(filter);
        }
    }

    /**
     * Same as above, but a name must start with one string and end with the other.
     */
    public static String[] getFilteredFiles(String directory, String fileBeginsWith, String fileEndsWith) {
        // Get the logger
        final Logger trace = Logger.getLogger(FileUtil.class.getName());
        final File fDir = new File(directory);
        if (!fDir.isDirectory()) {
            trace.error("Specified directory not found");
            return null;
        } else {
            final FileUtilFilter filter = new FileUtilFilter(fileBeginsWith, fileEndsWith);
            return fDir.list(filter);
        }
    }

    /**
     * With overwrite false, the copy is skipped only when the target exists and is at least as new
     * as the source. A missing or older target is always replaced.
     */
    public static void copyFile(final File sourceFile, final File destFile,
                                final boolean overwrite, final boolean preserveLastModified) throws IOException {

        // Only copy the file if the target doesn't exist or if overwrite is set or if the target last modified
        //  date is less than the source last modified date...
        if (overwrite || !destFile.exists() ||
                destFile.lastModified() < sourceFile.lastModified()) {
            // if the target file exists and it is a file then delete it
            if (destFile.exists() && destFile.isFile()) {
                destFile.delete();
            }

            // check to make sure the target directory exists (if not - create the structure)
            final File parent = destFile.getParentFile();
            if (parent != null && !parent.exists()) {
                // A null parent means a bare file name, which needs no directory.
                parent.mkdirs();
            }

            final InputStream in = new BufferedInputStream(new FileInputStream(sourceFile));
            final OutputStream out;
            try {
                out = new BufferedOutputStream(new FileOutputStream(destFile));
            } catch (IOException e) {
                closeQuietly(in);
                throw e;
            }
            try {
                final byte[] buffer = new byte[8192];
                int count = 0;
                // The first pass writes zero bytes. After that, each pass writes what the previous
                // read returned, so the loop stops right after a read of -1 without writing it.
                do {
                    out.write(buffer, 0, count);
                    count = in.read(buffer, 0, buffer.length);
                } while (count != -1);
            } finally {
                out.flush();
                out.close();
                in.close();
            }
            // Check if this is it - should the last modified date be preserved?
            if (preserveLastModified) {
                destFile.setLastModified(sourceFile.lastModified());
            }
        }
    }

    /**
     * Empties a directory but keeps the directory itself, walking the tree with an explicit stack
     * instead of recursion. A directory that still has entries is pushed back beneath its
     * subdirectories, so it is revisited after they are cleared, and its files are deleted on the
     * spot. An empty directory is deleted, except the root, which is skipped. Example:
     * root/a/f.txt pops root, pushes root then a, deletes f.txt, deletes the now empty a, and
     * finally skips root. A file that cannot be deleted returns false at once.
     */
    public static boolean clearDirectory(String strRoot) {
        File fileRoot = new File(strRoot);
        if (fileRoot.isDirectory() == false) return false;
        Stack stack = new Stack();
        stack.push(fileRoot);
        while (!stack.isEmpty()) {
            File fileDir = (File) stack.pop();
            File[] fileEntries = fileDir.listFiles();
            if (fileEntries.length > 0) {
                stack.push(fileDir);
                for (int i = 0; i < fileEntries.length; i++)
                    if (fileEntries[i].isDirectory()) stack.push(fileEntries[i]);
                    else {
                        boolean isDeleted = fileEntries[i].delete();
                        if (!isDeleted) return false;
                    }
            } else {
                if (fileDir.getPath().compareTo(fileRoot.getPath()) == 0) continue;
                boolean isDeleted = fileDir.delete();
                if (!isDeleted) break;
            }
        }
        File[] lastFileList = fileRoot.listFiles();
        return (lastFileList.length == 0);
    }

    /**
     * Generates a SHA hash of the file, returned as a string built directly
     * from the digest bytes (no encoder).
     */
    public static String getHashString(final File file) {
        return getHashString(file, null, null);
    }

    /**
     * Generates a hash of the file using the encoder and algorithm provided.
     *
     * @param file          - the file to generate the hash from.
     * @param hashAlgorithm - digest algorithm name (defaults to SHA when null or empty).
     * @param encoder       - Ascii character encoder; when null the digest bytes are turned into a string directly.
     */
    public static String getHashString(final File file, final String hashAlgorithm, final Base64.Encoder encoder) {
        Logger trace = Logger.getLogger(FileUtil.class.getName());
        try {
            final byte[] memoryFile = readFile(file);
            try {
                // Make sure the hash algorithm is not null
                final String alg = (hashAlgorithm == null || hashAlgorithm.compareTo("") == 0) ? "SHA" : hashAlgorithm;
                final MessageDigest md = MessageDigest.getInstance(alg);
                md.reset();
                md.update(memoryFile);
                final byte[] hash = md.digest();
                String strHash = new String();

                // Check the encoder
                if (encoder == null) {
                    // The digest bytes are decoded with the platform default charset, so the
                    // resulting text varies with that charset.
                    strHash = new String(hash);
                    if (trace.isDebugEnabled()) {
                        trace.debug("Using algorithm " + alg + " and no encoder resulted in hash string = " + strHash);
                    }
                } else {
                    strHash = encoder.encodeToString(hash);
                    if (trace.isDebugEnabled()) {
                        trace.debug("Using algorithm " + alg + " and encoder " + encoder.getClass().getName() +
                                " resulted in hash string = " + strHash);
                    }
                }
                return strHash;
            } catch (NoSuchAlgorithmException e) {
                trace.error("Algorithm not found");
                return null;
            }
        } catch (FileNotFoundException e) {
            trace.error("File not found");
            return null;
        } catch (IOException e) {
            trace.error("File cannot be read");
            return null;
        }
    }

    /**
     * Opens the jar by path and closes it whether the entry is found, missing, or the copy throws.
     */
    public static boolean extractFileFromJar(String jar, String sourceFile, String targetFile) throws IOException {
        JarFile jarFile = new JarFile(jar);
        try {
            return extractFileFromJar(jarFile, sourceFile, targetFile);
        } finally {
            jarFile.close();
        }
    }

    /**
     * Returns false and writes nothing when the entry is absent. Otherwise it copies the entry
     * byte by byte to targetFile, replacing any existing file, and returns true. An IOException
     * from opening targetFile propagates after the entry stream is closed.
     */
    public static boolean extractFileFromJar(JarFile jar, String sourceFile, String targetFile) throws IOException {
        Logger trace = Logger.getLogger(FileUtil.class.getName());
        if (trace.isDebugEnabled()) {
            trace.debug("Attempting to extract source file " + sourceFile + " to target file " + targetFile
                    + " from jar file " + jar.getName());
        }

        JarEntry entry = jar.getJarEntry(sourceFile);
        if (entry != null) {
            if (trace.isDebugEnabled()) {
                trace.debug("Found " + sourceFile);
            }
            int nextByte = 0;
            InputStream is = new BufferedInputStream(jar.getInputStream(entry));
            OutputStream bos;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(new File(targetFile)));
            } catch (IOException e) {
                closeQuietly(is);
                throw e;
            }
            try {
                while ((nextByte = is.read()) != -1) {
                    bos.write(nextByte);
                }
            } finally {
                bos.flush();
                bos.close();
                is.close();
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Deletes all files and subdirectories under dir.
     * Returns true if all deletions were successful.
     * If a deletion fails, the method stops attempting to delete and returns false.
     */
    public static boolean deleteDir(File dir) {
        // Recurses depth first, so nested directories are emptied before their parent. A plain
        // file or empty directory goes straight to delete.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * Reads the stream to its end into memory; the given stream is closed afterwards through the
     * wrapping buffer.
     */
    public static byte[] consumeStream(InputStream is) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        consumeStream(bis, os);

        return os.toByteArray();
    }

    /**
     * Copies byte by byte until end of stream, then closes both streams, ignoring close errors,
     * even if a read or write throws.
     */
    public static void consumeStream(InputStream is, OutputStream os) throws IOException {

        int data = -1;

        try {
            while ((data = is.read()) >= 0) {
                os.write(data);
            }
        } finally {
            closeQuietly(os);
            closeQuietly(is);
        }
    }

    public static void closeQuietly(InputStream is) {
        try {
            is.close();
        } catch (IOException ioe) {
            // ignore
        }
    }

    public static void closeQuietly(OutputStream os) {
        try {
            os.close();
        } catch (IOException ioe) {
            // ignore
        }
    }

    /**
     * Strips the text after the last '.', unless that dot is the first character. So ".profile"
     * stays whole, "a.tar.gz" becomes "a.tar", and a name without a dot is returned unchanged.
     */
    public static String removeExtension(File file) {
        String name = file.getName();
        int index = name.lastIndexOf(".");
        if (index > 0) {
            return name.substring(0, index);
        } else {
            return name;
        }
    }

}
