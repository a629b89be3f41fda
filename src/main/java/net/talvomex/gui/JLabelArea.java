package net.talvomex.gui;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A text that looks like a label and wraps its lines at word boundaries, for explanations of more
 * than one line.
 */
public class JLabelArea extends JTextArea
{
    /**
     * @param text - the text shown.
     */
    public JLabelArea(String text)
    {
        super(text);
        setEditable(false);
        setFocusable(false);
        setOpaque(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setBorder(null);
        setFont(UIManager.getFont("Label.font"));
        setForeground(UIManager.getColor("Label.foreground"));
    }
}
