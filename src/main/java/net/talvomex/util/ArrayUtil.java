package net.talvomex.util;

import java.util.Arrays;

/**
 * Static array helpers.
 */
public class ArrayUtil {

    /**
     * A hash code from the elements of an array, consistent with element-wise equality.
     *
     * @param array the array, or null
     * @return the hash code; 0 for null
     */
    public static int hashCode(Object[] array) {
        return Arrays.hashCode(array);
    }
}
