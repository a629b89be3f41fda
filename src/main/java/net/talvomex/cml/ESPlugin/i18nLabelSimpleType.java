/*
 * Schema simple type that shows a localized label. The constructor reads the labelText attribute
 * of the type definition in the schema's target namespace, and createTypeComponent passes it to an
 * i18nLabelTypeComponent, which resolves it through I18nStringResolver.
 */
package net.talvomex.cml.ESPlugin;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class i18nLabelSimpleType extends SimpleType {

    String labelText;

    public i18nLabelSimpleType(String name){
        super(name);
    }

    public i18nLabelSimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException {
        super(simpleTypeDef, header);
        // JDOM returns null when the attribute is absent, and the name-only constructor never sets
        // it.
        labelText = simpleTypeDef.getAttributeValue("labelText", header.getTargetNs());
    }

    @Override
    public void validate(Object value) throws ValidationException {

    }

    public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker){
        return new i18nLabelTypeComponent(instance, errorTracker, labelText);
    }
}
