/*
 * Turns a UI component on or off from two assessment settings in the policy: whether assessment
 * scanning is enabled and whether it waits for discovery. Each change reported through itemChanged
 * re-reads both settings from the policy and recomputes the enabled state.
 */
package net.talvomex.cml.ESPlugin;

import java.text.MessageFormat;

import net.talvomex.cpe.api.dom.PolicyDomException;
import net.talvomex.cpe.api.dom.PolicyDomListenerAdapter;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.typecomponent.TypeComponent;

public class AssessmentListener extends PolicyDomListenerAdapter{
	private TypeComponent component;
	private TypeInstance instance;
	AssessmentListener(TypeComponent aComponent, TypeInstance aInstance){
		this.component = aComponent;
		this.instance = aInstance;
	}

	public void itemChanged() {
		updateEnabledStatus();
	}
	
	public void updateEnabledStatus()
	{
		// Without an instance or a component there is nothing to read or toggle, so the call
		// returns without doing anything.
		if (instance == null || component == null)
		{
			return;
		}
		
		String assessmentFlag;
		String waitFlag;
		try {
			assessmentFlag = instance.getPolicyDomPolicy().getPolicyDomAttribute(".policy.Config.Assessment.AssessmentScanningEnabled").getValue();
			waitFlag = instance.getPolicyDomPolicy().getPolicyDomAttribute(".policy.Config.Assessment.AssessmentWaitForDiscovery").getValue();
		} 
		catch (PolicyDomException e) {
			String message = MessageFormat.format(instance.getI18nValue(".ERROR.InvalidDependency"),"Unable to find attribute in policy");
			throw new InvalidSchemaException(e,message);
		}	
		
		// The enabled state is changed only when the instance's parent is named Assessment; for
		// any other parent the component is left as it is.
		if (instance.getParent().getName().equals("Assessment"))
		{
			// Exact, case-sensitive string comparison, so a value such as "TRUE" counts as not
			// true and disables the component.
			if (assessmentFlag.equals("true") && waitFlag.equals("false"))
			{
				component.setEnabled(true);
			}
			else
			{
				component.setEnabled(false);
			}			
		}
	}
}
