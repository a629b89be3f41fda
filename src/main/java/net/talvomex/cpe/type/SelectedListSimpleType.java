package net.talvomex.cpe.type;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.CmlUtils;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.typecomponent.SelectedListTypeComponent;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * SelectedListSimpleType
 */
public class SelectedListSimpleType extends SimpleType {

	/** the value that has to be selected, from the schema */
	private String requiredValueFromSchema;
	/**
	 * Value of the "defaultSelected" attribute, or whatever CmlUtils returns when that attribute
	 * is absent.
	 */
	private String defaultSelectedFromSchema;

	/** the default value in the schema */
	private String defaultValueFromSchema;

	/** whether changes can be made to the order */
	private boolean fixedOrder;

	/** the minimum number of items that have to be selected,
	0 is the default */
	private int minRequired;

	public SelectedListSimpleType(Element element, SchemaHeader header) throws InvalidSchemaException {
		super(element, header);

		defaultValueFromSchema = CmlUtils.getDefaultValue(element, header);
		requiredValueFromSchema = CmlUtils.getCpeAttribute("required", element, header);
		defaultSelectedFromSchema = CmlUtils.getCpeAttribute("defaultSelected", element, header);
		fixedOrder = CmlUtils.getCpeBooleanAttribute(element, header, "fixedOrder", false);

		// An absent "minRequired" means 0. Non-numeric text throws NumberFormatException from
		// parseInt, not InvalidSchemaException.
		String minRequiredString = CmlUtils.getCpeAttribute("minRequired", element, header);
		if (minRequiredString == null)
			minRequired = 0;
		else
			minRequired = Integer.parseInt(minRequiredString);
	}

	public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker tracker) {
		// The error tracker is not passed to the component.
		return new SelectedListTypeComponent(instance, this);
	}

	/**
	 * Any value is accepted.
	 */
	public void validate(Object anObject) throws ValidationException {
		//no validation implemented;
	}

	/**
	 * The schema default serves as the implicit default and goes through createValueObject
	 * unchanged.
	 */
	protected String getImplicitDefaultString() {
		return defaultValueFromSchema;
	}

	public String getDefaultSelectedValue() {
		return defaultSelectedFromSchema;
	}

	public String getRequiredValue() {
		return requiredValueFromSchema;
	}

	public boolean getFixedOrder() {
		return fixedOrder;
	}

	public int getMinRequired() {
		return minRequired;
	}
}
