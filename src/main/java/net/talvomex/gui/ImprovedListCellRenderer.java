/*
 * Renders each list entry as an opaque label coloured only by selection, using look-and-feel text
 * colours read once at construction. The focus flag is ignored, so no entry ever looks focused.
 */
package net.talvomex.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * List cell renderer that doesn't make an entry look focused.
 */
public class ImprovedListCellRenderer extends JLabel implements ListCellRenderer {
private UIDefaults defaults = UIManager.getLookAndFeelDefaults();
	private final String TEXT_HIGHLIGHT = "textHighlight";
	private final String TEXT_TEXT = "textText";
	private final String TEXT_HIGHLIGHT_TEXT = "textHighlightText";
	private final String WINDOW = "window";

	private final Color textHighlight;
	private final Color window;
	private final Color textText;
	private final Color textHighlightText;
	
	public ImprovedListCellRenderer() {
		super();
		setOpaque(true);
		
		// Copying through getRGB turns each UIDefaults colour into a plain opaque Color.
		textHighlight = new Color(defaults.getColor(TEXT_HIGHLIGHT).getRGB());
		window = new Color(defaults.getColor(WINDOW).getRGB());
		textText = new Color(defaults.getColor(TEXT_TEXT).getRGB());
		textHighlightText = new Color(defaults.getColor(TEXT_HIGHLIGHT_TEXT).getRGB());
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
	 */
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		// value must not be null, since its toString is shown as is.
		setText(value.toString());
		setupRendering(isSelected);
		return this;
	}
	
	protected void setupRendering(boolean isSelected) {
		setBackground(isSelected ? textHighlight : window); 
      	setForeground(isSelected ? textHighlightText : textText);
      	// A new empty border is built on every call; it indents the text 5 pixels and replaces any
      	// focus border.
      	setBorder(BorderFactory.createEmptyBorder(1,5,0,0));
	}
}
