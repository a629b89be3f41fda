package net.talvomex.cpe.type;

import java.math.BigInteger;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.typecomponent.NumericTypeComponentFactory;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * Data for xsd:unsignedLong Type.
 *
 */
public class UnsignedLongSimpleType extends NumericSimpleType {
    /**
     * For simple types w/unsigned long restrictions, assume zero is the default
     * default. This can be overridden for the case of those types with lower
     * bounds, so that the default will be valid as well.
     *
     */
    public static final BigInteger DEFAULT_DEFAULT_VALUE = BigInteger.ZERO;
    /**
     * Inclusive bounds are held as BigInteger because the unsignedLong maximum, 2^64 - 1, is
     * larger than Long.MAX_VALUE. Both validate and the type component use this range.
     */
    private BigIntegerRange range;

    /**
     * Constructor for unsignedLong type, with no restrictions applied.
     *
     */
    public UnsignedLongSimpleType() {
        super();
        // With no schema there are no restrictions, so the full 0 to 2^64 - 1 span applies.
        range = new BigIntegerRange(getDefaultMinValue(), getDefaultMaxValue());
    }


    /**
     * Constructor used when creating this type from an XML schema.
     *
     * @param element the root xsd:simpleType element for this type.
     * @param header the root element of the schema. Used to determine which namespaces
     *               have been declared.
     * @throws InvalidSchemaException if the schema is invalid
     */
    public UnsignedLongSimpleType(Element element, SchemaHeader header) throws InvalidSchemaException {
        super(element, header);

        Element baseElement = getBaseElement(element, header);

        //get value restrictions. If a value is not there,
        //assume default max or min
        range = new BigIntegerRange(
                parseMinValue(baseElement),
                parseMaxValue(baseElement));

        // The default is checked only after range has been assigned, because validate reads range.
        // A default outside the schema's own bounds is reported as a schema error, not as a value
        // error.
        try {
            validate(getDefaultValue());
        } catch (ValidationException e) {
            throw new InvalidSchemaException(
                    I18n.getEx("BadSchema.BadDefault",
                            getDefaultValue(),
                            e.getMessage()));
        }
    }

    /**
     * Gets the max value from the given type definition.
     *
     * @param baseElement the element containing the base definition for this type
     * @return the value to use for max
     * @throws InvalidSchemaException if parsing is unsuccessful
     */
    protected String parseMaxValue(Element baseElement) throws InvalidSchemaException {
        // Only inclusive bounds become part of the range. maxExclusive is passed to
        // checkForUnsupported before maxInclusive is read.
        checkForUnsupported(baseElement, "maxExclusive");
        return parseValue(baseElement, "maxInclusive", getDefaultMaxValue());
    }

    /**
     * Gets the min value from the given type definition.
     *
     * @param baseElement the element containing the base definition for this type
     * @return the value to use for min
     * @throws InvalidSchemaException if parsing is unsuccessful
     */
    protected String parseMinValue(Element baseElement) throws InvalidSchemaException {
        // minExclusive is handled the same way as maxExclusive in parseMaxValue.
        checkForUnsupported(baseElement, "minExclusive");
        return parseValue(baseElement, "minInclusive", getDefaultMinValue());
    }

    /**
     * Gets the value with the given name from the given type definition.
     *
     * @param baseElement  the element containing the base definition for this type
     * @param elementName  the name of the element whose "value" attribute is to be parsed.
     * @param defaultValue the value to be used if no "value" attribute exists
     * @return the value to use
     * @throws InvalidSchemaException
     */
    protected String parseValue(Element baseElement, String elementName, BigInteger defaultValue)
            throws InvalidSchemaException {
        // The fallback is passed as a decimal string, so the caller always gets a string whether
        // or not the schema sets the bound.
        return getElementValue(baseElement, elementName, defaultValue.toString());
    }

    protected BigInteger getDefaultMinValue() {
        return BigInteger.ZERO;
    }

    /**
     * Worked example: (2^63 - 1) - (-2^63) = 2^64 - 1 = 18446744073709551615. A long cannot hold
     * this result, so BigInteger is needed.
     */
    protected BigInteger getDefaultMaxValue() {
        //2^64 - 1, the largest unsigned 64 bit value
        return BigInteger.valueOf(Long.MAX_VALUE).subtract(BigInteger.valueOf(Long.MIN_VALUE));
    }

    /**
     * Gets the implicit default value as a string.
     *
     * @return a zero, or the minimum, whichever is greater
     */
    protected String getImplicitDefaultString() {
        // Examples: with no restriction this returns "0". With minInclusive 5 it returns "5".
        // Either way the implicit default passes validate.
        BigInteger defaultValue = DEFAULT_DEFAULT_VALUE;

        //make sure that the default value falls inside our range restrictions
        if (range.min.compareTo(DEFAULT_DEFAULT_VALUE) > 0) {
            defaultValue = range.min;
        }

        return defaultValue.toString();
    }


    /**
     * Returns an instance of {@link BigInteger}, created with the given value,
     * or the given value, if it is blank.
     */
    public Object getNumericRenderingValue(Object string) {
        // The argument must be a String, otherwise a ClassCastException is thrown. A blank value
        // is returned unparsed so an empty field is not handed to BigInteger. Any other
        // non-numeric text throws NumberFormatException.
        String value = (String) string;
        if (value.length() == 0) {
            return value;
        }

        return (new BigInteger(value));
    }

    /**
     * Determines if the given object is a valid unsignedLong.
     *
     * @param string a string representing the number to be validated
     * @throws ValidationException if the value is not valid
     */
    public void validate(Object string) throws ValidationException {
        // The value is checked as text, so callers must pass the string form rather than a
        // BigInteger.
        String value = (String) string;
        range.assertWithinRange(value);
    }

    /**
     * The component receives this type's range, so both the editor and validate use the same
     * bounds.
     */
    public TypeComponent createTypeComponent(TypeInstance typeInstance, ErrorTracker errorTracker) {
        return NumericTypeComponentFactory.createTypeComponent(
                typeInstance,
                range,
                guiOverrideComponent);
    }
}
