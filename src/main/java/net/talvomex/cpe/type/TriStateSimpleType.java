package net.talvomex.cpe.type;

import net.talvomex.cpe.model.MultiStateTypeInstance;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.typecomponent.MultiStateTypeComponent;
import net.talvomex.cpe.typecomponent.StateMachine;
import net.talvomex.cpe.typecomponent.TriState;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * Represents a tri-state type.
 */
public class TriStateSimpleType extends SimpleType {

    protected TriStateSimpleType(Element simpleTypeElement, SchemaHeader header) throws InvalidSchemaException {
        super(simpleTypeElement, header);
    }

    /**
     * Creates a TypeInstance of this TriStateSimpleType as a MultiStateTypeInstance.
     *
     * @param parent    PolicyElement in which the new instance will live.
     * @param attribute ComplexTypeAttribute to which the new instance will be linked.
     * @param name      The name of the new instance.
     * @param value     Value to set the new instance to.
     * @return TypeInstance
     */
    public TypeInstance createTypeInstance(PolicyElement parent, ComplexTypeAttribute attribute, String name, String value)
            throws InvalidSchemaException {
        // Overridden so that tri-state values are held as multi-state instances.
        return new MultiStateTypeInstance(parent, attribute, name, value);
    }

    /**
     * Accepts any value. The choices are limited by the three-state machine that
     * createTypeComponent builds.
     */
    public void validate(Object value) throws ValidationException {
    }

    public TypeComponent createTypeComponent(TypeInstance newInstance, ErrorTracker errorTracker) {
        // Starts in UNSPECIFIED, matching the implicit default "unspecified".
        StateMachine stateMachine = new StateMachine.ThreeStateMachine(TriState.UNSPECIFIED);
        return new MultiStateTypeComponent(newInstance, stateMachine);
    }

    /**
     * Used when the schema gives no default.
     */
    protected String getImplicitDefaultString() {
        return "unspecified";
    }
}
