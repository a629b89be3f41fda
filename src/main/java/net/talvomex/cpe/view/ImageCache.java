/*
 * Loads icons by resource key through an AbstractResourceLoader and memoizes them in a map keyed
 * by the same string, so repeated requests for a key reuse one Icon. getIcon checks the map first,
 * falls back to loadIcon on a miss and stores whatever comes back.
 */
package net.talvomex.cpe.view;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.CpeLogConstants;
import net.talvomex.cpe.Log;

public class ImageCache {

    private final Map cache = new HashMap();

    private final AbstractResourceLoader loader;

    public ImageCache(AbstractResourceLoader loader) {
        this.loader = loader;
    }

    public Icon getIcon(String filename) {
        // A key whose load failed was stored as null, so it also lands here and is loaded again on
        // the next call.
        Icon icon = (Icon)cache.get(filename);
        if (icon == null) {
            icon = loadIcon(filename);
            cache.put(filename, icon);
        }
        return icon;
    }

    private Icon loadIcon(String resourceKey) {
        String relativeUrl = loader.convertRelativeToUrl(resourceKey);
        URL url;
        try {
            // The loader's string must parse as a URL. A malformed one is logged under ICON_ERROR
            // and yields null instead of throwing.
            url = new URL(relativeUrl);
            Image image = Toolkit.getDefaultToolkit().createImage(url);
            return new ImageIcon(image);
        } catch (MalformedURLException e) {
            logBadUrl(relativeUrl);
            return null;
        }
    }

    private void logBadUrl(String url) {
        Log.log(CpeLogConstants.ICON_ERROR, url);
    }
}
