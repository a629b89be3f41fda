package net.talvomex.cpe.plugins.network;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.CmlUtils;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * Common interface and functionality for all single and range simple types.
 * <p>
 * These ranges consist of single items '1234' and ranges '1234-2157'. Where lists
 * are allowed, these objects can be separated by the list separator.
 * The type can include the keyword 'ALL'.
 * The 'ALL' value and the data field are mutually exclusive values.
 * </p>
 */

public abstract class SingleAndRangeSimpleType extends SimpleType {
	/**
	 * next set of characters that delineate ranges in entry string. i.e. '-'.
	 */
	private static final String RANGE_SEPARATOR = "-";

	/**
	 * Separator to be used in builtin dialog. 
	 * Reflects the user redefinable 'list separator' translation.
	 */
	public static final String LIST_SEPARATOR =
		I18n.get("GUI", "UI.SingleAndRange.ListSeparator");

	/**
	 * Stored value meaning every item. It is matched through toString, so any object that prints
	 * as ALL counts.
	 */
	public static final String ALL_VALUE = "ALL";

	private int maxLength;
	private boolean allowList;

	/**
	 * Constructor for SingleAndRangeSimpleType.
	 */
	public SingleAndRangeSimpleType(Element element, SchemaHeader header,
		int lengthBound) {
		super(element, header);
		// List entry comes from the schema's singleAndRangeList attribute and is off when the
		// attribute is absent.
		this.allowList = CmlUtils.getCpeBooleanAttribute(element, header,
			"singleAndRangeList", false);
		this.maxLength = lengthBound;
	}

	/**
	 * a single data element is compared as a range so any type
	 * could be valid through the string representation.
	 * This assumes that the String compare is compatible with
	 * the object type.
	 */
	protected Comparable segmentToComparable(String part)
		throws ValidationException {
		// Segments compare as strings, so order is lexical: "900-1000" fails the order check
		// because "900" sorts after "1000".
		return part;
	}

	/**
	 * Return the value as a String range.
	 * can be overridden to ensure that casts will succeed.
	 */
	protected String getRange(Object pValue) {
		// A value that is not a String throws ClassCastException unless a subclass overrides this.
		return (String) pValue;
	}

	public void validate(Object pValue) throws ValidationException {
		// ALL returns before any cast or split, so it needs no list or range format.
		if(ALL_VALUE.equals(pValue.toString()))
			return; //can't check further
		String range = getRange(pValue);
		// Needed because split drops trailing empty strings, so "1,2," would otherwise pass as the
		// two items "1" and "2".
		if(range.endsWith(LIST_SEPARATOR))
			throw new ValidationException(
				I18n.getEx("UI.SingleAndRangeSimpleType.ValidationFailed.InvalidListFormat"));
		String[] listValues = range.split(LIST_SEPARATOR);		
		if(!allowList && listValues.length > 1)
			throw new ValidationException(
				I18n.getEx("UI.SingleAndRangeSimpleType.ValidationFailed.ListNotAllowed"));

		// Items are checked in order. The first failing item's exception ends validation.
		for(int c = 0; c < listValues.length; c++)
			dataFieldValidate(listValues[c]);
	}

	/**
	 * Validate value not to include checking for 'ALL' option.
	 * Value passed in is formated as a range.
	 */
	protected void dataFieldValidate(String value) throws ValidationException {
		// "1234-2157" gives two tokens and "1234" gives one. "1-2-3" gives three and is rejected.
		String[] tokens = value.split(RANGE_SEPARATOR);
		validateRangeFormat(value, tokens);
		//Single value would be a range of one but for reporting purposes its not.
		validateRangeOrder(tokens, segmentToComparable(tokens[0]));
	}

	/**
	 * Internal method to compare the values and report errors
	 * if the upper range value is less than the lower range value.
	 * 
	 * @param tokens the array to compare.
	 * @param rangeFirst the first item in the array which the other items are
	 * supposed to be larger.
	 * @throws ValidationException the exception to be thrown or fail through.
	 */
	private void validateRangeOrder(String tokens[], Comparable rangeFirst)
		throws ValidationException {
		if(tokens.length == 2) {
			// Only two-token ranges are ordered. Equal bounds such as "80-80" pass because
			// compareTo returns 0.
			if(rangeFirst.compareTo(segmentToComparable(tokens[1])) > 0)
				throw new ValidationException(
					I18n.getEx("UI.SingleAndRangeSimpleType.ValidationFailed.RangeError"));
		}
	}

	/**
	 * Internal method validate the segment is a single or range
	 * and not something else.
	 * 
	 * @param pField unsplit string.
	 * @param tokens the field split into its parts
	 * @throws ValidationException if its a range that is not a range.
	 */
	private void validateRangeFormat(String pField, String[] tokens)
		throws ValidationException {
		if(tokens.length > 2) {
			throw new ValidationException(
				I18n.getEx("UI.SingleAndRangeSimpleType.ValidationFailed.TooManySeperators"));
		}
		// Needed because split drops the empty last token, so "1234-" would otherwise pass as the
		// single value "1234".
		if(pField.endsWith(RANGE_SEPARATOR)) {
			throw new ValidationException(
				I18n.getEx("UI.SingleAndRangeSimpleType.ValidationFailed.InvalidRange"));
		}
	}

	protected int getMaxLength() {
		return maxLength;
	}

	public TypeComponent createTypeComponent(TypeInstance pModel, ErrorTracker pErrors) {
		return new SingleLineStringWithAllTypeComponent(pModel, maxLength, allowList);
	}

	public boolean isAllowList() {
		return allowList;
	}

	/**
	 * Renders the 'ALL' value with its translated label.
	 */
	public Object getRenderingValue(Object value) {
		if(ALL_VALUE.equals(value.toString())) {
			// Only the display changes. The stored value stays ALL.
			return I18n.get("GUI", "UI.SingleLineStringWithAll");
		}
		return super.getRenderingValue(value);
	}

}
