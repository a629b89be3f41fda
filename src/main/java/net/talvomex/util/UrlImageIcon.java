package net.talvomex.util;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * An image icon that keeps the URL it was loaded from.
 */
public class UrlImageIcon extends ImageIcon {

    private URL url;

    /**
     * @param url where the image is loaded from
     */
    public UrlImageIcon(URL url) {
        super(url);
        this.url = url;
    }

    /**
     * @return the URL the image was loaded from
     */
    public URL getUrl() {
        return url;
    }
}
