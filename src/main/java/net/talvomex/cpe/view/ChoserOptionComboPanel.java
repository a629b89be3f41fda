package net.talvomex.cpe.view;

/**
 * Class used to build the JCombo box for Choser Elements and Composite Choser.
 * 
 *
 */
public class ChoserOptionComboPanel extends ChoiceOptionComboPanel {

	public ChoserOptionComboPanel(PolicyElementController peController,
            ChoiceViewComboStrategy strategy) {
		// No model is passed; the selected state comes from the strategy's stored name.
		super(peController, null, strategy);
	}

	/**
	 * Determined from the <code>TypeInstance</code> selected value
	 */
	protected boolean isSelected() {
		String selectedName = ((ChooserViewComboStrategy) strategy).getSelectedModelElementName();
		// True only for the option whose name equals the stored selection text.
		return getPolicyElement().getName().equals(selectedName);
	}
}
