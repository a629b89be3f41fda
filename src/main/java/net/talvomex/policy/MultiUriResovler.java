package net.talvomex.policy;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;

/**
 * URI resolver that hands each reference to one of several resolvers, chosen by the start of
 * the reference's path. A reference such as "http://www.talvomex.net/cml/Demo/common.xsl" or
 * "/cml/Demo/common.xsl" has the path "/cml/Demo/common.xsl" and goes to the resolver added for
 * "/cml". References no resolver takes are left to the XSLT processor (resolve returns null).
 */
public class MultiUriResovler implements URIResolver {

    /**
     * The resolvers in the order they were added; the first whose prefix matches is used.
     */
    private List entries = new ArrayList();

    private static class Entry {
        String pathPrefix;
        URIResolver resolver;
        boolean stripPath;
    }

    /**
     * Adds a resolver for the references whose path starts with the prefix.
     *
     * @param pathPrefix the start of the path, e.g. "/cml"
     * @param resolver the resolver to hand the path to
     * @param stripPath true to hand over the path without the prefix, false for the whole path
     */
    public void addUriResolver(String pathPrefix, URIResolver resolver, boolean stripPath) {
        Entry entry = new Entry();
        entry.pathPrefix = pathPrefix;
        entry.resolver = resolver;
        entry.stripPath = stripPath;
        entries.add(entry);
    }

    /**
     * Resolves href against base, then passes the path of the result (and the base) to the
     * first resolver whose prefix it starts with.
     *
     * @return the chosen resolver's source, or null when no resolver matches
     */
    public Source resolve(String href, String base) throws TransformerException {
        String path;
        try {
            URI uri = new URI(href);
            if (base != null && base.length() > 0 && !uri.isAbsolute()) {
                uri = new URI(base).resolve(uri);
            }
            path = uri.getPath();
        } catch (URISyntaxException e) {
            return null;
        }
        if (path == null) {
            return null;
        }
        for (Iterator it = entries.iterator(); it.hasNext();) {
            Entry entry = (Entry) it.next();
            if (path.startsWith(entry.pathPrefix)) {
                String passed = entry.stripPath ? path.substring(entry.pathPrefix.length()) : path;
                return entry.resolver.resolve(passed, base);
            }
        }
        return null;
    }
}
