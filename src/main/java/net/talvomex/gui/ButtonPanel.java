package net.talvomex.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A row (or column) of equally sized buttons made from actions, such as OK and Cancel. A
 * horizontal row sits at the right edge of the panel, a vertical column at the top.
 */
public class ButtonPanel extends JPanel {

    private JButton[] buttons;

    /**
     * @param actions one button per action, in this order
     * @param orientation SwingConstants.HORIZONTAL (0) or SwingConstants.VERTICAL (1)
     * @param gap pixels between two buttons
     * @param insets empty space around the buttons
     */
    public ButtonPanel(Action[] actions, int orientation, int gap, Insets insets) {
        super(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
        JPanel grid;
        if (orientation == SwingConstants.VERTICAL) {
            grid = new JPanel(new GridLayout(actions.length, 1, 0, gap));
            add(grid, BorderLayout.NORTH);
        } else {
            grid = new JPanel(new GridLayout(1, actions.length, gap, 0));
            add(grid, BorderLayout.EAST);
        }
        buttons = new JButton[actions.length];
        for (int i = 0; i < actions.length; i++) {
            buttons[i] = new JButton(actions[i]);
            grid.add(buttons[i]);
        }
    }

    /**
     * @param index the position of the action given to the constructor
     * @return the button made from that action
     */
    public JButton getButtonAt(int index) {
        return buttons[index];
    }
}
