package net.talvomex.cpe.model;

import net.talvomex.cpe.schema.ComplexTypeAttribute;

/**
 * TypeInstance whose copyable and censored behaviour is controlled by public
 * flags.
 */
class DoNotCopyTypeInstance
		extends TypeInstance
{
	public DoNotCopyTypeInstance(PolicyElement parent, ComplexTypeAttribute attribute, String id)
	{
		super(parent, attribute, id);
	}

	public boolean isCopyable()
	{
		return this.isCopyable;
	}

	protected boolean shouldCensorXml()
	{
		return this.isCensored;
	}

	/**
	 * Both flags start false, so a new instance is neither copyable nor censored until they are
	 * set.
	 */
	public boolean isCopyable;
	public boolean isCensored;
}
