/*
 * Number single-and-range type for ports 0 to 65535; the parent's sizing gives a maximum length of
 * 5*2+1 = 11.
 */
package net.talvomex.cpe.plugins.network;

import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.LongRange;

import org.jdom.Element;

public class PortSingleAndRangeSimpleType extends SimpleNumberSingleAndRangeSimpleType
{
    public PortSingleAndRangeSimpleType(Element element, SchemaHeader header)
    {
        super(element, header, new LongRange(0L, 65535L));
    }
}
