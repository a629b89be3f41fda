/*
 * Fills a component with a left-to-right colour gradient over its full bounds, after clearing it
 * to the component's own background colour.
 */
package net.talvomex.gui.style;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

public class GradientPainter implements WatermarkPainter {
    
    Color firstColor;
    Color secondColor;
    
    /***
     * 
     * @param firstColor - the leftColoup
     * @param secondColor - colul din dreapta
     */
    public GradientPainter(final Color firstColor, final Color secondColor) {
        this.firstColor = firstColor;
        this.secondColor = secondColor;
    }

    @Override
    public void paint(Graphics g, final JComponent component) {

        Graphics2D g2d = (Graphics2D) g;
        
        Dimension d = component.getSize();
        g2d.setBackground(component.getBackground()); 
        g2d.clearRect(0, 0, d.width, d.height);
        
        Shape shp = getShape(d);

        // Both points have y = 0, so the colour changes only across the width: firstColor at x =
        // 0, secondColor at the right edge.
        GradientPaint gp = new GradientPaint(0, 0, firstColor, d.width, 0, secondColor);
        g2d.setPaint(gp);
        g2d.fill(shp);

    }

    private Shape getShape(Dimension d) {
        return new Rectangle2D.Float(0,0,d.width, d.height);
        
    }

}
