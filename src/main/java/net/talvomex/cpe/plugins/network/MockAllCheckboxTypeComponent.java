/*
 * Stub subclass with no data fields, so only the base class's ALL checkbox behaviour is left;
 * while ALL is clear, getValue returns null.
 */
package net.talvomex.cpe.plugins.network;

import net.talvomex.cpe.model.TypeInstance;

class MockAllCheckboxTypeComponent extends AllCheckboxTypeComponent
{
	public MockAllCheckboxTypeComponent(TypeInstance relatedInstance)
	{
		super(relatedInstance, false);
	}

	protected void createDataFields()
	{
		// do nothing
	}

	protected void enableDataFields(boolean enabledValue)
	{
		// do nothing
	}

	protected void setDataFieldValue(Object value)
	{
		// do nothing
	}

	protected Object getDataFieldValue()
	{
		return null;
	}
}
