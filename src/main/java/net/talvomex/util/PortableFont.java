package net.talvomex.util;

import java.awt.Font;

/**
 * Set of convience members for getting a Portable Font to display text in the GUI.  The convience methods allow the user to get the derived font and its properties in one statement.
 */
public class PortableFont
{

  /**
   * Not final, and read on every getFont call, so a change here affects every font created
   * afterwards.
   */
  protected static String portableFontName = "SansSerif";

  /**
   * Returns the portable font at the given point size
   */
  public static Font resetSize(int pointSize)
  { return resetSize(pointSize, Font.PLAIN); }

  /**
   * Returns the portable font at the given point size and style
   */
  public static Font resetSize(int pointSize, int style)
  {
    // The int size widens to float, which selects deriveFont(int style, float size).
    return getFont().deriveFont(style, pointSize);
  }
  /**
   * increment the portable font by a point size; then return it 
   */
  public static Font incrementSizeBy(int pointSize)
  { return incrementSizeBy(pointSize, Font.PLAIN); }

  /**
   * Increments the portable font by a point size; then returns it 
   */
  public static Font incrementSizeBy(int pointSize, int style)
  { Font font = getFont();
    // Uses the integer size. Example: a 12 point base and 2 give 14.
    font = getFont().deriveFont(style, font.getSize() + pointSize);

    return font;
  }
  /**
   * decrement the portable font by a point size; then return it 
   */
  public static Font decrementSizeBy(int pointSize)
  { return decrementSizeBy(pointSize, Font.PLAIN); }

  /**
   * Decrements the portable font by a point size; then returns it 
   */
  public static Font decrementSizeBy(int pointSize, int style)
  { Font font = getFont();
    font = font.deriveFont(style, font.getSize() - pointSize);

    return font;
  }
  /**
   * Multiply the portable font by a float point; then return it 
   */
  public static Font multiplySizeBy(float multiplyBy)
  { return multiplySizeBy(multiplyBy, Font.PLAIN); }

  /**
   * Multiplies the portable font by a float; then returns it 
   */
  public static Font multiplySizeBy(float multiplyBy, int style)
  { Font font = getFont();
    // getSize2D keeps fractional sizes. Example: 12 * 1.5 = 18.0.
    font = font.deriveFont(style, font.getSize2D() * multiplyBy);

    return font;
  }
  /**
   * Divides the portable font by a float; then returns it 
   */
  public static Font divideSizeBy(float divideBy)
  { return divideSizeBy(divideBy, Font.PLAIN); }

  /**
   * Divides the portable font by a float; then returns it 
   */
  public static Font divideSizeBy(float divideBy, int style)
  { Font font = getFont();
    // Example: a 12 point base divided by 2 gives 6.0.
    font = font.deriveFont(style, font.getSize2D() / divideBy);

    return font;
  }

  /**
   * Returns the portable font 
   */
  public static Font getFont()
  {
    java.awt.Font portableBlankFont = null;
      portableBlankFont = new java.awt.Font(null);

    // briefly lookup the portable style and size
    // create the portable font
    int portableStyle = portableBlankFont.getStyle();
    int portableSize = portableBlankFont.getSize();
    return new java.awt.Font(portableFontName, portableStyle, portableSize);
  }

  //-----------------------------------------
  // convenience outward-facing view delegates
  //-----------------------------------------
  public static String getName() { return getFont().getName(); }
  public static int getStyle() { return getFont().getStyle(); }
  public static int getSize() { return getFont().getSize(); }
  public static boolean isPlain() { return getFont().isPlain(); }
  public static boolean isBold() { return getFont().isBold(); }
  public static boolean isItalic() { return getFont().isItalic(); }

  /**
   * One instance serves both tests, so they see the same font.
   */
  public static boolean isBoldAndItalic()
  { java.awt.Font font = getFont(); return font.isBold() && font.isItalic(); }
}
