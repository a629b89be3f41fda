package net.talvomex.cpe.type;

import net.talvomex.common.exceptions.RethrownException;
import net.talvomex.cpe.I18n;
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

/***
 * This class represents a "simple" Tunable type that based on the
 *  W3C schema boolean type.
 * @see SimpleType
 */
public class BooleanSimpleType extends SimpleType {

    protected BooleanSimpleType() {}

    public BooleanSimpleType(Element typeNode, SchemaHeader header) throws InvalidSchemaException {
        super(typeNode, header);
    }

    public TypeInstance createTypeInstance(PolicyElement parentElement, ComplexTypeAttribute attribute, String attributeName, String attributeValue)
            throws InvalidSchemaException
    {
        // Boolean attributes use a multi-state instance that keeps the raw attribute value.
        return new MultiStateTypeInstance(parentElement,  attribute, attributeName, attributeValue);

    }

    public Object getRenderingValue(Object value) {
       // The Boolean(String) constructor is true only for "true" in any case. Anything else, such
       // as "yes" or "1", renders as false.
       return new Boolean(value.toString());
    }

    /***
     * Verifies that a string instance is contained within this booleans range.
     *
     * @param value The value to check.
     *
     * @throws RethrownException Wrapping a ValidationException if the value is not contained within range.
     */
    public void validate(Object value) throws ValidationException
    {
          // The check ignores case, so "TRUE" and "False" pass. The failure is wrapped in the
          // unchecked RethrownException, so catch blocks for ValidationException do not see it.
          String valStr = (String) value;
          if  (!valStr.toLowerCase().equals("true") && !valStr.toLowerCase().equals("false"))
            throw new RethrownException(new ValidationException(I18n.getEx("BoolValidation",valStr)));
    }

  public TypeComponent createTypeComponent(TypeInstance type, ErrorTracker errorTracker)
  {
    // Two-state component; no ErrorTracker is passed, unlike the other simple types.
    return new MultiStateTypeComponent(type, new StateMachine.TwoStateMachine(TriState.DISABLED));
  }

  protected String getImplicitDefaultString() {
        // An attribute with no explicit default is false.
        return "false";
    }
}
