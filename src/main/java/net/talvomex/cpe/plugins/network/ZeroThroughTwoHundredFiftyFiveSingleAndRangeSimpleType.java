/*
 * Number single-and-range type whose allowed values come from a LongRange of 0 to 255, handed to
 * SimpleNumberSingleAndRangeSimpleType with the schema element and header.
 */
package net.talvomex.cpe.plugins.network;

import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.LongRange;

import org.jdom.Element;

public class ZeroThroughTwoHundredFiftyFiveSingleAndRangeSimpleType extends SimpleNumberSingleAndRangeSimpleType {

	/**
	 * Constructor for ZeroThroughTwoHundredFiftyFiveSingleAndRangeSimpleType.
	 * @param element
	 * @param header
	 */
	public ZeroThroughTwoHundredFiftyFiveSingleAndRangeSimpleType(Element element, SchemaHeader header) {
		super(element, header, new LongRange(0L, 255L));
	}

}
