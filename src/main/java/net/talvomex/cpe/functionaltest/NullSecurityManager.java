package net.talvomex.cpe.functionaltest;

import java.io.FileDescriptor;
import java.net.InetAddress;
import java.security.Permission;

/**
 * 
 * This is a "do-nothing" security manager.  It allows everything.
 * 
 * It is good to use when we want to do a lot of stubbing out of behavior
 * and would like to test other stuff that may assume a more permissive security
 * environment in order to function throughout its execution path.
 */
public class NullSecurityManager extends SecurityManager {
  
  // All of these methods are stubbed out...simply allow everything to pass

  public void checkAccept(String host, int port) {
  }

  
  /**
   * Every check below has an empty body, so none of them ever throws SecurityException.
   */
  public void checkAccess(Thread thread) {
  }

  
  public void checkAccess(ThreadGroup group) {
  }

  
  public void checkAwtEventQueueAccess() {
  }

  
  public void checkConnect(String host, int port, Object context) {
  }

  
  public void checkConnect(String host, int port) {
  }

  
  public void checkCreateClassLoader() {
  }

  
  public void checkDelete(String file) {
  }

  
  public void checkExec(String command) {
  }

  
  /**
   * Exit is allowed too, so a System.exit call under this manager really ends the JVM, even
   * mid-test.
   */
  public void checkExit(int status) {
  }

  
  public void checkLink(String library) {
  }

  
  public void checkListen(int port) {
  }

  
  public void checkMemberAccess(Class clazz, int which) {
  }

  
  public void checkMulticast(InetAddress address) {
  }

  
  public void checkPackageAccess(String packageName) {
  }

  
  public void checkPackageDefinition(String packageName) {
  }

  
  public void checkPermission(Permission permission, Object context) {
  }

  
  /**
   * The JDK routes most of the specific checks through this method. Overriding both it and the
   * specific checks keeps every path silent.
   */
  public void checkPermission(Permission permission) {
  }

  
  public void checkPrintJobAccess() {
  }

  
  public void checkPropertiesAccess() {
  }

  
  public void checkPropertyAccess(String key) {
  }

  
  public void checkRead(FileDescriptor descriptor) {
  }

  
  public void checkRead(String file, Object context) {
  }

  
  public void checkRead(String file) {
  }

  
  public void checkSecurityAccess(String target) {
  }

  
  public void checkSetFactory() {
  }

  
  public void checkSystemClipboardAccess() {
  }

  
  public boolean checkTopLevelWindow(Object window) {
    // Returning true tells AWT that top-level windows need no warning banner.
    return true;
  }

  
  public void checkWrite(FileDescriptor descriptor) {
  }

  
  public void checkWrite(String file) {
  }
}
