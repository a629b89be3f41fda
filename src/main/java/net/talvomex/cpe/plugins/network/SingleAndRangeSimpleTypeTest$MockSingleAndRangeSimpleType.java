/*
 * Concrete SingleAndRangeSimpleType with a length bound of 20 and a stricter segment check.
 */
package net.talvomex.cpe.plugins.network;

import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.ValidationException;

import org.jdom.Element;

class MockSingleAndRangeSimpleType extends SingleAndRangeSimpleType {
	MockSingleAndRangeSimpleType(Element element, SchemaHeader header) {
		super(element, header, 20);
	}

	protected Comparable segmentToComparable(String part) throws ValidationException {
		// Each endpoint must have four or more characters, so "12-3456" fails on "12".
		if(part.length() < 4)
			throw new ValidationException("");
		return part;
	}
}
