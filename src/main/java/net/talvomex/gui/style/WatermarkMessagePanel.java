/*
 * Builds white message panels with a bold title, a message and an image painted in the
 * bottom-right corner behind them. Each uses a TableLayout with a 10-pixel left margin, a filling
 * text column and a 0.12 relative column on the right. Rows alternate 15-pixel spacers with
 * content rows, and a final FILL row takes the leftover height. createBasePanel holds the shared
 * title and text-pane part. The disconnect variant repeats that setup because it places a label
 * instead of a text pane.
 */
package net.talvomex.gui.style;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.bugfixes.IbmStyledDocument;
import net.talvomex.gui.i18n.I18n;

public class WatermarkMessagePanel {

    // Fonts
    private static Font messageFont = new Font(I18n.getInstance().getString(
	    "iss.font.Unicode"), Font.PLAIN, 12);

    private static Font titleFont = new Font(I18n.getInstance().getString("iss.font.Unicode"),
	    Font.BOLD, 14);

    /**
     * Height in pixels of the gap rows between title, message and link.
     */
    private static double spacer = 15d;

    /***
     * Create basic {@link WatermarkPanel} to print the title and message.
     * 
     * @param title -
     * @param message -
     * @param imageIcon -
     * @param sizes -
     * @return
     */
    private static JPanel createBasePanel(String title, String message, ImageIcon imageIcon,
	    double[][] sizes) {

	WatermarkPanel panel = new WatermarkPanel(new TableLayout(sizes), new ImagePainter(
		imageIcon.getImage(), ImagePainter.RIGHT, ImagePainter.BOTTOM));

	panel.setBackground(Color.WHITE);

	// Title
	JLabel label = new JLabel(title);
	label.setFont(titleFont);

	// Column 1, row 1, left-aligned and stretched to the full cell height.
	panel.add(label, "1 1 l f");

	// Message
	JTextPane messagePane = IbmStyledDocument.createJTextPane();
	// Made transparent so the painted image shows through the message.
	messagePane.setOpaque(false);

	messagePane.setEditable(false);
	messagePane.setFont(messageFont);
	messagePane.setText(message);

	panel.add(messagePane, "1 3 l f");

	return panel;

    }

    /**
     * Creates a JPanel with basic text message (Title and Message).
     * 
     * @param title -
     * @param message -
     * @param imageIcon -
     * @return
     */
    public static JPanel baseMessagePanel(String title, String message, ImageIcon imageIcon) {

	// The title row takes its minimum height, and the message sits in row 3 at preferred height.
	double[][] sizes = { { 10d, TableLayout.FILL, .12d },
		{ spacer, TableLayout.MINIMUM, spacer, TableLayout.PREFERRED, TableLayout.FILL } };

	return createBasePanel(title, message, imageIcon, sizes);

    }

    /**
     * Creates a JPanel with hyperlink at the bottom.
     * 
     * @param title
     * @param message
     * @param imageIcon
     * @param hyperlink
     * @return
     */
    public static JPanel hyperlinkMessagePanel(String title, String message, ImageIcon imageIcon,
	    HyperlinkLabel hyperlink) {

	double[][] sizes = { { 10d, TableLayout.FILL, .12d },
		{ spacer, TableLayout.PREFERRED, spacer, TableLayout.PREFERRED, spacer,
			TableLayout.PREFERRED, TableLayout.FILL } };

	JPanel panel = WatermarkMessagePanel.createBasePanel(title, message, imageIcon, sizes);

	// Row 5 is the preferred-height row after the third spacer.
	panel.add(hyperlink, "1 5 l f");

	return panel;

    }

    /**
     * Uses the same grid as hyperlinkMessagePanel, but places the caller's label as the message
     * without changing it.
     */
    public static JPanel hyperlinkDisconnectMessagePanel(String title, JLabel message,
	    ImageIcon imageIcon, HyperlinkLabel hyperlink) {

	double[][] sizes = { { 10d, TableLayout.FILL, .12d },
		{ spacer, TableLayout.PREFERRED, spacer, TableLayout.PREFERRED, spacer,
			TableLayout.PREFERRED, TableLayout.FILL } };

	WatermarkPanel panel = new WatermarkPanel(new TableLayout(sizes), new ImagePainter(
		imageIcon.getImage(), ImagePainter.RIGHT, ImagePainter.BOTTOM));

	panel.setBackground(Color.WHITE);

	// Title
	JLabel label = new JLabel(title);
	label.setFont(titleFont);

	panel.add(label, "1 1 l f");

	// Message
	panel.add(message, "1 3 l f");

	panel.add(hyperlink, "1 5 l f");

	return panel;

    }

}
