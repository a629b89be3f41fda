package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.EnumerationComboTypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

/**
 Special TypeComponent for displaying the identifiers of Content Filter
 Categories, and their names for easier use by the user.
 */
public class ContentFilterCategoryChooserTypeComponent extends EnumerationComboTypeComponent
{	
	private ContentFilterCategories categories;
	
	/**
	 * The combo choices are the category IDs returned by getAllCategoryIds at the time this
	 * component is built.
	 */
	public ContentFilterCategoryChooserTypeComponent(TypeInstance aRelatedInstance, ErrorTracker aParentErrorTracker, ContentFilterCategories theCategories)
	{
		super(aRelatedInstance, aParentErrorTracker, theCategories.getAllCategoryIds());
		categories = theCategories;
	}
}
