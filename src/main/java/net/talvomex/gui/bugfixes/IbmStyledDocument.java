package net.talvomex.gui.bugfixes;

import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * Creates styled documents and text panes for the gui. Each document gets a style context of its
 * own instead of the shared default one, so that styles added to one pane do not show up in, or
 * pile up for, the others.
 */
public class IbmStyledDocument {

    private IbmStyledDocument() {
    }

    /**
     * @return a new, empty styled document with its own style context
     */
    public static StyledDocument createStyledDocument() {
        return new DefaultStyledDocument(new StyleContext());
    }

    /**
     * @return a new text pane on a document from {@link #createStyledDocument()}
     */
    public static JTextPane createJTextPane() {
        return new JTextPane(createStyledDocument());
    }
}
