/*
 * Loads classes and resources only from the jar that a JarClassVerifier has read into memory, and
 * hands them out only after their signer certificates pass its checks. loadClass tries findClass
 * first, so classes in the jar take precedence over the parent's, and it asks the parent only for
 * names the jar does not contain.
 */
package net.talvomex.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureClassLoader;
import java.security.SignatureException;

public class JarClassLoaderAndVerifier extends SecureClassLoader {
	private JarClassVerifier verifier = new JarClassVerifier(); 
	
	/** Constructor of class JarClassLoaderAndVerifier */
	public JarClassLoaderAndVerifier(URL aJarUrl, ClassLoader aParent, String aKeystoreName) throws GeneralSecurityException, IOException {
		super(aParent);
		// keystoreName has to be set before init, because init loads the keystore of that name
		// before it reads the jar.
		verifier.keystoreName = aKeystoreName;
		verifier.init(aJarUrl);
   }

	/** Constructor of class JarClassLoaderAndVerifier */
	public JarClassLoaderAndVerifier(URL aJarUrl) throws GeneralSecurityException, IOException {
		verifier.keystoreName = "cpeKeystore";
		verifier.init(aJarUrl);
	}
	
	protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
		Class c = findLoadedClass(name);
		if (c == null) {
			try {
				c = findClass(name);
				if (resolve) {
					resolveClass(c);
				}
			} catch (ClassNotFoundException e) {
				// findClass attaches a cause only when it wraps a SignatureException, so a class
				// that fails its check is rethrown rather than served by the parent; a plain
				// not-found goes on to super.loadClass.
				if (e.getCause() != null || e.getCause() instanceof SignatureException) {
					throw e;
				}
				c = super.loadClass(name, resolve);
			}
		}
		return c;
	}

	protected Class findClass(String name) throws ClassNotFoundException {
		JarClassVerifier.SavedJarEntry entry = null;
		try {
			entry = verifier.getClassEntry(name);
		} catch (SignatureException e) {
			throw new ClassNotFoundException(name, e);
		}
		if (entry == null) {
			throw new ClassNotFoundException(name);
		}
		byte[] b = entry.getData();
		return defineClass(name, b, 0, b.length, entry.getProtectionDomain());
	}


   
	public InputStream getResourceAsStream(String name) {
		// Like classes, entries are handed out only once their signature is verified.
		try {
			return verifier.getResourceAsStream(name);
		} catch (SignatureException e) {
			throw (SecurityException) new SecurityException(e.getMessage()).initCause(e);
		}
	}

};
