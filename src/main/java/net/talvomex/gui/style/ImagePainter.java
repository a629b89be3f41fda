/*
 * Draws one image inside a component at a chosen horizontal and vertical position. The position is
 * worked out from the component's current size on every paint.
 */
package net.talvomex.gui.style;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

public class ImagePainter implements WatermarkPainter {

    public static final int LEFT = 0;
    
    public static final int RIGHT = 1;
    
    /**
     * LEFT and RIGHT apply to the horizontal axis, TOP and BOTTOM to the vertical one. CENTER, or
     * any code the switch does not list, centres the image.
     */
    public static final int CENTER = 3;
    
    public static final int TOP = 4;
    
    public static final int BOTTOM = 5;
    
    
    Image image;
    
    int horizontalPosition = CENTER;
    int veriticalPosition = CENTER;

    public ImagePainter(Image image) {
        this(image,CENTER,CENTER);
    }
    
    /***
     * 
     * @param image - the image 
     * @param horizontal 
     * @param vertical
     */
    public ImagePainter(Image image, final int horizontal, final int vertical) {
        this.image = image;
        horizontalPosition = horizontal;
        veriticalPosition = vertical;
    }

    @Override
    public void paint(Graphics g, final JComponent component) {

        int x = getHorizontal(component);
        int y = getVertical(component);

        g.drawImage(image, x, y, component);

        
    }

    private int getVertical(JComponent component) {
        
        int height = component.getHeight();
        switch (veriticalPosition) {
            case TOP:
                return 0;
            case BOTTOM:
                return height - image.getHeight(component);

            default:
                // For a component 200 high and an image 50 high, y = 100 - 25 = 75.
                return height/2 - image.getHeight(component)/2;
        }
        
    }

    private int getHorizontal(JComponent component) {

        int width = component.getWidth();
        switch (horizontalPosition) {
            
            case LEFT:
                return 0;
            case RIGHT:
                // Lines up the image's right edge with the component's right edge. A component
                // narrower than the image gives a negative x, so the image's left part falls
                // outside.
                return width - image.getWidth(component);
                
            default:
                    return width/2 - image.getWidth(component)/2;
        }
    }

}
