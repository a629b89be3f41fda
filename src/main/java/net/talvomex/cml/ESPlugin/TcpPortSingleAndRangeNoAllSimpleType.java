/*
 * Port single-and-range type whose editor is a SingleLineStringAndWellKnownTypeComponent with the
 * well-known topic [TCP]. The editor gets the inherited maximum length and list permission, and it
 * pairs a text field with a WellKnownListButton. Validation and all other behavior come from
 * PortSingleAndRangeSimpleType unchanged.
 */
package net.talvomex.cml.ESPlugin;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.plugins.network.PortSingleAndRangeSimpleType;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class TcpPortSingleAndRangeNoAllSimpleType extends PortSingleAndRangeSimpleType {

    public TcpPortSingleAndRangeNoAllSimpleType(Element simpleTypeDef,
            SchemaHeader header) {

        super(simpleTypeDef, header);
    }

    public TypeComponent createTypeComponent(
            TypeInstance instance,
            ErrorTracker errorTracker) {

        return new SingleLineStringAndWellKnownTypeComponent(
                instance,
                errorTracker,
                this.getMaxLength(),
                "[TCP]",
                this.isAllowList());
    }


}
