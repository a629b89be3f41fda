package net.talvomex.cml.cam;

import net.talvomex.cpe.model.MultiStateTypeInstance;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

/**
 * Used to track whether default condition settings should be used.
 */
public class GlobalUseDefaultsFlagTypeInstance extends MultiStateTypeInstance
{

	// For quick and easy access to useDefaults setting
	private static boolean useDefaults = true;

	public GlobalUseDefaultsFlagTypeInstance(PolicyElement aParent, ComplexTypeAttribute cta, 
	        String complexTypeName, String instancePrefix)
	{
		super(aParent, cta, complexTypeName, instancePrefix);
	}

	@Override
	protected void fireItemChanged()
	{
		super.fireItemChanged();
		// The value is kept in a static field, so the most recently changed instance decides it
		// for everyone. Only "true", in any case, gives true; it stays true until the first
		// change.
		GlobalUseDefaultsFlagTypeInstance.useDefaults = Boolean.parseBoolean(getValue().toString());
	}
	
	/**
	 * Returns the last known state of the Global Use Defaults flag
	 */
	public static boolean shouldUseDefaults(){
		return useDefaults;
	}
	
}
