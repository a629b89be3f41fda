package net.talvomex.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Static string helpers.
 */
public class StringUtil {

    /**
     * @param s the string to check
     * @return true if the string is null or has no characters
     */
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Splits a string at any of the delimiter characters. Empty parts are left out, so an
     * empty string gives an empty list.
     *
     * @param s the string to split
     * @param delim the delimiter characters
     * @return a new, modifiable list of the parts in order
     */
    public static List split(String s, String delim) {
        List parts = new ArrayList();
        StringTokenizer tokens = new StringTokenizer(s, delim);
        while (tokens.hasMoreTokens()) {
            parts.add(tokens.nextToken());
        }
        return parts;
    }

    /**
     * Joins the items of a list (their toString()) with the delimiter between them.
     *
     * @param list the items
     * @param delim the text put between two items
     * @return the joined text; an empty list gives an empty string
     */
    public static String listToString(List list, String delim) {
        StringBuffer buffer = new StringBuffer();
        for (Iterator it = list.iterator(); it.hasNext();) {
            buffer.append(it.next());
            if (it.hasNext()) {
                buffer.append(delim);
            }
        }
        return buffer.toString();
    }

    /**
     * @param s the string
     * @return the string without any carriage return or line feed characters
     */
    public static String stripCRLF(String s) {
        StringBuffer buffer = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\r' && c != '\n') {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    /**
     * @param s the string
     * @return the string without any single quote characters
     */
    public static String removeSingleQuotes(String s) {
        StringBuffer buffer = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\'') {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
