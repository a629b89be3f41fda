package net.talvomex.cpe.view;

import java.util.LinkedList;

import javax.swing.Icon;

/**
 * A factory for {@link AlignedLabel} labels.
 */
public class AlignedLabelFactory {

	/**
	 * The Stack of alignment groups.
	 */
	private static LinkedList groupStack = new LinkedList();
	
	static {
		// The static stack starts with one base group, so createAlignedLabel works before any
		// push.
		initializeGroupList();
	}
	
	/**
	 * This class is unable to be instantiated.
	 */
	private AlignedLabelFactory() {
	}

	/**
	 * Return a new aligned label.  The label will report
	 * the preferred width of the widest label in this
	 * label's group.
	 * @param text the text for the label.
	 * @param icon the icon for the label.
	 * @return a aligned label.
	 */
	public static AlignedLabel createAlignedLabel(String text, Icon icon) {
		// Labels always go into the innermost group. If pops have emptied the stack, getLast
		// throws NoSuchElementException.
		AlignedLabelGroup current = (AlignedLabelGroup)groupStack.getLast();
		AlignedLabel label = new AlignedLabel(text, icon, current);
		current.add(label);
		return label;
	}	

	/**
	 * Return a new aligned label.  The label will report
	 * the preferred width of the widest label in this
	 * label's group.
	 * @param text the text for the label.
	 * @return a aligned label.
	 */
	public static AlignedLabel createAlignedLabel(String text) {
		return createAlignedLabel(text, null);
	}	

	/**
	 * Pop the current alignment group off the stack.  Labels
	 * following this call in subsequent calls to 
	 * <code>createAlignedLabel</code> will align with the previous
	 * group on the stack.
	 */
	public static void popLabelGroup() {
		// Popping the base group leaves the stack empty until a push or initializeGroupList.
		// Labels already created keep their group.
		groupStack.removeLast();
	}
	
	/**
	 * Push a new aligned group onto the stack.  Subsequent calls
	 * to <code>createAlignedLabel</code> will return AlignedLabels
	 * of the new group.
	 */
	public static void pushLabelGroup() {
		pushNewGroup();
	}

	/**
	 * Initialize the labels group stack's state.
	 */
	public static void initializeGroupList() {
		// Discards every group, including any left pushed, and starts again with a single base
		// group.
		groupStack.clear();
		pushNewGroup();
	}
	
	/**
	 * Push a new group.
	 */
	private static void pushNewGroup() {
		groupStack.addLast(new AlignedLabelGroup());
	}
}
