package net.talvomex.cpe.type;

import net.talvomex.cpe.CpeLogConstants;
import net.talvomex.cpe.I18n;
import net.talvomex.cpe.Log;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.typecomponent.SingleLineStringTypeComponent;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * Any unsupported simpleType used in the CPE schema should be
 * represented by an object of this class. TypeComponent created by this
 * type provide only simple String entry.
 *
 */
public class UnsupportedSimpleType extends SimpleType {
    /**
     * Constructs simple type as it appears in an xml schema.
     *
     * @param e the simpleType element from xsd containing defined simple type. E.g.:
     *          <p><code>
     *          &lt;xsd:simpleType name="DyestufType"&gt;<br>
     *          &lt;xsd:restriction base="xsd:string"&gt;<br>
     *          &lt;xsd:minLength value="1"/&gt;<br>
     *          ...<br>
     *          </code></p>
     * @param h the root document for the schema
     * @throws InvalidSchemaException if creation is unsuccessful
     */
    protected UnsupportedSimpleType(Element e, SchemaHeader h) throws InvalidSchemaException {
        // The schema element's name is needed for the log message below, so super must run first.
        super(e, h);
        // A message is logged each time an unsupported type is built, so fallbacks to plain text
        // entry can be seen in the log.
        Log.log(CpeLogConstants.UNSUPPORTED_SIMPLE_TYPE,
                I18n.getEx("BadSchema.UnsupportedSimpleTypeCreated", getName()));
    }


    /**
     * Constructs simple type with the given typeName.
     *
     * @param typeName the name of this simpleType
     * @throws InvalidSchemaException if creation is unsuccessful
     */
    protected UnsupportedSimpleType(String typeName) throws InvalidSchemaException {
        // This constructor is for types known only by name. The same log entry is made as for
        // schema-built types.
        super(typeName);
        Log.log(CpeLogConstants.UNSUPPORTED_SIMPLE_TYPE,
                I18n.getEx("BadSchema.UnsupportedSimpleTypeCreated", getName()));
    }


    /**
     * Will do nothing. Every String is valid.
     *
     * @param o the instance to be validated
     * @throws ValidationException if this instance is not valid
     */
    public void validate(Object o) throws ValidationException {
    }

    /**
     * Returns a simple text entry component for this type.
     *
     * @param instance the instance of this type within the model
     * @return component for user input
     */
    public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker et) {
        // Plain single-line text is used here. validate accepts anything, so no input is rejected
        // at this level.
        return new SingleLineStringTypeComponent(instance, et);
    }
}
