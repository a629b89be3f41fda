package net.talvomex.cpe.plugins.network;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * Model of a simple template type which provides
 * configuration information for a multi valued string.
 * in this case a range of UDP Ports.
 * 
 */
public class UdpPortSingleAndRangeSimpleType extends PortSingleAndRangeSimpleType {
	/**
	 * Constructor for UdpPortSingleAndRangeSimpleType.
	 */
	public UdpPortSingleAndRangeSimpleType(Element element, SchemaHeader header) {
		super(element, header);
	}

	/**
	 * @see net.talvomex.cpe.type.SimpleType#createTypeComponent(TypeInstance, ErrorTracker)
	 */
	public TypeComponent createTypeComponent(TypeInstance pModel, ErrorTracker pErrors) {
		// "[UDP]" is passed as the filter for entries read from protocol.csv.
		return new SingleLineStringWithAllAndWellKnownTypeComponent(pModel, pErrors, getMaxLength(), "[UDP]", isAllowList());
	}

}
