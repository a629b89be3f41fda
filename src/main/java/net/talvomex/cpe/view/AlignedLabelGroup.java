package net.talvomex.cpe.view;

/**
 * The Aligned Label group calculates a group preferred width for it's constituents.
 * An instance determines a group's preferred width by examining all the
 * labels added to it, returning the width of the widest.
 */
public class AlignedLabelGroup {

	/**
	 * The widest preferred width of the labels added to the group.
	 */
	private int maxWidth;

	/**
	 * Add a label to a group, adjusting the group
	 * maximum width to accomodate the label if necessary.
	 */
	public void add(AlignedLabel label) {
		// The width is measured once, when the label is added; text changed later does not update
		// the maximum. Example: widths 40, 75, 60 give 75.
		maxWidth = Math.max(maxWidth, label.getNonGroupedPreferredSize().width);
	}

	/**
	 * @return the group preferred width.
	 */
	public int getMaxWidth() {
		// 0 when no label has been added.
		return maxWidth;
	}
}
