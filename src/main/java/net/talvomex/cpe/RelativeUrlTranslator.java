/*
 * Single-method interface that maps a relative URL string to another URL string.
 */
package net.talvomex.cpe;

public interface RelativeUrlTranslator {
    public String convertRelativeToUrl(String url);
}
