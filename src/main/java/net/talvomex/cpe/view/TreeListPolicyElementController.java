package net.talvomex.cpe.view;

import net.talvomex.cpe.model.AbstractCompositePolicyElement;
import net.talvomex.cpe.model.PolicyElement;

/**
 * TreeListPolicyElementController is a PolicyElementController that always has visible components
 * and shows its child controllers.
 */
public class TreeListPolicyElementController extends PolicyElementController
{

	/**
	 * Construct a TreeListPolicyElementController
	 *
	 * @param pe policy element
	 * @param linkManager link manager
	 * @param dependencyManager dependency manager
	 */
	public TreeListPolicyElementController(final PolicyElement pe,
			                               LinkManager linkManager,
			                               DependencyManager dependencyManager)
	{
		super(pe, linkManager, dependencyManager);
	}

	/* @see net.talvomex.cpe.view.PolicyElementController#hasVisibleComponents() */
	public boolean hasVisibleComponents()
	{
		// Always true, whatever the model contains.
		return true;
	}

	/* @see net.talvomex.cpe.view.PolicyElementController#showChildControllers() */
	public boolean showChildControllers()
	{
		return true;
	}

	/* @see net.talvomex.cpe.view.PolicyElementController#toString() */
	public String toString()
	{
		// Composite elements show their display attribute value. Non-composite models, or a null
		// value, fall back to the superclass text.
		if (model instanceof AbstractCompositePolicyElement)
		{
			AbstractCompositePolicyElement cpe = (AbstractCompositePolicyElement)model;
			Object returnString = cpe.getDisplayAttributeValue();
			if (returnString != null)
			{
				return returnString.toString();
			}
		}

		return super.toString();
	}

}
