package net.talvomex.util;

/**
 * The version of the running Java platform.
 */
public class JavaVersion {

    /**
     * Reads the major version from the specification version: "1.4" gives 4, "1.5" gives 5,
     * "17" gives 17.
     *
     * @return the major version of the running Java platform
     */
    public static int getMajorVersion() {
        String version = System.getProperty("java.specification.version");
        if (version.startsWith("1.")) {
            version = version.substring(2);
        }
        int dot = version.indexOf('.');
        if (dot >= 0) {
            version = version.substring(0, dot);
        }
        return Integer.parseInt(version);
    }

    /**
     * @return true on Java 5 or later
     */
    public static boolean isJava5() {
        return getMajorVersion() >= 5;
    }
}
