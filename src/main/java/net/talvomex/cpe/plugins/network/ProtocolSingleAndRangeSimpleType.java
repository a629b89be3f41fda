/*
 * Protocol numbers checked by the 0–255 single-and-range rules. They are edited through a string
 * field with ALL and a well-known list for the "[PROTOCOL ID]" topic.
 */
package net.talvomex.cpe.plugins.network;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class ProtocolSingleAndRangeSimpleType extends ZeroThroughTwoHundredFiftyFiveSingleAndRangeSimpleType
{
    public ProtocolSingleAndRangeSimpleType(Element element, SchemaHeader header)
    {
        super(element, header);
    }

	public TypeComponent createTypeComponent(TypeInstance relatedInstance, ErrorTracker errorTracker)
	{
		return new SingleLineStringWithAllAndWellKnownTypeComponent(relatedInstance, errorTracker, getMaxLength(),
			"[PROTOCOL ID]", false);
	}
}
