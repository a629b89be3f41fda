package net.talvomex.util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.GeneralSecurityException;
import java.security.SignatureException;

import javax.swing.JProgressBar;

/**
 * Verifies the signature of classes in a jar and then loads them through
 * the system class loader.
 */ 
public class NativeJarClassLoaderAndVerifier
{
   private JarClassVerifier verifier;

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

    // The class is defined by the system class loader, so it is visible to everything loaded
    // there.
    return ClassLoader.getSystemClassLoader().loadClass(className);
  }

  public InputStream getResource(String resourceName)
      throws SignatureException
  {
    return verifier.getResourceAsStream(resourceName);
  }

  // adds the jar URL to the system class loader through reflection
  private void addURL(URL u)
    throws ClassNotFoundException
  {
    // Requires the system class loader to be a URLClassLoader; otherwise this cast throws
    // ClassCastException outside the try.
    URLClassLoader sysloader =
       (URLClassLoader)ClassLoader.getSystemClassLoader();

    Class sysclass = URLClassLoader.class;

    try
    {
      Method method = sysclass.getDeclaredMethod("addURL",
        parameters);
      // addURL is protected in URLClassLoader, so it is reached by reflection with access checks
      // turned off.
      method.setAccessible(true);
      method.invoke(sysloader, new Object[]{ u });
    }
    catch(ThreadDeath deth)
    { throw deth;}
    catch (Throwable t)
    {
      throw new ClassNotFoundException("Error, could not add URL to system"
        + " classloader", t);
    }
  }

  /**
   * Parameter types for looking up addURL(URL).
   */
  private static final Class[] parameters = new Class[]{URL.class};

}
