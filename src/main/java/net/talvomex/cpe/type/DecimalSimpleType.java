package net.talvomex.cpe.type;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.typecomponent.NumericTypeComponentFactory;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/***
 * This class represents a "simple" Tunable type that based on the
 *  W3C schema decimal type.
 *
 * <P>Specifies a decimal number that is true to the decimal definition;
 *  for example: +100.00.</P>
 * @see SimpleType
 */
public class DecimalSimpleType extends NumericSimpleType {

    /**
     * Upper limit for the fractionDigits facet, and the default when the schema gives none.
     */
    public static final int MAX_FRACTION_DIGITS = 9;
    /**
     * The implicit default is 0 unless the range minimum is positive or the range maximum is negative.
     */
    private final static double DEFAULT_DEFAULT_VALUE = 0;

    private DoubleRange range;
    private int fractionDigits;

    public DecimalSimpleType(Element typeElement, SchemaHeader header) throws InvalidSchemaException {
        this(typeElement, header, MAX_FRACTION_DIGITS);
    }

    public DecimalSimpleType() {
        this(MAX_FRACTION_DIGITS);
    }

    /**
     * Without a schema, the range spans the whole finite double range.
     */
    public DecimalSimpleType(int fractionalDigits) {
        this.range = new DoubleRange(getDefaultMinValue(), getDefaultMaxValue());
        this.fractionDigits = fractionalDigits;
    }

    public DecimalSimpleType(Element typeElement, SchemaHeader header, int defaultFractionalDigits) throws InvalidSchemaException {
        super(typeElement, header);
        Element baseElement = getBaseElement(typeElement, header);

        // Fraction digits and the range must both be set before validate below, because validate
        // reads both.
        parseFractionDigits(baseElement,defaultFractionalDigits);

        this.range = new DoubleRange(parseMinValue(baseElement),
                                     parseMaxValue(baseElement));

        // The schema default is checked against its own bounds and digit limit, so a bad schema
        // fails while loading.
        try { validate(getDefaultValue());
        } catch (ValidationException e) {
            throw new InvalidSchemaException(I18n.getEx("BadSchema.BadDefault",getDefaultValue(),e.getMessage()));
        }
    }


    protected String parseMaxValue(Element baseElement)throws InvalidSchemaException
    {
        checkForUnsupported(baseElement, "maxExclusive");
        return parseValue(baseElement,"maxInclusive", getDefaultMaxValue());
    }

    protected String parseMinValue(Element baseElement) throws InvalidSchemaException
    {
            checkForUnsupported(baseElement, "minExclusive");
            return    parseValue(baseElement,"minInclusive", getDefaultMinValue());
    }

    private String parseValue(Element baseElement, String schemaName, double defaultValue) throws InvalidSchemaException
    {
        return getElementValue(baseElement, schemaName, defaultValue);
    }

    protected void parseFractionDigits(Element baseElement, int defaultFractionalDigits) throws InvalidSchemaException
    {
       // A missing facet falls back to defaultFractionalDigits as text, so it passes through the
       // same parse and range check.
       String fractionDigitsStr = getElementValue(baseElement, "fractionDigits", Integer.toString(defaultFractionalDigits));

       try
       {
          this.fractionDigits = Integer.parseInt(fractionDigitsStr);
       }
       catch (NumberFormatException e)
       {
         throw new InvalidSchemaException(I18n.getEx("BadSchema.BadFractionDigits",fractionDigitsStr));
       }

       // Only 0..9 is accepted. With 0, "5.0" fails because it has one fraction digit, while "5."
       // passes.
       if ((fractionDigits < 0) || (fractionDigits > MAX_FRACTION_DIGITS))
         throw new InvalidSchemaException(I18n.getEx("BadSchema.BadFractionDigits",fractionDigitsStr));

    }

    /***
     * The basic decimal type has a minimum range of -double.MAX_VALUE
     * @return the minimum range of the decimal type
     */
    protected double getDefaultMinValue() {
        // The most negative finite double; Double.MIN_VALUE would be the smallest positive one.
        return -Double.MAX_VALUE;
    }

    /***
     * The basic decimal type has a maximum range of double.MAX_VALUE
     * @return the maximum range of the decimal type
     */
    protected double getDefaultMaxValue() {
        return Double.MAX_VALUE;
    }

    protected String getImplicitDefaultString() {
        double defaultValue = DEFAULT_DEFAULT_VALUE;

        // A positive minimum would leave 0 out of range, so the minimum itself is used; min 2.5
        // gives "2.5".
        if (range.min > 0)
              defaultValue = range.min;
        else if (range.max < 0)
              defaultValue = range.max;

        String defaultString = Double.toString(defaultValue);
        if (fractionDigits == 0 && defaultString.endsWith(".0"))
              defaultString = defaultString.substring(0, defaultString.length() - 2);
        return defaultString;
    }

    public Object getNumericRenderingValue(Object value) {
      String valStr = (String)value;
      // An empty string is returned as is, so a cleared field renders blank instead of throwing
      // NumberFormatException.
      if (valStr.length() == 0)
         return valStr;
      return new Double(valStr);
    }

    /***
     * Verifies that an object instance is contained within this decimals range.
     *  The instance should be of type double.
     *
     * @param value The value to check.
     *
     * @throws ValidationException If the value is not contained within range.
     */
    public void validate(Object value) throws ValidationException
    {
        String valStr = (String) value;
        // The range check runs first, so unparsable text fails here before digits are counted.
        range.assertWithinRange(valStr);

        // Index of the last '.', or -1 when there is none.
        int decimalPointIndex = valStr.lastIndexOf(".");

        if (decimalPointIndex != -1)
        {
            // Counts every character after the dot: "+100.00" has 2 and "1.25" has 2.
            int fractionLength = valStr.substring(decimalPointIndex+1).length();

            if (fractionLength > fractionDigits)
              throw new ValidationException(I18n.getEx("UI.Validate.TooManyFractionDigits",valStr,Integer.toString(fractionDigits)));

        }
    }

    public TypeComponent createTypeComponent(TypeInstance type, ErrorTracker errorTracker)
    {
      // The editor gets the same digit limit that validate enforces.
      return NumericTypeComponentFactory.createTypeComponent(type,fractionDigits);
    }


}
