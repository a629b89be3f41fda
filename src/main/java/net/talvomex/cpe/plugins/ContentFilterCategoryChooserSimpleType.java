package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 Special SimpleType for displaying the identifiers of Content Filter
 Categories, and their names for easier use by the user.
 
 This includes:
 <p>
 <ul>
  <li>A swing controller.
 </ul>
 */
public class ContentFilterCategoryChooserSimpleType extends SimpleType
{
	/**
	 * One categories object is made per simple type and shared with every component and instance
	 * it creates, so the chooser list and the shown names come from the same source.
	 */
	private ContentFilterCategories categories;
	
	/**
	 Constructor
	 */
	public ContentFilterCategoryChooserSimpleType(Element simpleTypeDef, SchemaHeader header)
			throws InvalidSchemaException
	{
		super( simpleTypeDef, header );
		categories = new ContentFilterCategories();
	}

	/**
	 Create a type component from the simple type.

	 @	returnValue;	The TypeComponent created from the simple type.
	 @	parameter;		Model element that is linked to the component.
	 @	parameter;		Error tracker that should record errors for this component.
	 */
	public TypeComponent createTypeComponent
	( TypeInstance instance , ErrorTracker errorTracker )
	{
		// The shared categories are passed on, so the combo offers the same IDs that the instance
		// later shows by name.
		return new ContentFilterCategoryChooserTypeComponent( instance , errorTracker, categories );
	}

	/**
	 Accepts any value; nothing is validated.

	 @	parameter;		Data to validate.
	 */
	public void validate( Object value )
	throws ValidationException
	{
	}
	
	
	/**
	 * Creates a type instance that shows category display names.
	 *
	 * @return The created type instance.
	 */
	public TypeInstance createTypeInstance(PolicyElement aParent, ComplexTypeAttribute cta,
												String complexTypeName, String instancePrefix) throws InvalidSchemaException {
		// The instance gets the shared categories so it can turn the stored category ID into a
		// display name; instancePrefix is not passed on.
		return new ContentFilterCategoryTypeInstance(aParent, cta, complexTypeName, categories);
	}


}
