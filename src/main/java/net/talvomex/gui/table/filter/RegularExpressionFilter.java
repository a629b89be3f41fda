package net.talvomex.gui.table.filter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;

/**
 * This filter checks if a string value matches a regular expression or a plain
 * text pattern.  The values of the node that this filter will run against must
 * have toString() return the value that should be checked.
 *
 */
public class RegularExpressionFilter extends AbstractFilter {
    /**
     * The compiled regular expression, or null if this filter matches a
     * plain text pattern.
     */
    Pattern pattern;
    // useful for plain text pattern matches
    String textPattern;
    // if true, then pattern comparisons will be case sensitive, otherwise - no.
    boolean isCaseSensitive;

    /**
     * @param pattern the regular expression or plain text value.
     * @param isRegularExpression if this is true, then pattern is taken to be
     * a regular expression, otherwise it is a plain text pattern.
     */
    public RegularExpressionFilter(String filterViewName, String pattern, boolean isRegularExpression, boolean isCaseSensitive) {
        super(filterViewName);
        this.isCaseSensitive = isCaseSensitive;
        if (isRegularExpression) {
            if (isCaseSensitive) {
                this.pattern = Pattern.compile(pattern);
            } else {
                this.pattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            }
        } else {
            if (isCaseSensitive) {
                textPattern = pattern;
            } else {
                textPattern = pattern.toLowerCase();
            }
        }
    }

    public RegularExpressionFilter(Element element) {
        super(element);
        isCaseSensitive = Boolean.valueOf(element.getAttributeValue("case-sensitive", "false"));
        String regEx = element.getAttributeValue("regex");
        if (regEx != null) {
            if (isCaseSensitive) {
                pattern = Pattern.compile(element.getAttributeValue("regex"));
            } else {
                pattern = Pattern.compile(element.getAttributeValue("regex"), Pattern.CASE_INSENSITIVE);
            }
        } else {
            if (isCaseSensitive) {
                textPattern = element.getAttributeValue("text");
            } else {
                textPattern = element.getAttributeValue("text").toLowerCase();
            }
        }
    }

    /**
     * If pattern is null, then the text pattern is searched for in the text
     * version of data.  Otherwise, the regular expression is searched for.
     * @param data an object to be interpreted as text that will be compared to
     * the pattern.
     * @return true if the pattern is found within the object's string
     * version (toString().)
     */
    public boolean filter(Object data) {
        if (data == null) { // will not let nulls through.
            return false;
        }
        String text = data.toString();
        if (pattern != null) {
            Matcher matcher = pattern.matcher(text);
            return matcher.find();
        } else {
            if (isCaseSensitive) {
                return text.indexOf(textPattern) >= 0; // if the pattern was not found, the indexOf will return -1.
            } else {
                return text.toLowerCase().indexOf(textPattern) >= 0;
            }
        }
    }

    /**
     * @return either the regular expression that was used to instantiate this
     * object, or the regular comparison text pattern.  That is why this class
     * requires the isRegularExpression parameter to flag which is which.
     */
    public String getPattern() {
        if (pattern == null) {
            return textPattern;
        } else {
            return pattern.pattern();
        }
    }

    /**
     * @return an XML representation of this filter, thus the information from
     * AbstractFilter, as well as the filter's regular expression, if there is
     * one.
     */
    public Element toElement() {
        Element element = super.toElement();
        if (pattern != null) {
            element.setAttribute("regex", pattern.pattern());
        } else {
            element.setAttribute("text", textPattern);
        }
        element.setAttribute("case-sensitive", Boolean.toString(isCaseSensitive));
        return element;
    }

    /**
     * @return this filter's Longhand notation: either the regular expression
     * or the plain text pattern.
     */
    public String getLongHandNotation() {
        if (pattern == null) {
            return textPattern;
        } else {
            return pattern.pattern();
        }
    }

    /**
     * @return true if pattern comparisons are case sensitive.
     */
    public boolean isCaseSensitive() {
        return isCaseSensitive;
    }

    /**
     * @return true if the pattern is a regular expression.
     */
    public boolean isRegularExpression() {
        return pattern != null;
    }
}
