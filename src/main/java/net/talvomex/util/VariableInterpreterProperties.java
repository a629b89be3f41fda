/*
 * Extends Properties so that getProperty expands ${name} placeholders using other properties, each
 * resolved through getProperty itself. A buffer is scanned from a moving index; a backslash before
 * ${ is removed and that placeholder is left as literal text. Scanning stops at the first
 * unterminated or undefined placeholder and returns the text resolved so far.
 */
package net.talvomex.util;

import java.util.Properties;

public class VariableInterpreterProperties extends Properties {
    private static final String START_TOKEN = "${";
    private static final String END_TOKEN = "}";
    private static final String ESCAPED_TOKEN = "\\" + START_TOKEN;

    public VariableInterpreterProperties() {}

    public VariableInterpreterProperties(Properties defaults) {
        super(defaults);
    }

    /**
     * Example: with a=x and b=${a}y, the token at 0 names a and ends at 4, so the buffer becomes
     * xy and is returned. For \${a}y, the backslash is deleted and currentIndex moves to 4, past
     * the }, so the result is ${a}y.
     */
    public String getProperty(String key) {
        String bundleValue = super.getProperty(key);

        if(bundleValue == null)
            return null;

        StringBuffer buf = new StringBuffer(bundleValue);
        int currentIndex = 0;
        for(;;) {
            String partialEvaled = buf.toString();
            int startIndex = getVariableStartIndex(partialEvaled, currentIndex);

            // no variable or start token found
            if(startIndex < 0)
                return buf.toString();

            // escaped start token: drop the backslash and skip past this token
            if(startIndex > 0 && buf.charAt(startIndex-1) == '\\') {
                buf.deleteCharAt(startIndex-1);
                currentIndex = getVariableEndIndex(buf.toString(), startIndex-1);
                continue;
            }

            // Searches from the same currentIndex, so it finds the token at startIndex and takes
            // its name up to the next }.
            String variable = getVariable(partialEvaled, currentIndex);

            // started start token without matching end token
            if(variable == null)
                return buf.toString();

            int endIndex = getVariableEndIndex(partialEvaled, startIndex);
            // Recursive, so a referenced value is fully expanded before it is inserted.
            String value = getProperty(variable);

            // interpreted variable is not defined
            if(value == null)
                return buf.toString();

            // everything must be ok, so substitute the value in
            buf.replace(startIndex, endIndex, value);
        }
    }

    private int getVariableStartIndex(String bundleValue, int fromIndex) {
        return bundleValue.indexOf(START_TOKEN, fromIndex);
    }

    /**
     * Adds one, giving the exclusive end for replace.
     */
    private int getVariableEndIndex(String bundleValue, int fromIndex) {
        return bundleValue.indexOf(END_TOKEN, fromIndex) + 1;
    }

    private String getVariable(String bundleValue, int fromIndex) {
        int variableStartIndex = getVariableStartIndex(bundleValue, fromIndex);
        if(variableStartIndex < 0)
            return null;
        variableStartIndex += START_TOKEN.length();
        int variableEndIndex = bundleValue.indexOf(END_TOKEN, variableStartIndex);
        if(variableEndIndex == -1)
            return null;
        return bundleValue.substring(variableStartIndex, variableEndIndex);
    }
}
