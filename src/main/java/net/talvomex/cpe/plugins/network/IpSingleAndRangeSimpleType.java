/*
 * Single-and-range type for IPv4 addresses: each segment must pass IPUtils.isValid and becomes an
 * IpVersion4Value for comparison.
 */
package net.talvomex.cpe.plugins.network;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.util.IPUtils;
import net.talvomex.util.IpVersion4Value;

import org.jdom.Element;

public class IpSingleAndRangeSimpleType extends SingleAndRangeSimpleType
{
    private static final int IP_RANGE_LENGTH = 31;

    public IpSingleAndRangeSimpleType(Element element, SchemaHeader header)
    {
        super(element, header, IP_RANGE_LENGTH);
    }

    protected Comparable segmentToComparable(String value) throws ValidationException
    {
        if (IPUtils.isValid(value))
        {
            return new IpVersion4Value(value);
        }
        else
        {
            // An invalid address is reported with the invalid-range message.
            throw new ValidationException(
                    I18n.getEx("UI.SingleAndRangeSimpleType.ValidationFailed.InvalidRange"));
        }
    }
}
