/*
 * Finds the rules of a policy that reference a named network object of a given type.
 */
package net.talvomex.cpe.plugins.dragndrop;

import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomPolicy;

public interface FindableNetworkObjectUsage {

	List findUsages(PolicyDomPolicy policyDom,
					String selectedName,
					String selectedType);

	String getRuleDescription();
}
