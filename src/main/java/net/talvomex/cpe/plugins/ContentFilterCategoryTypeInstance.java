package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.EnumerationInterface;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

/**
 Special TypeInstance for displaying the identifiers of Content Filter
 Categories, and their names for easier use by the user.
 
 This includes custom "renderValue" and "getDisplayValue" methods, which
 return the category display name for the stored category ID.
 */
public class ContentFilterCategoryTypeInstance extends TypeInstance implements EnumerationInterface
{
	private ContentFilterCategories categories;
	
	/**
	 * Constructor.
	 */
	public ContentFilterCategoryTypeInstance(PolicyElement aParent, ComplexTypeAttribute anAttribute, String containingComplexTypeName, ContentFilterCategories theCategories)
	{
		super(aParent, anAttribute, containingComplexTypeName);
		categories = theCategories;
	}
	
	/**
	 * Gets the value to display based on the given value input.  This text can be
	 * substituted for the value in display for the related type component.
	 *
	 * @param aValue The value whose display value is to be returned.
	 * @return The display value, or an empty string if the value is null.
	 */
	public String getDisplayValue(String aValue)
	{
		// A null value gives an empty string, so null never reaches the category lookup.
		if (aValue == null)
		{
			return "";
		}
		// aValue is already a String, so toString() returns it unchanged; what an unknown ID maps
		// to is decided by ContentFilterCategories.
		return categories.getCategoryDisplayName(aValue.toString());
	}


	/**
	 * Obtain the value of this node suitable for use in a value button.
	 *
	 * @return The value of this node suitable for display in a value button.
	 */
	public Object renderValue()    {
		// Value buttons show the category name rather than the raw stored ID.
		return getDisplayValue();
	}

	/**
	 * Gets the category display name for the current value of this type instance.
	 *
	 * @return The display name of the current category, or an empty string
	 *         if the node has not yet been filled in.
	 */
	public String getDisplayValue() {
		// getValue() returns an Object, so it goes through toString() before the lookup; null
		// means the node has not been filled in yet.
		Object aValue = getValue();
		if (aValue == null)
		{
			return "";
		}
		return categories.getCategoryDisplayName(aValue.toString());
	}
	
}
