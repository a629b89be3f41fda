/*
 * Filters the interfaces offered by a list chooser against the InternalInterface children of the
 * policy's internal routing configuration.
 */
package net.talvomex.cpe.plugins;

import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomException;
import net.talvomex.cpe.api.dom.PolicyDomPolicy;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;

public class NICChooserTypeInstance extends ListAttributeChooserTypeInstance {

	public NICChooserTypeInstance(PolicyElement aParent,
			ComplexTypeAttribute anAttribute, String containingComplexTypeName) {
		
		super(aParent, anAttribute, containingComplexTypeName);
		
	}

	/**
	 * A true result from isNICAvailable means the interface is offered.
	 */
	public boolean shouldInclude(PolicyDomAttribute attr) {

		return isNICAvailable(attr);
	}

	/**
	 * If there are no InternalInterface children, every value is offered. Otherwise "eth1" is
	 * always refused, and a value is refused when an internal interface already names it, unless
	 * it equals this instance's getValue(). Example: with children eth2 and eth3 and a current
	 * value of eth2, eth3 is refused while eth2 and eth4 are offered.
	 */
	private boolean isNICAvailable(PolicyDomAttribute attr) {

		attr.getParent();
		boolean retVal = true;
		
		PolicyDomPolicy policy = getPolicyDomPolicy();
		
		PolicyDomElement intEle;
		try {
			intEle = policy
					.getPolicyDomElement(".policy.RoutingModeConfig.InternalConfig");
		} catch (PolicyDomException e) {
			// A missing config path is reported as a schema error rather than as a DOM error.
			throw new InvalidSchemaException(e, e.getMessage(),
					"BadSchema for NICChooser plugin");
		}
		
		// an interface is offered unless it is reserved or already used
		// internally by another element
		List intInterfaces = intEle.getChildren("InternalInterface");
		for (int i = 0; i < intInterfaces.size(); i++)
		{
			PolicyDomElement intInterface = (PolicyDomElement) intInterfaces.get(i);
			if (intInterface.getName().equals("InternalInterface"))
			{
				PolicyDomAttribute intNameAttr = intInterface.getAttribute("InterfaceName");
				if (attr.getValue().equals("eth1"))
				{
					return false;
				}
				else if (intNameAttr.getValue().equals(attr.getValue())
						&& (!(getValue().equals(attr.getValue()))))
				{
					
					return false;
				}
			}
		}
		
		return true;

	}

}
