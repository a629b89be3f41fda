package net.talvomex.cpe.model;

import org.jdom.Namespace;

/**
 * CopyXmlSerializationVisitor produces a string for use with Cut and Paste. A
 * string produced by CopyXmlSerializationVisitor will be censored and only
 * include required or copyable attributes.
 */
public class CopyXmlSerializationVisitor
		extends CensoredXmlSerializationVisitor
{
	public CopyXmlSerializationVisitor(Policy policy)
	{
		super(policy);
	}

	public CopyXmlSerializationVisitor(Namespace defaultNs)
	{
		super(defaultNs);
	}

	/**
	 * Only serialize the attribute if it is not optional or if it is copyable.
	 * This ensures that only required attributes are included when using
	 * cut/paste.
	 */
	protected boolean shouldBeSerialized(TypeInstance instance)
	{
		// Required attributes always pass this filter and optional ones only when copyable. The
		// censoring superclass still decides last.
		return (!instance.attribute.isOptional() || instance.isCopyable()) && super.shouldBeSerialized(instance);
	}

	protected boolean shouldSerializeDefaultValue(TypeInstance instance)
	{
		// Required attributes that are not copyable also keep their default value in the copied
		// text.
		return super.shouldSerializeDefaultValue(instance) || !instance.isOptional() && !instance.isCopyable();
	}
}
