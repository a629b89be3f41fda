/*
 * Holds a password value in the model but always renders it as four asterisks. Whether its XML is
 * censored is a flag fixed at construction, which MPasswordSimpleType takes from its encryption
 * strategy.
 */
package net.talvomex.cpe.plugins.crypto;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

public class MPasswordTypeInstance extends TypeInstance
{
	private static final String echoChars = "****";
	private boolean shouldCensor;

	public MPasswordTypeInstance(PolicyElement aParent, ComplexTypeAttribute anAttribute, String containingComplexTypeName, boolean shouldCensor)
	{
		super(aParent, anAttribute, containingComplexTypeName);
		this.shouldCensor=shouldCensor;
	}

	/**
	 * Always renders echoChars instead of the stored value.
	 * @see net.talvomex.cpe.model.TypeInstance#renderValue()
	 */
	public Object renderValue()
	{
		return echoChars;
	}

	protected boolean shouldCensorXml()
	{
		return shouldCensor;
	}
}
