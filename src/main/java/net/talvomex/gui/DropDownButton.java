package net.talvomex.gui;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * Button with a dropdown menu atached.
 */
public class DropDownButton extends JButton {
	JPopupMenu dropDownMenu;

	/**
	 * Construct the button.
	 */
	public DropDownButton(String title) {
		super();
		// setAction copies the action's icon, possibly none, onto the button, so the arrow icon
		// must be set after it.
		setAction(new DropDownAction(title));
		// Looked up next to this class. If the file is missing, getResource returns null and
		// building the icon fails.
		setIcon(new ImageIcon(getClass().getResource("down-arrow.gif")));
		setHorizontalTextPosition(SwingConstants.LEFT);
		dropDownMenu = new JPopupMenu();
	}

	/**
	 * Add an action to the dropdown menu.
	 */
	public JMenuItem addDropDownAction(Action action) {
		JMenuItem item = new JMenuItem(action);
		dropDownMenu.add(item);
		return item;
	}

	/**
	 * Add a separator bar to the dropdown menu
	 */
	public void addSeparator() {
		dropDownMenu.addSeparator();
	}

	/**
	 * Action that opens the dropdown menu below the button.
	 */
	public class DropDownAction extends EnablingAction {
		public DropDownAction(String title) {
			super(title);
		}

		public void actionPerformed(ActionEvent e) {
			JButton button = DropDownButton.this;
			Rectangle buttonBounds = button.getBounds();
			// Coordinates are relative to the button, so y equal to its height opens the menu
			// right under it.
			dropDownMenu.show(button, 0, buttonBounds.height);
		}
	}

	/**
	 * Get the dropdown menu attached to button.
	 */
	public JPopupMenu getDropDownMenu() {
		return dropDownMenu;
	}
}
