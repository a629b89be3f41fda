/*
 * Receives a policy element's state map whenever registered handlers are notified.
 */
package net.talvomex.cpe.view;

import java.util.Map;

import net.talvomex.cpe.model.PolicyElement;

public interface StateHandler
{
	void setStates(Map stateData, PolicyElement policyElement);
}
