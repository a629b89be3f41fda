package net.talvomex.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.SwingConstants;


/**
 * CompoundIcon represents a set of Icons as one Icon object.
 *
 */
public class CompoundIcon
	implements Icon	
{
	/**
	 * Icons are laid out side by side unless setOrientation
	 * says otherwise.
	 */
	protected int orientation = SwingConstants.HORIZONTAL;
	protected int iconGap = 4;
	protected List icons =
		new ArrayList();
	private int iconHeight;
	private int iconWidth;
	/**
	 * Shared by all instances and never cleared, so every distinct icon array passed to getIcon
	 * stays reachable.
	 */
	private static Map iconCache =
		new HashMap(100);
	
	/**
	 * Factory method to return a CompoundIcon for the given array
	 * of icons.
	 * 
	 * Instances returned by the factory method are cached, so
	 * callers with equal icon arrays share the same instance.
	 * 
	 * @param icons the array of Icons for the CompoundIcon
	 * @return a CompoundIcon instance.
	 */
	
	public static CompoundIcon getIcon(Icon[] icons)
	{
		// Keyed by a copy of the array's contents, compared element by element.
		List key =
			new ArrayList(Arrays.asList(icons));
		CompoundIcon icon =
			(CompoundIcon)iconCache.get(key);
		if (icon == null)
		{
			icon = new CompoundIcon(icons);
			iconCache.put(key, icon);
		}
		return icon;
	}
	
  /**
   * Constructs a horizontal CompoundIcon from the specified array of icons.
   * @param icons the icons for the CompoundIcon
   */
  private CompoundIcon(Icon[] icons)
  {
    for (int i = 0; i < icons.length; i++)
      addIcon(icons[i]);
  }

  /**
   * Returns the contained icon at the given point, or null if
   * the point hits no icon.
   * @param p the mouse point
   * @return Icon
   */
  public Icon getIcon(Point p)
  {
    if (p.getX() < 0 || p.getY() < 0)
      return null;
    double xory = orientation == SwingConstants.HORIZONTAL ? p.getX() : p.getY();
    double currentDimension = 0;
    for (int i = 0; i < icons.size(); i++)
    {
      Icon icon = (Icon)icons.get(i);
      currentDimension += orientation == SwingConstants.HORIZONTAL ? icon.getIconWidth() : icon.getIconHeight();
      // The gap after an icon counts toward the next icon. With widths 16 and 16 and gap 4, x up
      // to 16 hits the first, above 16 up to 36 the second, and beyond 36 nothing.
      if (xory <= currentDimension)
        return icon;
      currentDimension += iconGap;
    }
    return null;
  }
  
  public Icon getIcon(int index)
  {
    // Indices past the end return null.
    if (index >= icons.size())
      return null;
    return (Icon)icons.get(index);
  }

  /**
   * Adds a new Icon to the CompoundIcon. If the specified Icon is a
   * CompoundIcon which has the same orientation as the enclosing CompoundIcon,
   * its contained Icons will be added, otherwise the Icon itself will be added.
   * @param icon Icon
   */
  protected void addIcon(Icon icon)
  {
    if (icon != null)
    {
      // A nested CompoundIcon with the same orientation is flattened into this one; one with
      // another orientation is kept whole.
      if (icon instanceof CompoundIcon
          && ((CompoundIcon)icon).orientation == orientation)
      {
        CompoundIcon compoundIcon = (CompoundIcon)icon;
        icons.addAll(compoundIcon.icons);
      }
      else
        icons.add(icon);
    }
	// Clears the cached size so the next getIconWidth or getIconHeight recomputes it.
	iconHeight = 0;
	iconWidth = 0;
  }

  /**
   * Sets the gap between the icons.
   * @param iconGap int
   */
  public void setIconGap(int iconGap)
  {
    this.iconGap = iconGap;
    iconHeight = 0;
    iconWidth = 0;
  }

  /**
   * Sets the orientation of this CompoundIcon.
   * @param orientation int One of SwingConstants.HORIZONTAL or
   *   SwingConstants.VERTICAL.
   */
  public void setOrientation(int orientation)
  {
    if (orientation == SwingConstants.VERTICAL)
      this.orientation = orientation;
    else
      this.orientation = SwingConstants.HORIZONTAL;
    iconHeight = 0;
    iconWidth = 0;
  }

  /**
   * @inheritDoc
   */
  public void paintIcon(Component c, Graphics g, int x, int y)
  {
    int currentX = x;
    int currentY = y;
    for (Iterator it = icons.iterator(); it.hasNext();)
    {
      Icon icon = (Icon)it.next();
      currentX = adjustHorizontal(currentX, icon);
      currentY = adjustVertical(currentY, icon);
      icon.paintIcon(c, g, currentX, currentY);
      currentX += getDelta(SwingConstants.HORIZONTAL, icon);
      currentY += getDelta(SwingConstants.VERTICAL, icon);
    }
  }

  private int adjustHorizontal(int currentX, Icon icon)
  {
    if (orientation == SwingConstants.VERTICAL)
    {
      Iterator dimIter = new IconWidthIterator(icons.iterator());
      int maxIconWidth = getMaxOfIconDimension(dimIter);
      int delta = (maxIconWidth - icon.getIconWidth());
      if (delta > 0)
        currentX += delta / 2 + delta % 2;
    }
    return currentX;
  }

  private int adjustVertical(int currentY, Icon icon)
  {
    if (orientation == SwingConstants.HORIZONTAL)
    {
      Iterator dimIter = new IconHeightIterator(icons.iterator());
      int maxIconHeight = getMaxOfIconDimension(dimIter);
      int delta = (maxIconHeight - icon.getIconHeight());
      if (delta > 0)
        currentY += delta / 2 + delta % 2;
    }
    return currentY;
  }

  private int getDelta(int axisRequested, Icon icon)
  {
    // Only the main axis advances; the cross-axis position comes from centering.
    if (axisRequested != orientation)
      return 0;
    if (orientation == SwingConstants.HORIZONTAL)
      return icon.getIconWidth() + iconGap;
    return icon.getIconHeight() + iconGap;
  }

  /**
   * @inheritDoc
   */
  public int getIconWidth()
  {
	// Only a positive cached value is used, so an empty icon, of width 0, is measured again on
	// each call.
	if (iconWidth > 0)
		return iconWidth;
	Iterator dimIter = new IconWidthIterator(icons.iterator());
    if (orientation == SwingConstants.HORIZONTAL)
      iconWidth = getSumOfIconDimension(dimIter);
    else
      iconWidth = getMaxOfIconDimension(dimIter);
    return iconWidth;
  }

  /**
   * @inheritDoc
   */
  public int getIconHeight()
  {
	if (iconHeight > 0)
		return iconHeight;
	Iterator dimIter = new IconHeightIterator(icons.iterator());
    if (orientation == SwingConstants.HORIZONTAL)
      iconHeight = getMaxOfIconDimension(dimIter);
    else
      iconHeight = getSumOfIconDimension(dimIter);
    return iconHeight;
  }

  private int getMaxOfIconDimension(Iterator dimIter)
  {
    int max = 0;
    while (dimIter.hasNext())
      max = Math.max(max, ((Integer)dimIter.next()).intValue());
    return max;
  }

  private int getSumOfIconDimension(Iterator dimIter)
  {
    int sum = 0;
    while (dimIter.hasNext())
    {
      sum += ((Integer)dimIter.next()).intValue();
      // Gaps go only between icons: three 16-pixel icons with gap 4 sum to 56.
      if (dimIter.hasNext())
        sum += iconGap;
    }
    return sum;
  }

  class IconWidthIterator
      implements Iterator
  {
    private Iterator iconIterator;

    public IconWidthIterator(Iterator iconIterator)
    {
      this.iconIterator = iconIterator;
    }

    public boolean hasNext()
    {
      return iconIterator.hasNext();
    }

    public Object next()
    {
      return new Integer( ( (Icon) iconIterator.next()).getIconWidth());
    }

    /**
     * Removal is ignored.
     */
    public void remove()
    {
    }

  }

  class IconHeightIterator
      implements Iterator
  {
    private Iterator iconIterator;

    public IconHeightIterator(Iterator iconIterator)
    {
      this.iconIterator = iconIterator;
    }

    public boolean hasNext()
    {
      return iconIterator.hasNext();
    }

    public Object next()
    {
      return new Integer( ( (Icon) iconIterator.next()).getIconHeight());
    }

    public void remove()
    {
    }

  }


}
