/*
 * Validates time values by parsing them with a SchemaTimeStrategy and builds a TimeTypeComponent
 * that uses the same strategy instance. That instance is created on first use by either method.
 */
package net.talvomex.cpe.type;

import java.text.ParseException;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.typecomponent.TimeTypeComponent;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class TimeSimpleType extends SimpleType {

    private SchemaTimeStrategy schemaHelper;

    /**
     * Create an empty TimeSimpleType instance with no name.
     */
    public TimeSimpleType() {
        super();
    }

    protected TimeSimpleType(Element simpleTypeElement, SchemaHeader header) throws InvalidSchemaException {
        super(simpleTypeElement, header);
    }


    /**
     * The value is cast to String before parsing; a ParseException becomes a ValidationException
     * that carries the offending value.
     */
    public void validate(Object value) throws ValidationException {
        try {
            getSchemaHelper().parse((String) value);
        } catch (ParseException e) {
            throw new ValidationException(I18n.getEx("UI.Validate.InvalidTime", value));
        }
    }

    /**
     * Created lazily and reused, so validation and the component share one parser.
     */
    private SchemaTimeStrategy getSchemaHelper() {
        if (schemaHelper == null) {
            schemaHelper = new SchemaTimeStrategy();
        }
        return schemaHelper;
    }

    public TypeComponent createTypeComponent(TypeInstance newInstance, ErrorTracker errorTracker) {
        return new TimeTypeComponent(newInstance, errorTracker, getSchemaHelper());
    }

}
