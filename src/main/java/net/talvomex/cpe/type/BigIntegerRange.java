package net.talvomex.cpe.type;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.schema.InvalidSchemaException;

/***
 * This class represents an integer range that can be used to bound a schema element.
 */
public class BigIntegerRange implements Range {

    /**
     * Both bounds are inclusive, and min must not be above max.
     */
    public final BigInteger min;
    public final BigInteger max;

    /***
     * Parses the strings to construct the bounds for this range.
     * @param minValue Lower bound as a string.
     * @param maxValue Upper bound as a string.
     *
     * @throws InvalidSchemaException If the min and max values do not represent a good range.
     */
    public BigIntegerRange(String minValue, String maxValue) {
        this(parseBound(minValue), parseBound(maxValue));
    }

    /***
     * @param minValue Lower bound as a BigInteger.
     * @param maxValue Upper bound as a BigInteger.
     *
     * @throws InvalidSchemaException If the min and max values do not represent a good range.
     */
    public BigIntegerRange(BigInteger minValue, BigInteger maxValue) {
        this.min = minValue;
        this.max = maxValue;
        // Equal bounds are allowed, so a range such as ("5", "5") holds one value. A null bound
        // throws NullPointerException from compareTo.
        if (min.compareTo(max) > 0)
            throw new InvalidSchemaException(I18n.getEx("BadSchema.BadNumberBound2", min, max));
    }

    /***
     * Verifies that a value is contained within this range.  The string
     *  should hold an integer.
     *
     * @param valueStr The value to check.
     *
     * @throws ValidationException If the value is not contained within range.
     */
    public void assertWithinRange(String valueStr) throws ValidationException {
        assertWithinRange(parseInput(valueStr));
    }


    protected void assertWithinRange(BigInteger value ) throws ValidationException
    {
       // Both ends are inclusive. With min 1 and max 10, the values 1 and 10 pass, and 0 and 11
       // fail.
       if ((value.compareTo(min) < 0) || (value.compareTo(max) > 0))
          throw new ValidationException(I18n.getEx("UI.Validate.BoundedNumberOutOfBounds", min, max));

    }


    /***
     * Returns the width of the range.
     *
     * @return the difference between the maximum and the minimum
     */
    public double size() {
        // The width counts gaps, not values: 1..10 gives 9.
        return max.subtract(min).doubleValue();
    }

    /***
     * Returns the values contained within the range.
     *
     * @return The list of unique values in the range.
     */
    public List getValues() {
       // The capacity is size(), but the loop adds size() + 1 entries.
       ArrayList valuesList = new ArrayList((int)size());

       // Counts from 0 up to size() inclusive, so 1..10 yields the ten strings "1" through "10".
       // The values come from min.longValue(), so they only match the bounds where those fit in a
       // long.
       for (long currValue = 0; currValue <= size(); currValue++)
          valuesList.add(Long.toString(min.longValue() + currValue));

       return valuesList;
    }

    /***
     * Returns the minimum value in the range converted to a long.
     *
     * @return the minimum value in the range converted to a long
     */
    public long getMin() { return min.longValue(); }

    /***
     * Returns the maximum value in the range converted to a long.
     *
     * @return the maximum value in the range converted to a long
     */
    public long getMax() { return max.longValue(); }

    /**
     * A bad bound is a schema error (InvalidSchemaException), while bad user input in parseInput
     * is a ValidationException.
     */
    private static BigInteger parseBound(String boundStr)
    {
        try
        {
            return new BigInteger(boundStr);
        }
        catch (NumberFormatException e)
        {
            throw new InvalidSchemaException(I18n.getEx("BadSchema.BadNumberBound1", e.getMessage()));
        }
    }

    /**
     * Unparsable user text is reported as a validation failure naming the input, not as a schema
     * error.
     */
    protected BigInteger parseInput(String input) throws ValidationException
    {
        try
        {
            return new BigInteger(input);
        }
        catch (NumberFormatException e)
        {
            throw new ValidationException(I18n.getEx("UI.Validate.NumberNotParsable",input));
        }
    }
}
