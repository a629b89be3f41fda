package net.talvomex.gui;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.talvomex.gui.i18n.I18n;

/**
 * CheckBoxListCellRenderer paints a checkbox and optionally a
 * delegate ListCellRenderer. It expects a
 * CheckBoxListDataModel to retrieve selected states.
 *
 */


public class CheckBoxListCellRenderer
	extends JPanel
	implements ListCellRenderer
{
	protected JCheckBox box;
	protected ListCellRenderer delegate;
	
	
	/**
	 * Construct a CheckBoxListCellRenderer.
	 */
	
	public CheckBoxListCellRenderer()
	{
		super();
		box = new JCheckBox();
		double [][] sizes = {
				{TableLayout.PREFERRED,TableLayout.PREFERRED},
				{TableLayout.PREFERRED}
		};
		TableLayout layout = new TableLayout(sizes);
		setLayout(layout);
	}
	
	public Component getListCellRendererComponent(
				JList list,
				Object value,
				int index,
				boolean isSelected,
				boolean cellHasFocus)
	{
		// A selected row in an unfocused list keeps the normal foreground on the system control
		// background, so it reads as selected but inactive.
		if (isSelected && list.isEnabled())
			setCellColors(list.hasFocus()?list.getSelectionForeground():list.getForeground(),
			              list.hasFocus()?list.getSelectionBackground():SystemColor.control);
		else
			setCellColors(list.getForeground(),
			              list.getBackground());
		box.setEnabled(list.isEnabled());
		// Without a CheckBoxListDataModel the checkbox keeps whatever state the previous cell left
		// on it.
		if (list.getModel() instanceof CheckBoxListDataModel)
		{
			CheckBoxListDataModel model =
				(CheckBoxListDataModel)list.getModel();
			box.setSelected(model.isSelected(index));
		}
		if (delegate != null)
		{
			Component comp =
				delegate.getListCellRendererComponent(list,value,index,isSelected,
						                              cellHasFocus);
			// One panel serves every cell, so its children are rebuilt on each call; the delegate
			// may return a different component each time.
			removeAll();
			// The checkbox sits in layout column 0 and the delegate's component in column 1.
			add(box,"0 0");
			add(comp,"1 0");
		}
		else
		{
			// With no delegate, the value's text becomes the checkbox's own label.
			box.setText(
					renderValue(value));
			removeAll();
			add(box,"0 0");
		}
		return this;
	}
	
	/**
	 * Sets this wrapping renderer and the contained JCheckBox to the
	 * given foreground and background colors.
	 * 
	 * @param fg the foreground color
	 * @param bg the background color
	 */
	
	protected void setCellColors(Color fg, Color bg)
	{
		setForeground(fg);
		setBackground(bg);
		box.setForeground(fg);
		box.setBackground(bg);
	}
	
	/**
	 * Renders a single value.  Allows subclasses to perform custom rendering
	 * for the value.
	 * 
	 * @param value the value
	 * 
	 * @return a String representation of the value
	 */
	
	protected String renderValue(Object value)
	{
		// A null value, or one whose toString returns null, shows the localized NullValue text.
		if (value == null || value.toString() == null)
			return I18n.getInstance().getString("NullValue");
		return value.toString();
	}
	
	/**
	 * Returns true if the given point contains a
	 * checkbox, false otherwise.
	 * 
	 * @param point  the Point from a mouse click
	 * @param cellBounds the cell's bounds
	 * @return true if point is in the JCheckBox this class has
	 *         rendered to.
	 */
	
	public boolean isMouseClickInCheckBox(Point point, Rectangle cellBounds)
	{
	    
		// Repeats the checkbox's own label layout inside the given cell bounds to find where the
		// icon was drawn, so the hit test matches the painting. It uses the text and insets the
		// box holds from its last rendering.
		FontMetrics fm =
	    	box.getFontMetrics(box.getFont());
	    Rectangle viewRect =
	    	new Rectangle();
	    Rectangle iconRect =
	    	new Rectangle();
	    Rectangle textRect =
	    	new Rectangle();
	    Icon icon =
	    	(box.getIcon() == null) ?
	    		getDefaultIcon() : box.getIcon();
	    Insets i =
	    	box.getInsets();
	    viewRect.x = i.left;
	    viewRect.y = i.top;
	    viewRect.width = cellBounds.width - (i.right + viewRect.x);
	    viewRect.height = cellBounds.height - (i.bottom + viewRect.y);
		// Without text there is no gap between icon and text.
		SwingUtilities.layoutCompoundLabel(
					box, fm,
					box.getText(),
					icon,
					box.getVerticalAlignment(),
					box.getHorizontalAlignment(),
					box.getVerticalTextPosition(),
					box.getHorizontalTextPosition(),
					viewRect,iconRect,textRect,
					(box.getText() == null) ? 0 : box.getIconTextGap());
    	// layoutCompoundLabel works in the box's own coordinates. Shifting by the cell origin puts
    	// the icon rectangle in list coordinates, the same space as the mouse point.
    	iconRect.translate(cellBounds.x, cellBounds.y);
		return iconRect.contains(point);
	}
	
	/**
	 * This method looks up the JCheckBox default icon from the
	 * UIManager.
	 * 
	 * @return the default JCheckBox icon.
	 */
	
	private Icon getDefaultIcon()
	{
	    return  UIManager.getIcon("CheckBox.icon");
	}
	
	/**
	 * Sets a delegate cell renderer whose rendered component will 
	 * be paired with a JCheckBox.
	 * 
	 * @param renderer the ListCellRenderer
	 */
	
	public void setDelegate(ListCellRenderer renderer)
	{
		delegate = renderer;
	}
	
	/**
	 * Retrieve the ListCellRenderer object set via
	 * setDelegate, or null if no ListCellRenderer has
	 * been set.
	 * 
	 * @return  the ListCellRenderer which is wrapped.
	 */
	
	public ListCellRenderer getDelegate()
	{
		return delegate;
	}
	
	/**
	 * This method allows this renderer to broadcast
	 * selected states to the contained JCheckBox.
	 * 
	 * @param isSelected if the JCheckBox is selected.
	 */
	
	public void setSelected(boolean isSelected)
	{
		box.setSelected(isSelected);
	}
	
	/**
	 * This method allows the text for the JCheckBox to
	 * be set.
	 * 
	 * @param text the String text for the JCheckBox
	 */
	
	public void setText(String text)
	{
		box.setText(text);
	}
	
}
