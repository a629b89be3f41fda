/*
 * Paints an icon centred over a tile, sizing itself to the larger of the two in each dimension.
 * The size differences are computed once, by the constructor and setIcon.
 */
package net.talvomex.gui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A simple icon which paints the given icon on top of the given tile 
 * 
 * Now, updates can be made to the rolled over icon.
 */
public class RolloverIcon implements Icon {

	protected Icon icon;
	protected Icon backgroundTile;
	private int xDiff;
	private int yDiff;
	
	public RolloverIcon(Icon icon, Icon tile) {
		this.icon = icon;
		this.backgroundTile = tile;
		// Example: a 16-wide icon on a 24-wide tile gives xDiff -8.
		this.xDiff = (backgroundTile != null) ? icon.getIconWidth() - backgroundTile.getIconWidth() : 0;
		this.yDiff = (backgroundTile != null) ? icon.getIconHeight() - backgroundTile.getIconHeight() : 0;
	}

	public int getIconHeight() {
		return (backgroundTile != null) ? Math.max(backgroundTile.getIconHeight(), icon.getIconHeight()) : icon
				.getIconHeight();
	}

	public int getIconWidth() {
		return (backgroundTile != null) ? Math.max(backgroundTile.getIconWidth(), icon.getIconWidth()) : icon
				.getIconWidth();
	}

	public Icon getIcon() {
		return this.icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
		this.xDiff = (backgroundTile != null) ? icon.getIconWidth() - backgroundTile.getIconWidth() : 0;
		this.yDiff = (backgroundTile != null) ? icon.getIconHeight() - backgroundTile.getIconHeight() : 0;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (backgroundTile != null) {
			// With xDiff -8 the tile is drawn at x and the icon at x+4. With xDiff 8 (a 24-wide
			// icon on a 16-wide tile) the tile is drawn at x+4 and the icon at x.
			backgroundTile.paintIcon(c, g, x + Math.max(this.xDiff, 0)/2, y + Math.max(this.yDiff, 0)/2);
			// center the icon properly
			this.icon.paintIcon(c, g, x - Math.min(this.xDiff, 0)/2, y - Math.min(this.yDiff, 0)/2);
		} else {
			this.icon.paintIcon(c, g, x, y);
		}
	}
}
