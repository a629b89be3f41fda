/*
 * Reads every entry of a jar into memory at init and releases an entry only after its signer
 * certificates pass a series of checks. init builds an AllPermission collection and loads the
 * keystore before loadEntries runs, because each SavedJarEntry built there captures both jarUrl
 * and allPermissions in its ProtectionDomain. Lookups go through findAndVerifyEntry or
 * getResourceAsStream to verifyEntry, which collects the certificates of all signers. It accepts
 * the entry once one certificate chains to its signer, matches a trusted CA or a keystore public
 * key, and names the expected organization. Failed checks append warnings to verificationMessages,
 * which becomes the SignatureException message.
 */
package net.talvomex.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.ProtectionDomain;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.swing.JProgressBar;

public class JarClassVerifier {
	/**
	 * Keyed by the entry name as stored in the jar, with slashes (for example "a/b/C.class"); the
	 * values are SavedJarEntry objects.
	 */
	protected Map entryMap = new HashMap();
	protected PermissionCollection allPermissions;
	protected URL jarUrl;
	/**
	 * Set by the caller before init; loadSiteProtectorKeyStore looks for a file or resource of
	 * this name.
	 */
	protected String keystoreName;
	protected KeyStore siteProtectorKeystore;
	/**
	 * urlClass has no initializer of its own, so the class that is resolved and assigned here
	 * during static initialization is kept.
	 */
	protected static final Class[] parameters = new Class[]{JarClassVerifier.urlClass == null? (JarClassVerifier.urlClass = loadClassByName("java.net.URL")) : JarClassVerifier.urlClass};
	/**
	 * Cleared only when verifyEntry succeeds, so warnings from earlier failed lookups carry over
	 * into the message of a later failure.
	 */
	private StringBuffer verificationMessages = new StringBuffer();
	static Class urlClass;
	static Class verifierLoaderClass;
	
	protected void init(URL aJarUrl) throws GeneralSecurityException, IOException {
		init(aJarUrl, null);
	}
	
	protected void init(URL aJarUrl, JProgressBar progressMonitor) throws GeneralSecurityException, IOException {
		jarUrl = aJarUrl;
		allPermissions = new Permissions();
		allPermissions.add(new AllPermission());
		siteProtectorKeystore = loadSiteProtectorKeyStore();

		loadEntries(jarUrl, progressMonitor);
	}	
	
	private void loadEntries(URL aJarUrl, JProgressBar progressMonitor) throws IOException {
		int total = 0;
		// total counts the manifest's per-entry sections and current starts at 1; with 4 sections
		// the third entry read reports 75.
		int current = 1;
		JarInputStream jarInputStream = new JarInputStream(aJarUrl.openStream());
		try {
		if (jarInputStream.getManifest() != null) {
			total = jarInputStream.getManifest().getEntries().size();
		}
	   for (JarEntry anEntry = jarInputStream.getNextJarEntry(); anEntry != null; anEntry = jarInputStream.getNextJarEntry()) {
	   	// The data is read to the end before SavedJarEntry is built, since a JarInputStream
	   	// entry's certificates become available only after its data has been fully read, and the
	   	// constructor passes them to the CodeSource.
	   	byte[] classBytes = getEntryBytes(jarInputStream);
	   	SavedJarEntry savedEntry = new SavedJarEntry(anEntry, classBytes);
			entryMap.put(anEntry.getName(), savedEntry);
			updateProgressMonitor(progressMonitor, current++, total);
	   }
		} finally {
			jarInputStream.close();
		}
	}
	
	private void updateProgressMonitor(JProgressBar progressMonitor, 
	                                   int current, int total) {
		if (progressMonitor != null) {
		   if (total > 0) {
		   	// Example: current 3 and total 4 give 0.75 × 100 = 75.
		   	float progress = ((float)current / (float)total) * 100F;
			   progressMonitor.setValue(Math.round(progress));
		   }
		}
	}
	
	private byte[] getEntryBytes(JarInputStream jarInputStream) throws IOException {
		 ByteArrayOutputStream entryBytes = new ByteArrayOutputStream();
		 BufferedInputStream inStream = new BufferedInputStream(jarInputStream);
	   // read() returns -1 at the end of the current entry, not of the whole jar, so this loop
	   // copies exactly one entry's bytes.
	   for (int b = inStream.read(); b != -1; b = inStream.read()) {
	   	entryBytes.write(b);
	   }
	   return entryBytes.toByteArray();
	}
	
	// Accessing the JAR file data

	protected void verifyResourceSigned(String name) throws SignatureException {
		getEntry(name);
	}

	protected void verifyClassSigned(String name) throws SignatureException {
		getClassEntry(name);
	}

	/**
	 * Takes the name exactly as given, without the dot-to-slash change that getEntry makes; an
	 * absent name yields null, and each call returns a new stream over the saved bytes.
	 */
	protected InputStream getResourceAsStream(String name) throws SignatureException {
		SavedJarEntry savedEntry = (SavedJarEntry) entryMap.get(name);
		if (savedEntry == null) {
			return null;
		}
		verifyEntry(savedEntry);
		return new ByteArrayInputStream(savedEntry.getData());
	}

	protected SavedJarEntry getEntry(String name) throws SignatureException {
		// canonicalize name (change dots to slashes)
		String entryName = name.replace('.', '/');
		return findAndVerifyEntry(entryName);
	}

	protected SavedJarEntry getClassEntry(String name) throws SignatureException {
		// canonicalize name (change dots to slashes)
		String entryName = new StringBuffer().append(name.replace('.', '/')).append(".class").toString();
		return findAndVerifyEntry(entryName);
	}

	private SavedJarEntry findAndVerifyEntry(String entryName) throws SignatureException {
		// get JarEntry
		SavedJarEntry savedEntry = (SavedJarEntry) entryMap.get(entryName);
		if (savedEntry != null) {
			// Verification runs again on every lookup; no result is cached.
			verifyEntry(savedEntry);
			return savedEntry;
		}

		// leave the "not found" case to the callers
		return null;
	}

	private void verifyEntry(JarEntry anEntry) throws SignatureException {
		// accept the entry as soon as one of its certificates passes all checks
		Certificate[] entryCerts = getSigners(anEntry);
		// entryCerts holds the certificate paths of all signers one after another, and each
		// position is tried in turn as the candidate.
		for (int i = 0; i < entryCerts.length; i++) {
			X509Certificate pluginCert = getX509Certificate(entryCerts[i]);
			if (pluginCert != null) {
				// The checks short-circuit, so the first one that fails moves on to the next
				// certificate, leaving its warning in verificationMessages.
				if (!isChainedToSigner(entryCerts, i)
					|| !verifyCertificate(pluginCert)
					|| !verifyIssCertificate(pluginCert)
					|| !verifyCertificateRangeAndSignature(pluginCert)) {
					continue;
				}
				verificationMessages = new StringBuffer();
				return;
			}
		}

		// Reached when no certificate passed, including when the entry has no signers and the
		// array is empty.
		throw new SignatureException(getErrorMsg(verificationMessages));
	}
	
	// a certificate counts only if every link from the signer of its chain up to it holds
	private boolean isChainedToSigner(Certificate[] certs, int index) {
		// Walks down from index to 1 and requires certs[i - 1] to be issued by and verified
		// against certs[i]; with index 2 it checks 1 against 2, then 0 against 1. With index 0 the
		// loop does not run and the result is true.
		for (int i = index; i > 0; i--) {
			if (!(certs[i - 1] instanceof X509Certificate) || !(certs[i] instanceof X509Certificate)) {
				return false;
			}
			X509Certificate subject = (X509Certificate) certs[i - 1];
			X509Certificate issuer = (X509Certificate) certs[i];
			// Because getSigners concatenates the paths of several signers, an issuer mismatch
			// marks the start of a new path rather than a failure.
			if (!subject.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
				// certs[i] starts the chain of another signer
				return true;
			}
			try {
				subject.verify(issuer.getPublicKey());
			} catch (GeneralSecurityException e) {
				verificationMessages.append("WARNING: The plugin jar:  " + jarUrl.getPath()
					+ " contains a certificate chain that does not verify: " + e.toString() + "\n");
				return false;
			}
		}
		return true;
	}

	private boolean verifyCertificate(X509Certificate pluginCert) {
		// The root-CA match is tried first; the public-key match against the init keystore is used
		// only when that fails.
		if (!verifyCertificateRootCA(pluginCert)) {
			return verifyCertificatePublicKey(pluginCert);
		}
		return true;
	}	
	
	private boolean verifyIssCertificate(X509Certificate pluginCert) {
		boolean isIssCertificate = true;
		String certSubject = pluginCert.getSubjectDN().toString();
		final String ISS_ORGANIZATION = "O=Internet Security Systems";
		// A plain substring search of the subject DN string, so the organization attribute matches
		// at any position.
		int index = certSubject.indexOf(ISS_ORGANIZATION);
		isIssCertificate = index > -1 ? true : false;
		if (!isIssCertificate) {
			verificationMessages.append("WARNING: The plugin jar:  "
					+ jarUrl.getPath()
					+ " contains a certificate not signed by Internet Security Systems."
					+ "  Certificate subject: "
					+ certSubject
					+ "\n");
		}
		return isIssCertificate;
	}
	
	private boolean verifyCertificateRangeAndSignature(X509Certificate pluginCert) throws SignatureException {
	   // TODO: implement this
	   return true;
	}
	
	private boolean verifyCertificateRootCA(X509Certificate pluginCert) {
		KeyStore javaKeyStore = getJavaKeyStore();
		// getJavaKeyStore returns null when neither JRE keystore file can be loaded, and the
		// keystore loaded at init is used in that case.
		if (javaKeyStore == null) {
			javaKeyStore = siteProtectorKeystore;
		}
		TrustAnchor pluginTrust    = new TrustAnchor(pluginCert, null); 
		// getTrustedCert returns the certificate the anchor was built from, so the loop below
		// looks for pluginCert itself among the keystore's certificates.
		Certificate pluginCACert =  pluginTrust.getTrustedCert();
		try {
			Enumeration e = javaKeyStore.aliases();
			while (e.hasMoreElements()) {
			   String alias = (String)e.nextElement(); 
			   X509Certificate caCert = getX509Certificate (javaKeyStore.getCertificate(alias));
			   if (caCert != null && caCert.equals(pluginCACert)) {
			   	return true;
			   }
			}	
		} catch (KeyStoreException kse) {
			verificationMessages.append(kse.toString());
		}
		verificationMessages.append("WARNING: Unknown CertificateAuthority.  Failed attempting to load plugin jar: "
				+ jarUrl.getPath() + "\n");
		return false;
	}
	
	private KeyStore getJavaKeyStore() {
		String cacertsFile = System.getProperty("java.home");
		// Builds the paths <java.home>/lib/security/jssecacerts and .../cacerts; jssecacerts is
		// tried first.
		cacertsFile = cacertsFile + File.separator + "lib" + File.separator + "security" + File.separator;
		String jssecacertsFile = cacertsFile; 
		cacertsFile = cacertsFile + "cacerts"; 
		jssecacertsFile = jssecacertsFile + "jssecacerts"; 
		try {
			KeyStore certsKs = loadKeyStore(jssecacertsFile);
			if (certsKs == null) {
				certsKs = loadKeyStore(cacertsFile);
			}
			if (certsKs != null) {
				return certsKs;
			}
		} catch (Exception e) {
			verificationMessages.append(e.toString() + "\n");
		}
		verificationMessages.append("WARNING: Invalid CertificateAuthority.  Failed attempting to load plugin jar: "
				+ jarUrl.getPath() + "\n");
		return null;
	}	
		
	private KeyStore loadKeyStore(String keyStoreFilename) throws Exception {
		KeyStore certsKs = null;
		File keyStoreFile = new File(keyStoreFilename);
		// a missing file lets the caller fall back to the next keystore
		if (!keyStoreFile.exists()) {
			return null;
		}
		FileInputStream fis = new FileInputStream(keyStoreFile);
		certsKs = KeyStore.getInstance(KeyStore.getDefaultType());
		// With a null password the keystore is loaded without an integrity check.
		certsKs.load(fis, null);
		fis.close();
		return certsKs;
	}			
	
	private boolean verifyCertificatePublicKey(X509Certificate pluginCert) {
		try {
			Enumeration e = siteProtectorKeystore.aliases();
			while (e.hasMoreElements()) {
			   String alias = (String)e.nextElement(); 
			   Certificate trustedCert = siteProtectorKeystore.getCertificate(alias);
			   PublicKey spKey = trustedCert.getPublicKey();
			   PublicKey pluginKey      = pluginCert.getPublicKey();
	
			   // Keys are compared for every alias; the first match accepts the certificate.
			   if (publicKeysEquals(spKey, pluginKey)) {
			   	return true;
			   }
			}	
			// Reached only after no alias matched; the warning ends with the plugin certificate's
			// signature algorithm name.
			verificationMessages.append("WARNING: Failed attempting to load plugin jar: "
					+ jarUrl.getPath()
					+ " due to an invalid certificate key."
					+ "  Plugin signature algorithm: ");
			printCert(verificationMessages, pluginCert);		
		} catch (KeyStoreException e) {
			verificationMessages.append(e.toString());
		}
		return false;
	}
	
	private X509Certificate getX509Certificate(Certificate cert) {
		if (cert instanceof X509Certificate) {
			return (X509Certificate)cert;
		}
		verificationMessages.append("WARNGING: The plugin jar:  " + jarUrl.getPath() + 
			" contains a certificate that is not an X509Certificate.\n");
		// Callers treat null as "skip this certificate"; the warning is recorded either way.
		return null;
	}
	
	private String getErrorMsg(StringBuffer buffer) throws SignatureException {
		try {
			Enumeration e = siteProtectorKeystore.aliases();
			while (e.hasMoreElements()) { //below line add info to debug message.
			   String alias = (String)e.nextElement(); 
			   X509Certificate cert = getX509Certificate(siteProtectorKeystore.getCertificate(alias)); 
			   buffer.append("\nINFO: The console jar certificate named ");
			   buffer.append(alias);
			   buffer.append(" is using signatuate algorithm: ");
			   // Appends to the buffer it was passed, which is verificationMessages, so the
			   // signature algorithm of each keystore certificate becomes part of the thrown
			   // message.
			   printCert(buffer, cert);
			} 
			return buffer.toString();
		} catch (KeyStoreException e) {
			// A keystore failure replaces the collected message with a SignatureException that
			// carries only the cause.
			throw (SignatureException) new SignatureException().initCause(e);
		}
	}

	private void printCert(StringBuffer buffer, X509Certificate cert) {
		if (cert != null) {
			buffer.append(cert.getSigAlgName());
		}
	}
	
	private boolean publicKeysEquals(PublicKey key1, PublicKey key2) {
		if (key1 == null || key2 == null) {
			return false;
		}
		
		if (key1.equals(key2)) {
			return true;
		}
		// Falls back to comparing encoded bytes, for keys that are equal in content but are not
		// equal() as objects.
		if (Arrays.equals(key1.getEncoded(), key2.getEncoded())) {
			return true;
		}
		
		return false;	
	}	
	
	/**
	 * getSigners - retrieves the signers of a file added to a JAR file.
	 * 
	 * @param anEntry
	 *            The anEntry to get the signers of.
	 *            
	 * @exception SignatureException
	 *                if there is trouble retrieving the signers.
	 * 
	 * @return array of Certificate objects representing the signers.
	 */
	private Certificate[] getSigners(JarEntry anEntry) throws SignatureException  {
		if (JavaVersion.isJava5()) {
			return getSigners1_5_0_Java(anEntry);
		}
		return getSigners1_4_0_Java(anEntry);
	}
	
	private Certificate[] getSigners1_4_0_Java(JarEntry anEntry) throws SignatureException {
		// getCertificates gives null for an unsigned entry, which is rejected here.
		java.security.cert.Certificate[] entryCerts = anEntry.getCertificates(); 
		if (entryCerts == null) {
			verificationMessages.append("WARNING: getSigners1_4_0_Java: "  
						+ anEntry.getName() + " contains no certificates.");
			throw new SignatureException(getErrorMsg(verificationMessages));
		} 
		return entryCerts; 
	}		
	
	private Certificate[] getSigners1_5_0_Java(JarEntry anEntry) throws SignatureException {
		List entryCerts = new ArrayList();

		try {
			// Looked up by reflection; any reflection failure falls into the empty catches below
			// and ends in the SignatureException thrown at the end.
			Method getCodeSigners = anEntry.getClass().getMethod("getCodeSigners");
			Object[] entrySigners = (Object[])getCodeSigners.invoke(anEntry);
			// A null signer array leaves entryCerts empty, so an empty array is returned and
			// verifyEntry finds nothing to accept.
			if (entrySigners != null) {
				for(int i=0;i<entrySigners.length;i++) {
					Class codeSigner = Class.forName("java.security.CodeSigner");
					Method getSignerCertPath = codeSigner.getMethod("getSignerCertPath");
					CertPath certPath = (CertPath)getSignerCertPath.invoke(Array.get(entrySigners,i));
					// Each signer's path is appended in its own order, signer first, which is the
					// layout that isChainedToSigner splits at issuer mismatches.
					entryCerts.addAll(certPath.getCertificates()); 
				}
				if (entryCerts == null) {
					verificationMessages.append("WARNING: getSigners1_5_0_Java: " 
						+ anEntry.getName() +  " contains no certificates.");
					throw new SignatureException(verificationMessages.toString());					
				}
			}
			Certificate[] certs = new Certificate[entryCerts.size()];
			entryCerts.toArray(certs);
			return certs;
		} catch (java.lang.SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		} catch (ClassNotFoundException e) {
		}
		verificationMessages.append("ERROR: getSigners1_5_0_Java: Failed loading certificates for entry: "  
						+ anEntry.getName() );
		throw new SignatureException(verificationMessages.toString());
	}	
	
	private KeyStore loadSiteProtectorKeyStore() throws GeneralSecurityException, IOException {
		// set the keystoreUrl to be the copy under the 'user.dir' if it exists
		URL keyStoreUrl = null;
		try {
			// Search order: the working directory, then the home directory, then the resource
			// bundled next to the loader class; errors while probing the files are ignored and
			// lead to the bundled copy.
			File file = new File(System.getProperty("user.dir"), keystoreName);
			if (file.exists()) {
				keyStoreUrl = file.toURL();;
			} else {
				// set the keystoreUrl to be the copy under the 'user.home' if it exists
				file = new File(System.getProperty("user.home"), keystoreName);
				if (file.exists()) {
					keyStoreUrl = file.toURL();
				}
		   }
		} catch (Exception e) {}

		// if did not find file load the one embedded in this .jar file.
		if (keyStoreUrl == null) {
			// the alternative is to use the keystore that is build into this jar
			keyStoreUrl = (verifierLoaderClass == null 
			                     ? (verifierLoaderClass = loadClassByName("net.talvomex.util.JarClassLoaderAndVerifier")) 
									 : verifierLoaderClass).getResource(new StringBuffer().append("/").append(keystoreName).toString());
		}
		// A JKS keystore loaded with a null password, so its integrity is not checked.
		KeyStore keyStore = KeyStore.getInstance("JKS");
		InputStream keyStoreStream = keyStoreUrl.openStream();
		try {
	   keyStore.load(keyStoreStream, null);
		} finally {
			keyStoreStream.close();
		}
		return keyStore;
	}	
	
	static Class loadClassByName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
			// Wrapped in an unchecked error because this runs from static field initializers,
			// which cannot throw checked exceptions.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
		}
	}	
	
	/**
	 * An inner class, so it reads jarUrl and allPermissions from the enclosing verifier; init must
	 * set both before loadEntries creates any instance.
	 */
	protected class SavedJarEntry extends JarEntry {
		private byte[] data;
		private ProtectionDomain pd;
		
		public SavedJarEntry(JarEntry anEntry, byte[] aData) {
			super(anEntry);
			data = aData;
			// all classes defined from this jar get all permissions
			CodeSource cs = new CodeSource(jarUrl, getCertificates());
			// Every entry's domain shares the single allPermissions collection built in init, and
			// the CodeSource pairs jarUrl with this entry's certificates.
			pd = new ProtectionDomain(cs, allPermissions);
		}
		
		public byte[] getData() {
			return data;
		}
		
		public ProtectionDomain getProtectionDomain() {
			return pd;
		}
	};	
	
}
