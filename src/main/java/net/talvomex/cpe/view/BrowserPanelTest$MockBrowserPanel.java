package net.talvomex.cpe.view;

import net.talvomex.cpe.RelativeUrlTranslator;

class MockBrowserPanel extends BrowserPanel {
    /**
     * The last absolute URL opened in the browser.
     */
    private String currentUrl;

    /**
     * Create a mock browser panel.
     *
     * @param translator
     */
    public MockBrowserPanel(RelativeUrlTranslator translator) {
        super(translator);
    }

    public void openAbsoluteUrl(String url) {
        // Stores the already translated URL, so getUrl returns what openRelativeUrl produced.
        currentUrl = url;
    }

    /**
     * currentUrl is left unchanged, so getUrl keeps returning the last opened URL.
     */
    public void openBlankPage() {
        // do nothing
    }

    public String getUrl() {
        return currentUrl;
    }

    /**
     * Override so method can be publicly tested.
     */
    public boolean isExternalLink(String url) {
        // Widens the visibility from protected to public; the behaviour is unchanged.
        return super.isExternalLink(url);
    }
}
