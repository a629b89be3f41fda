package net.talvomex.cpe.view;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A JLabel that will always report a width when asked for its
 * preferred size that's as wide as the widest
 * label in an alignment group.
 */
public class AlignedLabel extends JLabel {

	/**
	 * The group to which I belong.
	 */
	private AlignedLabelGroup group;

	/**
	 * Create an aligned label whose preferred width is the widest
	 * label width of its group.
	 */
	public AlignedLabel(String text, Icon icon, AlignedLabelGroup group) {
		super(text, icon, JLabel.LEADING);
		this.group = group;
	}

	/**
	 * Create an aligned label whose preferred width is the widest
	 * label width of its group.
	 */
	public AlignedLabel(String text, AlignedLabelGroup group) {
		// Unlike the other constructor, this one passes no icon and no horizontal alignment.
		super(text);
		this.group = group;
	}

	/**
	 * Return my preferred size except with the width set to the width
	 * of my group's maximum width.  If this label is constructed
	 * using {@link AlignedLabelFactory#createAlignedLabel}, this method
	 * guarantees all AlignedLabels of the same group have
	 * the same preferred width.
	 */
	public Dimension getPreferredSize() {
		// Only the width is replaced; the height stays this label's own. The width is read at call
		// time, so labels added to the group later widen earlier ones.
		Dimension preferred = super.getPreferredSize();
		preferred.width = group.getMaxWidth();
		return preferred;
	}

	/**
	 * @return the superclasses preferred size.
	 * This is used by the {@link AlignedLabelGroup} to determine
	 * it's maximum width. 
	 */
	public Dimension getNonGroupedPreferredSize() {
		// The group must use this method, not getPreferredSize, because getPreferredSize already
		// returns the group width.
		return super.getPreferredSize();
	}
}
