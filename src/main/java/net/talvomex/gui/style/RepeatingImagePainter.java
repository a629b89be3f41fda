package net.talvomex.gui.style;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

public class RepeatingImagePainter implements WatermarkPainter {

    Image image;

    public RepeatingImagePainter(Image image) {
	this.image = image;
    }

    @Override
    public void paint(Graphics g, final JComponent component) {

	Dimension compSize = component.getSize();
	int compWidth = compSize.width;
	int compHeight = compSize.height;

	// Tiles from the top-left corner. The last column and row may run past the component edge.
	int imageWidth = image.getWidth(component);
	int imageHeight = image.getHeight(component);
	if (imageWidth <= 0 || imageHeight <= 0) {
	    return; // Not loaded yet; the component is notified as observer and repaints.
	}

	// Tile the image to fill our area.
	for (int y = 0; y < compHeight; y += imageHeight) {
	    for (int x = 0; x < compWidth; x += imageWidth) {
		g.drawImage(image, x, y, component);
	    }
	}

    }

}
