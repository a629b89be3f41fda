/*
 * Builds the multi-line text entry for a string TypeInstance. createTextField makes a
 * word-wrapping JTextArea the inherited entryField, but puts the scroll pane around it onto the
 * panel. The label is aligned to the top, and the component asks layouts for vertical fill so the
 * area can grow in height.
 */
package net.talvomex.cpe.typecomponent;

import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.cpe.view.SwingUtils;

public class MultiLineStringTypeComponent extends AbstractStringTypeComponent {

    public MultiLineStringTypeComponent(TypeInstance ti) {
        super(ti);
    }

    public MultiLineStringTypeComponent(TypeInstance ti, ErrorTracker errorTracker) {
        this(ti); // -- error tracker is ignored
    }

    /**
     * Creates a word-wrapping text area inside a vertical scroll pane
     */
    protected void createTextField() {
        // Four visible rows; the column count comes from getDisplayLength, e.g. 20 when no width
        // is configured.
        JTextArea textArea = new JTextArea(4, getDisplayLength());

        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);

        JScrollPane scrollPane = new JScrollPane(textArea,
                                                 JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                 JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // entryField refers to the text area itself, while the panel holds its scroll wrapper.
        entryField = textArea;
        getPanel().add(scrollPane);
    }

    /**
     * @return the configured width in characters, or 20 if none is available
     */
    private int getDisplayLength() {
        int length = SwingUtils.getWidthInCharacters(this);

        // Any negative width, such as -1, counts as no width and becomes 20.
        if (length < 0) {
            length = 20;
        }

        return length;
    }

    protected void createPrimaryLabel() {
        super.createPrimaryLabel();

        JLabel l = getPrimaryLabel();

        if (l != null) {
            l.setAlignmentY(JLabel.TOP_ALIGNMENT);
        }
    }

    public int getFill() {
        return GridBagConstraints.VERTICAL;
    }
}
