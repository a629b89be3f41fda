package net.talvomex.cpe.type;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * MockSimpleType is a mock implementation of the abstract SimpleType class, used for testing.
 */
class MockSimpleType extends SimpleType
{

    public MockSimpleType()
    {}

    /**
     * Has the (Element, SchemaHeader) signature that the factory looks up through reflection, so
     * this class can act as a base type class.
     */
    public MockSimpleType(Element simpleTypeElement, SchemaHeader header) throws InvalidSchemaException
    {
        super(simpleTypeElement, header);
    }

    public MockSimpleType(String name)
    {
        super(name);
    }

    /**
     * Accepts every value, including null.
     */
    public void validate(Object value) throws ValidationException
    {}

    /**
     * @param newInstance
     * @param errorTracker
     * @return always null.
     */
    public TypeComponent createTypeComponent(TypeInstance newInstance, ErrorTracker errorTracker)
    {
        return null;
    }
}
