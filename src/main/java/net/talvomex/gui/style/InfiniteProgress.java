/*
 * Paints a wheel of 14 rounded ticks over a translucent white layer. The tick shapes are built on
 * the first paint, centred on the origin, and reused afterwards. Each paint moves them to the
 * component's centre and colours them dark to light from a starting offset, then advances that
 * offset by one. Repeated paints therefore carry the darkest tick around the wheel.
 */
package net.talvomex.gui.style;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

public class InfiniteProgress implements WatermarkPainter {

    Area[] ticker;

    int barsCount = 14;

    private int alphaLevel = 200;

    private int tickCounter = 0;

    private Color bgColor = new Color(255, 255, 255, alphaLevel);

    private Color[] tickColors;
    
    private int size = 1;

    public InfiniteProgress() {

	tickColors = new Color[barsCount];

	for (int i = 0; i < tickColors.length; i++) {

	    // Gives grey levels that lighten from the first tick: i = 0 gives 96, i = 1 gives 160, and
	    // i = 13 gives 224 - 9 = 215 by integer division.
	    int channel = 224 - 128 / (i + 1);

	    tickColors[i] = new Color(channel, channel, channel, alphaLevel);

	}

    }
    
    public InfiniteProgress(int size) {
        this();
        this.size = size;
    }


    @Override
    public void paint(Graphics g, final JComponent component) {

	int width = component.getWidth();
	int height = component.getHeight();

	if (ticker == null) {

	    ticker = buildTicker(width, height);

	}

	Graphics2D g2 = (Graphics2D) g;

	double maxY = 0.0;

	// paint the background
	g2.setColor(bgColor);
	g2.fillRect(0, 0, width, height);

	// draw the ticker
	AffineTransform toCenter = AffineTransform.getTranslateInstance(width/2, height/2);

	AffineTransform saveAt = g2.getTransform();


	g2.transform(toCenter);

	// The tick at tickCounter gets the darkest colour, and the following ticks get lighter,
	// wrapping past the last index.
	for (int i = tickCounter; i < tickCounter + ticker.length; i++) {

	    int index = i % ticker.length;

	    g2.setColor(tickColors[(i - tickCounter) % ticker.length]);

	    g2.fill(ticker[index]);

	    Rectangle2D bounds = ticker[index].getBounds2D();

	    if (bounds.getMaxY() > maxY) {
		maxY = bounds.getMaxY();
	    }

	}


	// Restores the saved transform so the centring does not affect later painting on this
	// Graphics.
	g2.setTransform(saveAt);

	// increase the tick counter so we can achive the
	// spinning effect
	tickCounter = (tickCounter + 1) % barsCount;

    }

    private Area[] buildTicker(int width, int height) {

	Area[] ticker = new Area[barsCount];

	Point2D.Double center = new Point2D.Double(0, 0);

	double fixedAngle = 2 * Math.PI / (barsCount);

	for (double i = 0.0; i < barsCount; i++) {

	    Area primitive = buildPrimitive();


	    AffineTransform toCenter = AffineTransform.getTranslateInstance(center.getX(), center
		    .getY());


	    // Moves the tick out along the x axis and centres it on y = 0 before the rotation sets its
	    // angle. With size 1, each tick spans radius 15 to 29.
	    AffineTransform toBorder = AffineTransform.getTranslateInstance(15 * size, -2 * size);


	    AffineTransform toCircle = AffineTransform.getRotateInstance(i * fixedAngle, center
		    .getX(), center.getY());


	    AffineTransform toWheel = new AffineTransform();
	    toWheel.concatenate(toCenter);
	    toWheel.concatenate(toBorder);

	    primitive.transform(toWheel);

	    primitive.transform(toCircle);

	    ticker[(int) i] = primitive;

	}

	return ticker;

    }

    private Area buildPrimitive() {

	// Builds a 14-by-4 capsule, scaled by size: a rectangle from x = 2 to 12 joined to a circle at
	// each end.
	Rectangle2D.Double body = new Rectangle2D.Double(2*size, 0, 10*size, 4*size);

	Ellipse2D.Double head = new Ellipse2D.Double(0, 0, 4*size, 4*size);

	Ellipse2D.Double tail = new Ellipse2D.Double(10*size, 0, 4*size, 4*size);

	Area tick = new Area(body);
	tick.add(new Area(head));
	tick.add(new Area(tail));

	return tick;
    }

}
