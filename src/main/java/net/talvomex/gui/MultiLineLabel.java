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

    /**
     * @param text the text, lines separated by "\n"
     */
    public MultiLineLabel(String text) {
        setLayout(new BorderLayout());
        JTextArea textArea = new JTextArea(text);
        textArea.setEditable(false);
        textArea.setFocusable(false);
        textArea.setOpaque(false);
        textArea.setFont(UIManager.getFont("Label.font"));
        textArea.setForeground(UIManager.getColor("Label.foreground"));
        textArea.setBorder(BorderFactory.createEmptyBorder());
        add(textArea, BorderLayout.CENTER);
    }
}
