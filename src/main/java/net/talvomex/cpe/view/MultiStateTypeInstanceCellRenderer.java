package net.talvomex.cpe.view;

import javax.swing.Box;
import javax.swing.Icon;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.gui.CompoundIcon;

/**
 * This TypeInstanceCellRenderer displays a MultiStateCheckBox
 * if selected and displays an Icon for both Mixed and Error States.
 */
public class MultiStateTypeInstanceCellRenderer extends TypeInstanceCellRenderer {

	/**
	 * Builds this JComponent by adding to the 1st and 3rd position of 
	 * <code>Box</code>
	 */
	protected void buildBox() {
		//add Glue to all sides to allow for atleast a minimum size
		outerPanel.add(Box.createHorizontalGlue());
		// The superclass content sits between the two glue boxes, which keeps it centred
		// horizontally.
		super.buildBox();
		outerPanel.add(Box.createHorizontalGlue());
	}
	
	/**
	 * This method is not needed/used since setting the Icon is much simpler. Just getting the
	 * Icons from the MultiStateCheckBox.
	 * @param newValue
	 */
	protected void setRenderingValue(TypeInstance newValue) {}
	

	/* (non-Javadoc)
	 * @see net.talvomex.cpe.view.TypeInstanceCellRenderer#getDisplayIcon(javax.swing.Icon, javax.swing.Icon, boolean)
	 */
	protected Icon getDisplayIcon(Icon icon, Icon disabledIcon, boolean showSpacer) {
		Icon displayIcon = super.getDisplayIcon(icon, disabledIcon, showSpacer);
		CompoundIcon addIcon = null;
		// A plain icon is padded with a spacer on both sides, while a CompoundIcon gets only a
		// trailing spacer.
		if (!(displayIcon instanceof CompoundIcon)) {
			addIcon = CompoundIcon.getIcon(new Icon[] { IconManager.spacerIcon, displayIcon, IconManager.spacerIcon });
		} else {
			addIcon = CompoundIcon.getIcon(new Icon[] { displayIcon, IconManager.spacerIcon });			
		}
		return addIcon;
	}
}
