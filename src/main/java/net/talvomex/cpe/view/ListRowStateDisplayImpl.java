/*
 * Supplies list-row wording for StateDisplayImpl: the error tooltip text, and one marker icon
 * showing a mixed, added or removed state with a localized tooltip.
 */
package net.talvomex.cpe.view;

import java.util.Map;

import javax.swing.Icon;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.gui.ToolTipIcon;

public class ListRowStateDisplayImpl extends StateDisplayImpl {

	protected ListRowStateDisplayImpl(Map states, PolicyElement element) {
		super(states, element);
	}
	
	public String getErrorToolTip() {
		return I18n.getEx("UI.ListPolicyElement.Error.Tootip");
	}

	/**
	 * Checks run in order, so a row that is both mixed and added shows only the mixed icon; with
	 * none of the three states, showSpacer chooses between the blank spacer icon and null.
	 */
	public Icon getMixedIcon(boolean showSpacer) {
		if (isMixed()){
			return new ToolTipIcon(I18n.getEx("UI.ListPolicyElement.Mixed.Tootip") , IconManager.mixedIcon);
		}
		else if (isAdded()) {
			return new ToolTipIcon(I18n.getEx("UI.ListPolicyElement.Added.Tooltip", policyElement.toString()), IconManager.listNewIcon);
		}
		else if(isRemoved()) {
			return new ToolTipIcon(I18n.getEx("UI.ListPolicyElement.Removed.Tooltip", policyElement.toString()), IconManager.listRemoveIcon);
		}
		else {
			return showSpacer ? IconManager.spacerIcon : null;
		}
	}
	
}
