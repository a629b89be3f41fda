/*
 * Port type whose editor is a single-line text component given the schema's maximum length, the
 * "[UDP]" topic and whether the type allows lists, while parsing and validation stay with
 * PortSingleAndRangeSimpleType.
 */
package net.talvomex.cml.ESPlugin;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.plugins.network.PortSingleAndRangeSimpleType;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class UdpPortSingleAndRangeNoAllSimpleType extends PortSingleAndRangeSimpleType {
    public UdpPortSingleAndRangeNoAllSimpleType(Element simpleTypeDef, SchemaHeader header) {
        super(simpleTypeDef, header);
    }

    @Override
    public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker) {
        // The topic string is fixed here, so every instance of this type gets the same topic.
        return new SingleLineStringAndWellKnownTypeComponent(instance, errorTracker, this.getMaxLength(), "[UDP]", this.isAllowList());
    }
}
