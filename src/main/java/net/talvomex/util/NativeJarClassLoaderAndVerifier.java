package net.talvomex.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.GeneralSecurityException;
import java.security.SignatureException;

import javax.swing.JProgressBar;

/**
 * Verifies the signature of classes in a jar and then loads them through
 * a loader over the jar whose parent is the system class loader.
 */ 
public class NativeJarClassLoaderAndVerifier
{
   private JarClassVerifier verifier;
   private URLClassLoader loader;

  public NativeJarClassLoaderAndVerifier(URL aJarUrl, String aKeystoreName)
    throws GeneralSecurityException, IOException
  {
    verifier = new JarClassVerifier();
    verifier.keystoreName = aKeystoreName;
    verifier.init(aJarUrl);
  }

  public NativeJarClassLoaderAndVerifier(URL aJarUrl, String aKeystoreName,
    JProgressBar progressMonitor)
    throws GeneralSecurityException, IOException
  {
    verifier = new JarClassVerifier();
    verifier.keystoreName = aKeystoreName;
    verifier.init(aJarUrl, progressMonitor);
  }

  /**
   * The class is verified before any load. A signature failure is rethrown as
   * ClassNotFoundException with the cause attached, so callers catch a single type.
   */
  public Class loadClass(String className)
    throws java.lang.ClassNotFoundException
  {
    try
    {
      verifier.verifyClassSigned(className);
    }
    catch (SignatureException jse)
    { throw new ClassNotFoundException(verifier.jarUrl + " signature could not be verified. " + className
      + " not loaded.", jse); }

    addURL(verifier.jarUrl);

    // The class is defined by this jar's own loader, whose parent is the system class loader.
    return loader.loadClass(className);
  }

  public InputStream getResource(String resourceName)
      throws SignatureException
  {
    return verifier.getResourceAsStream(resourceName);
  }

  // creates the loader over the jar URL, once; the system class loader is its parent
  private void addURL(URL u)
    throws ClassNotFoundException
  {
    if (loader == null)
      loader = new URLClassLoader(new URL[]{ u }, ClassLoader.getSystemClassLoader());
  }


}
