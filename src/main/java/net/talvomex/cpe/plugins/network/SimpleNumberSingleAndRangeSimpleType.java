/*
 * Single-and-range type whose segments must be integers within a given LongRange. The maximum text
 * length comes from the number of digits in the range maximum.
 */
package net.talvomex.cpe.plugins.network;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.LongRange;
import net.talvomex.cpe.type.ValidationException;

import org.jdom.Element;

public class SimpleNumberSingleAndRangeSimpleType extends SingleAndRangeSimpleType
{
    private LongRange range;

    public SimpleNumberSingleAndRangeSimpleType(Element element, SchemaHeader header, LongRange range)
    {
        super(element, header, getMaxSizeFromRange(range));

        this.range = range;
    }

    private static int getMaxSizeFromRange(LongRange longRange)
    {
        // Two numbers plus one separator element in the range format
        int SEPERATOR_ELEMENTS = 1;
        // For example, a maximum of 255 gives 3*2+1 = 7.
        return Long.toString(longRange.getMax()).length() * 2 + SEPERATOR_ELEMENTS;
    }

    protected Comparable segmentToComparable(String value) throws ValidationException
    {
        try
        {
            // The text is parsed as an int, so text beyond the int range or non-numeric text
            // throws NumberFormatException, which becomes a ValidationException.
            Integer intValue = Integer.valueOf(value);
            // Both bounds are inclusive; the Integer is unboxed and widened to long for the
            // comparison.
            if ((intValue < range.getMin()) || (intValue > range.getMax()))
            {
                throw new ValidationException(I18n.getEx(
                    "UI.SimpleNumberSingleAndRangeSimpleType.ValidationFailed.OutOfRange",
                    Long.toString(range.getMin()), Long.toString(range.getMax())));
            }
            return intValue;
        }
        catch (NumberFormatException nfe)
        {
            throw new ValidationException(nfe.getMessage());
        }
    }
}
