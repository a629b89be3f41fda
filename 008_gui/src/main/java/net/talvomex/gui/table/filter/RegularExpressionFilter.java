/*
 * Matches a value's string form either against a compiled regular expression or as a plain
 * substring, optionally ignoring case. Exactly one of pattern and textPattern is set, and a
 * non-null pattern is what marks regex mode. toElement writes a "regex" or "text" attribute plus
 * "case-sensitive", and the Element constructor reads the same attributes back.
 */
package net.talvomex.gui.table.filter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;

/**
 * A specific implementation of the filter
 * interface that filters based on a regular expression.
 */
public class RegularExpressionFilter extends AbstractFilter {

    /**
     * Null in plain-text mode.
     */
    Pattern pattern;
    /**
     * Stored lowercased when the match is case-insensitive, so getPattern and toElement return the
     * lowercased text.
     */
    String textPattern;
    boolean isCaseSensitive;

    public RegularExpressionFilter(String filterViewName, String pattern, boolean isRegularExpression,
            boolean isCaseSensitive) {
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
                // Lowercased once here so that filter only has to lowercase the incoming data.
                textPattern = pattern.toLowerCase();
            }
        }
    }

    public RegularExpressionFilter(Element element) {
        super(element);
        // A missing attribute counts as case-insensitive.
        isCaseSensitive = Boolean.valueOf(element.getAttributeValue("case-sensitive", "false")).booleanValue();
        String regEx = element.getAttributeValue("regex");
        // When the element holds a "regex" attribute, regex mode wins and "text" is not read.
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

    public boolean filter(Object data) {
        if (data == null) {
            return false;
        }

        String text = data.toString();
        if (pattern != null) {
            Matcher matcher = pattern.matcher(text);
            // find accepts a match anywhere in the text, so the pattern "ab" accepts "xaby".
            return matcher.find();
        } else {
            if (isCaseSensitive) {
                return text.indexOf(textPattern) >= 0;
            } else {
                // For example, the text "Err" is stored as "err"; the data "ERROR" becomes
                // "error", which contains it, so the row passes.
                text = text.toLowerCase();
                return text.indexOf(textPattern) >= 0;
            }
        }

    }

    public String getPattern() {
        if (pattern == null) {
            return textPattern;
        } else {
            return pattern.pattern();
        }
    }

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
     * @return The long hand notation for the pattern, regardless of whether it is a text or regular expression.
     */
    public String getLongHandNotation() {
        if (pattern == null) {
            return textPattern;
        } else {
            return pattern.pattern();
        }
    }

    public boolean isCaseSensitive() {
        return isCaseSensitive;
    }

    public boolean isRegularExpression() {
        return pattern != null;
    }
}
