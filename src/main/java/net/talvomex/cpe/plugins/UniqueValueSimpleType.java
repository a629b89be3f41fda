/*
 * Schema type for a free-text value whose uniqueness rests with UniqueTypeInstance rather than
 * with validation. validate accepts every value, the editor is a plain single-line string
 * component with no length argument, and each created instance is a UniqueTypeInstance.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.model.UniqueTypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.SingleLineStringTypeComponent;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class UniqueValueSimpleType extends SimpleType {
  /**
   * Builds the type from a name alone, without a schema definition element.
   */
  public UniqueValueSimpleType(String name)
  {
    super(name);
  }

  public UniqueValueSimpleType(Element simpleTypeDef, SchemaHeader header)
      throws InvalidSchemaException
  {
    super(simpleTypeDef, header);
  }

  /**
   * Accepts any value and never throws, so any uniqueness check has to happen in the instance or
   * elsewhere.
   */
  public void validate(Object value) throws ValidationException {}

  public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker) {
    return new SingleLineStringTypeComponent(instance, errorTracker);
  }

  /**
   * instancePrefix is not used; the instance depends only on the parent, attribute and complex
   * type name.
   */
  @Override
  public TypeInstance createTypeInstance(PolicyElement aParent, ComplexTypeAttribute cta,
                                         String complexTypeName,
                                         String instancePrefix) throws
      InvalidSchemaException
  {
    return new UniqueTypeInstance(aParent, cta, complexTypeName);
  }
}
