package net.talvomex.cpe;

public class StringUtil {

    private StringUtil() {
    }

    /**
     * Splits input string by separator into a string array with two elements. The two strings are in the
     * same order as in the input (so "a string/b string" would return ["a string", "b string"]). Parts
     * that are missing are returned as empty strings.
     * @param input
     * @param separator regular expression to split on
     * @return a two element array
     */
    public static String[] splitTwoPartString(String input, String separator) {        
        // The separator is a regular expression. Trailing empty parts are dropped, and only the
        // first two parts are kept: "a/b/c" gives ["a","b"], "a/" gives ["a",""], "" gives
        // ["",""]. A null input throws.
        String[] splitValues = input.split(separator);
        String[] ret = new String[] { "", "" };
        if (splitValues.length == 0) {
            //nothing to add
        } else {
            
            if (splitValues.length == 1) {
                //check that string didn't start with separator ...
                if (input.startsWith(separator)) {
                    ret[1] = splitValues[0];
                } else {
                    ret[0] = splitValues[0]; 
                }
                
            } else if (splitValues.length > 1) {
                ret[0] = splitValues[0]; 
                ret[1] = splitValues[1]; 
                
            } 
        }
        
        return ret;
    }
}
