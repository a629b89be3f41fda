package net.talvomex.gui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A read-only label for text of several lines: each line of the text (split at line breaks) is
 * shown on its own line, in the label font and colours.
 */
public class MultiLineLabel extends JComponent {

    private JTextArea textArea;

    /**
     * @param text the text, lines separated by "\n" or "\r\n"
     */
    public MultiLineLabel(String text) {
        setLayout(new BorderLayout());
        textArea = new JTextArea(text);
        textArea.setEditable(false);
        textArea.setFocusable(false);
        textArea.setOpaque(false);
        textArea.setFont(UIManager.getFont("Label.font"));
        textArea.setForeground(UIManager.getColor("Label.foreground"));
        textArea.setBorder(BorderFactory.createEmptyBorder());
        add(textArea, BorderLayout.CENTER);
    }

    /**
     * @return the text shown
     */
    public String getText() {
        return textArea.getText();
    }

    /**
     * @param text the new text, lines separated by line breaks
     */
    public void setText(String text) {
        textArea.setText(text);
        revalidate();
    }
}
