/*
 * Supplies the value, icon and wrap flag a cell renderer displays.
 */
package net.talvomex.cpe.view;

import javax.swing.Icon;

public interface RenderingValue
{
	Object renderValue();
	
	Icon renderIcon();
	
	boolean canBeWrapped();
}
