package net.talvomex.cpe;

/**
 * CpeAppletUtils.java
 *
 * A utility place to maintain jvm global state.
 */
public class CpeAppletUtils {
  /**
   * One flag for the whole JVM. It is never reset, so it stays true once set.
   */
  private static boolean isAppletRunning = false;

  /** is there an applet running in this jvm */
  public static boolean isAppletRunning() {
    return isAppletRunning;
  }

  /**
   * Indicate that there is a running applet in this jvm.
   */
  public static void setAppletIsRunning() {
    isAppletRunning = true;
  }
}
