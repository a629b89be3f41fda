package net.talvomex.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;

/**
 * Shows a component's tool tip instantly when the mouse enters it.
 */
public class InstantToolTipManager {
	JComponent component;
	
	private Popup popup = null;
	private JPanel panel = new JPanel();
	private JLabel label = new JLabel();

	/**
	 * Use addToComponent; the new manager stays reachable only through the mouse listener it
	 * registers.
	 */
	protected InstantToolTipManager(JComponent _component) {
		this.component = _component;
		
		createToolTipComponent();
		addListenersToComponent();
	}
	
	public static void addToComponent(JComponent _component) {
		new InstantToolTipManager(_component);
	}
	
	private void addListenersToComponent() {
		component.addMouseListener(new MouseAdapter () {
			public void mouseExited(MouseEvent e) {
				hideToolTip();
			}
			public void mouseEntered(MouseEvent e) {
				showToolTip(e.getComponent(), e.getPoint());
			}
		});
	}
	
	private void createToolTipComponent() {
		// The look and feel must supply a ColorUIResource here, or the cast fails.
		ColorUIResource backgroundColor = (ColorUIResource)UIManager.getLookAndFeelDefaults().get("ToolTip.background");		
		Border border = UIManager.getLookAndFeelDefaults().getBorder("ToolTip.border");

		panel.setBorder(border);
		panel.setOpaque(true);
		panel.setBackground(backgroundColor);
		panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
		panel.add(Box.createHorizontalStrut(1));		
		panel.add(label);
		panel.add(Box.createHorizontalStrut(1));

		label.setFont((Font) UIManager.get("ToolTip.font"));
		// The text is read once; later tooltip changes on the component are not picked up.
		label.setText(component.getToolTipText());

		// The text is shown by our own popup, so the standard tool tip is disabled.
		component.setToolTipText(null);
	}
	
	public void showToolTip(Component invoker, Point point) {
		// Hiding first keeps at most one popup open.
		hideToolTip();
		Point p = getToolTipLocation(point, panel); 

		if (p != null) {
			popup = PopupFactory.getSharedInstance().getPopup(invoker, panel,
					p.x, p.y); 
			// Shared popups may be reused after hide, so hideToolTip drops the reference.
			popup.show();
		}
	}

	public void hideToolTip() {
		if (popup != null) {
			popup.hide();
			popup = null;
		}
	}

	public Point getToolTipLocation(Point point, Component tipComponent) {
		// We place the tooltip below the component.

		/*
		 * First we get the component size so we can see if this is going to
		 * fall off the screen or not.
		 */
		Dimension compSize = tipComponent.getPreferredSize();

		/*
		 * We need the screen size to know if we are going offscreen.
		 */
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		/*
		 * Place the tooltip just below the current component, slightly
		 * offset to the right.
		 */
		Point componentPoint = component.getLocationOnScreen();
		
		int sizeHeight = 10;
		int x = componentPoint.x + 10;
		// Example: component at (100, 200) with height 20 puts the tip at (110, 230).
		int y = componentPoint.y + component.getHeight() + sizeHeight;

		/*
		 * If the tooltip doesn't fit we move it left.
		 */
		if (x + compSize.width > screenSize.width){
			// Aligns the tip's right edge with the screen, e.g. screen 1280 wide, tip 200, x 1150
			// becomes 1080. Only horizontal overflow is corrected.
			x = x - (x + compSize.width - screenSize.width);
		}

		return new Point(x, y);
	}
}
