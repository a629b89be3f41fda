/*
 * Builds a single GridBagConstraints object that is reused and changed for each component of a
 * panel, taken in order from top to bottom. Each adjustConstraints call sets the insets from the
 * component's indentation and the fill from its fill kind. It then sets grid width and position
 * from whether the next and the current component carry the SAMEROW layout property, and finally
 * sets vertical weight. The same object is changed on every call, so the caller must use
 * getConstraints() after each call and before the next one.
 */
package net.talvomex.cpe.view;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public class PepConstraintsAdjustor {
	/**
	 * Left inset per indentation level, in pixels; level 2 gets 34.
	 */
	private static final int DEPENDENT_INDENT = 17;
	private static final int WRAP_INDENT = 5;
	private static final Insets DEPENDENT_INSETS = new Insets(0, DEPENDENT_INDENT, WRAP_INDENT, WRAP_INDENT);
	private static final Insets WRAP_INSET = new Insets(0, 0, WRAP_INDENT, WRAP_INDENT);
	static final String SAMEROW_LAYOUT_CONSTRAINT = "SAMEROW";
	private GridBagConstraints constraints;
	/**
	 * Stays true until the first adjustConstraints call finishes, which keeps the first component
	 * at gridx 0, gridy 0.
	 */
	private boolean firstComponent = true;

	public PepConstraintsAdjustor() {
		initConstraints();
	}

	/**
	 * @param nextComponent the component following c, or null if c is the last one
	 */
	public void adjustConstraints(GuiComponent c, GuiComponent nextComponent, boolean isLastComponent) {
		// Order matters: adjustWeightY reads the fill set by adjustFill, and adjustPosition reads
		// firstComponent before it is cleared below.
		adjustInsets(c);
		adjustFill(c);
		adjustGridWidth(nextComponent, isLastComponent);
		adjustPosition(c);
		adjustWeightY(isLastComponent);
		firstComponent = false;
	}

	/**
	 * @return Returns the constraints.
	 */
	public GridBagConstraints getConstraints() {
		return constraints;
	}

	private void initConstraints() {
		constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1.0;
		// Starts as REMAINDER, so a component takes the rest of its row unless adjustGridWidth
		// narrows it.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
	}
	/**
	 * @param c
	 */
	private void adjustInsets(GuiComponent c) {
		int indentation = c.getIndentation();
		if (indentation == 0)
			getConstraints().insets = WRAP_INSET;
		else if (indentation == 1)
			getConstraints().insets = DEPENDENT_INSETS;
		else {
			// Deeper levels multiply the indent; indentation 3 gives a left inset of 51.
			getConstraints().insets = new Insets(0, DEPENDENT_INDENT * indentation, WRAP_INDENT, WRAP_INDENT);
		}
	}
	/**
	 * @param component
	 */
	private void adjustFill(GuiComponent component) {
		if (component.getFill() == GuiComponent.HORIZONTAL)
			getConstraints().fill = GridBagConstraints.HORIZONTAL;
		else if (component.getFill() == GuiComponent.BOTH)
			getConstraints().fill = GridBagConstraints.BOTH;
		else
			getConstraints().fill = GridBagConstraints.NONE;
	}

	/**
	 * @param nextComponent
	 * @param isLastComponent 
	 */
	private void adjustGridWidth(GuiComponent nextComponent, boolean isLastComponent) {
		// A component ends its row unless the next one is marked SAMEROW. With A followed by B
		// marked SAMEROW, A gets gridwidth 1 and B, being last, gets REMAINDER.
		if (nextComponent == null || isLastComponent || !onPreviousRow(nextComponent))
			constraints.gridwidth = GridBagConstraints.REMAINDER;
		else
			constraints.gridwidth = 1;
	}
	

	/**
	 * @param c
	 */
	private void adjustPosition(GuiComponent c) {
		// A component not marked SAMEROW starts a new row at column 0, and the first component
		// stays on row 0 even if it is marked. For A, B (SAMEROW), C the positions are A at (0,0),
		// B at (1,0) and C at (0,1).
		if (firstComponent || !onPreviousRow(c)) {
			constraints.gridx = 0;
			if (!firstComponent)
				constraints.gridy++;
		} else
			constraints.gridx++;
	}

	/**
	 * @param isLastComponent
	 */
	private void adjustWeightY(boolean isLastComponent) {
		// Reads the fill just set by adjustFill; components that fill both ways, and the last
		// component, take the spare vertical space.
		if (constraints.fill == GridBagConstraints.BOTH || isLastComponent)
			getConstraints().weighty = 1.0;
		else
			getConstraints().weighty = 0;
	}
	/**
	 * @param c
	 * @return true if c is laid out on the same row as the previous component
	 */
	private boolean onPreviousRow(GuiComponent c) {
		return SAMEROW_LAYOUT_CONSTRAINT.equals(c.getGuiProperty("layout"));
	}
}
