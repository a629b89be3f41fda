package net.talvomex.cpe.type;

import java.util.List;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.schema.InvalidSchemaException;

/***
 * This class represents a range of double values that can be used to bound a schema element.
 */
public class DoubleRange implements Range {

    /**
     * Both bounds are inclusive, and min must not be above max.
     */
    public final double min;
    public final double max;

    /***
     * Parses the strings to construct the bounds for this range.
     * @param minValue Lower bound as a string.
     * @param maxValue Upper bound as a string.
     *
     * @throws InvalidSchemaException If the min and max values do not represent a good range.
     */
    public DoubleRange(String minValue, String maxValue) {
        this(parseBound(minValue), parseBound(maxValue));
    }

    /***
     * @param minValue Lower bound as a double.
     * @param maxValue Upper bound as a double.
     *
     * @throws InvalidSchemaException If the min and max values do not represent a good range.
     */
    public DoubleRange(double minValue, double maxValue) {
        this.min = minValue;
        this.max = maxValue;
        // Equal bounds are allowed, so (1.0, 1.0) holds the one value 1.0.
        if (min > max)
            throw new InvalidSchemaException(I18n.getEx("BadSchema.BadNumberBound2", Double.toString(min),
                                                                                     Double.toString(max)));
    }

    /***
     * Verifies that a value is contained within this range.  The string
     *  should hold a double.
     *
     * @param valueStr The value to check.
     *
     * @throws ValidationException If the value is not contained within range.
     */
    public void assertWithinRange(String valueStr) throws ValidationException {
        assertWithinRange(parseInput(valueStr));
    }

     public void assertWithinRange(double value) throws ValidationException
    {
        // Both ends are inclusive: with 0.0..1.0, the values 0.0 and 1.0 pass.
        if (Double.isNaN(value) || (value < min) || (value > max))
          throw new ValidationException(I18n.getEx("UI.Validate.BoundedNumberOutOfBounds",
                                                   Double.toString(min),Double.toString(max)));

    }


    /***
     * Returns the width of the range.
     *
     * @return the difference between the maximum and the minimum
     */
    public double size() {
        // For the default decimal range, MAX_VALUE - (-MAX_VALUE) overflows to Infinity.
        return max - min;
    }

    /***
     * A range of doubles has no discrete list of values.
     *
     * @return Null
     */
    public List getValues() {
        // Callers must expect null here, not an empty list.
        return null;
    }

    /***
     * Returns the minimum value in the range converted to a long.
     *
     * @return the minimum value in the range converted to a long
     */
    public long getMin() { return (long) min; }

    /***
     * Returns the maximum value in the range converted to a long.
     *
     * @return the maximum value in the range converted to a long
     */
    public long getMax() { return (long) max; }

    private static double parseBound(String boundStr)
    {
        try
        {
            // parseDouble trims surrounding whitespace and accepts exponents, so " 1e3 " parses as
            // 1000.
            return Double.parseDouble(boundStr);
        }
        catch (NumberFormatException e)
        {
          throw new InvalidSchemaException(I18n.getEx("BadSchema.BadNumberBound1", e.getMessage()));
        }
    }

    /**
     * Unparsable user text is a ValidationException, not a schema error like in parseBound.
     */
    private static double  parseInput(String input) throws ValidationException
    {
        try
        {
            return Double.parseDouble(input);
        }
        catch (NumberFormatException e)
        {
            throw new ValidationException(I18n.getEx("UI.Validate.NumberNotParsable", input));
        }
    }
}
