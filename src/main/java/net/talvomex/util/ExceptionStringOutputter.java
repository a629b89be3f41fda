/*
 * Formats an exception's message followed by one indented "at" line per stack frame.
 */
package net.talvomex.util;

public class ExceptionStringOutputter {
    public static String toString(Exception e) {

        StringBuffer buffer = new StringBuffer(e.getMessage() + "\n");
        for (int i = 0; i < e.getStackTrace().length; i++) {
            buffer.append("     at " + e.getStackTrace()[i].toString() + "\n");
        }
        return buffer.toString();
    }
}
