/*
 * Lightweight HTML viewer built on a read-only JEditorPane in a scroll pane. An activated
 * hyperlink opens in the external browser when isExternalLink says so; otherwise it loads in
 * place. Every page load or text display first installs a fresh HTML document. A failed load
 * replaces the page with a localized error message.
 */
package net.talvomex.cpe.view;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.RelativeUrlTranslator;

public class LightBrowserPanel extends BrowserPanel implements HyperlinkListener {
    private JEditorPane editorPane;

    public LightBrowserPanel(RelativeUrlTranslator relativeToUrl) {
        super(relativeToUrl);

        editorPane = new JEditorPane();
        editorPane.setEditable(false);
        editorPane.addHyperlinkListener(this);
        JScrollPane scroller = new JScrollPane(editorPane);
        scroller.getVerticalScrollBar().setUnitIncrement(SwingUtils.FASTER_SCROLLBAR_INCREMENT);

        setLayout(new BorderLayout());
        add(scroller, BorderLayout.CENTER);
    }

    /**
     * Make a browser panel open a url on create.
     * @param initialUrl
     */
    public LightBrowserPanel(RelativeUrlTranslator relativeToUrl, String initialUrl) {
        this(relativeToUrl);

        // Loads the initial page through the inherited openRelativeUrl right after the pane is
        // built.
        openRelativeUrl(initialUrl);
    }

    public void hyperlinkUpdate(HyperlinkEvent hle) {
        // Only clicks act; hover enter and exit events are ignored.
        if (hle.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
            return;
        }

        String url = hle.getURL().toString();
        if (isExternalLink(url)) {
            try {
                BrowserUtils.openExternalLink(url);
            } catch (IOException e) {
                // A browser launch failure is reported against this panel instead of propagating
                // out of the listener.
                BrowserUtils.showBrowserLaunchException(this, e);
            }
        } else {
            openAbsoluteUrl(url);
        }
    }

    public void openAbsoluteUrl(String url) {
        // A null URL shows an empty white page.
        if (url == null) {
            openBlankPage();
        } else {
            try {
                // The fresh document clears the page property that getPage reads, so setPage loads
                // the URL even when it equals the current page.
                installNewDocument();
                editorPane.setPage(url);
            } catch (IOException e) {
                showErrorPage(url);
            }
        }
    }

    public void openBlankPage() {
        setText("<html><body bgcolor='#ffffff'></body></html>");
    }

    private void showErrorPage(String url) {
        String errMsg = I18n.get("GUI", "UI.HelpPageLoadError", url);
        // The localized UI.HelpPageLoadError text, with the URL substituted, is shown as HTML.
        setText(errMsg);
    }

    private void setText(String htmlContent) {
        installNewDocument();
        editorPane.setText(htmlContent);
    }

    private void installNewDocument() {
        editorPane.setContentType("text/html");
        // Resetting the content type and document discards what earlier content left behind, so
        // new text or pages never mix with it.
        editorPane.setDocument(editorPane.getEditorKit().createDefaultDocument());
    }

    public String getUrl() {
        URL page = editorPane.getPage();
        // Null after text was set directly, because installNewDocument cleared the page property.
        return page == null ? null : page.toString();
    }

}
