/*
 * Declares the operations a simple schema type exposes: an init step that can fail with
 * InvalidSchemaException, creation of a TypeInstance for a policy element and attribute, creation
 * of a TypeComponent editor for such an instance, and value handling through validate, normalize,
 * rendering and string parsing.
 */
package net.talvomex.cpe.publicinterfaces;

import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

/**
 * This interface holds those public methods from
 * {@link net.talvomex.cpe.type.SimpleType} that are in its public interface.
 *
 */
public interface PublicSimpleTypeInterface {
    void init() throws InvalidSchemaException;

    TypeInstance createTypeInstance(
            PolicyElement policyElement, ComplexTypeAttribute complexTypeAttribute, String name, final
    String displayName)
            throws InvalidSchemaException;

    TypeComponent createTypeComponent(TypeInstance typeInstance, ErrorTracker errorTracker);

    /**
     * An invalid value is reported only by throwing ValidationException, since the method returns
     * nothing.
     */
    void validate(Object value) throws ValidationException;

    Object normalize(Object value);

    Object getRenderingValue(Object normalizedValue);

    Object createValueObject(String stringValue);

    PluginContext getContext();

    String getName();
}
