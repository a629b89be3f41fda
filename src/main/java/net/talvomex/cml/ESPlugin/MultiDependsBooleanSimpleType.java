package net.talvomex.cml.ESPlugin;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.BooleanSimpleType;
import net.talvomex.cpe.typecomponent.StateMachine;
import net.talvomex.cpe.typecomponent.TriState;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * <code>BooleanSimpleType</code> whose enabled state is based on the depends
 * attribute. The createTypeComponent method is overridden to supply a
 * two-state machine and a type component that keeps its own dependency list,
 * outside of the supplied state machine.
 */
public class MultiDependsBooleanSimpleType extends BooleanSimpleType {
   String dependsOnString;

    public MultiDependsBooleanSimpleType(Element simpleTypeDef, SchemaHeader header) {
        super(simpleTypeDef, header);
        // Read in the schema's target namespace. When the attribute is absent this is null, and
        // the component gets no dependencies.
        dependsOnString = simpleTypeDef.getAttributeValue("depends", header.getTargetNs());
    }

    /**
     * Overrides the base class method so we can supply a custom state machine.
     *
     * @param instance the instance to bind to the type component
     * @param errorTracker the object used to notify of errors
     * @return the <code>MultiDependsMultiStateTypeComponent</code>
     */
    public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker) {
        // Each component gets a fresh TwoStateMachine built with TriState.DISABLED. The raw
        // depends string is parsed by the component.
        return new MultiDependsMultiStateTypeComponent(
            instance, new StateMachine.TwoStateMachine(TriState.DISABLED),dependsOnString);
    }
}
