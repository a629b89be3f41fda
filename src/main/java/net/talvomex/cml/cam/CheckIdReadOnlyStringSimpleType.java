/*
 * Schema type for the check id column. Its instances are CheckIdReadOnlyStringTypeInstance
 * objects, which compare ids as integers after a four-character prefix, and its component is
 * always a LabelTypeComponent, so the value is shown but cannot be edited.
 */
package net.talvomex.cml.cam;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * a read-only string equivalent to {@link ReadOnlyStringSimpleType}
 */
public class CheckIdReadOnlyStringSimpleType extends ReadOnlyStringSimpleType 
{
  // ---------------------------------------------------------------------------
  // Interface
  // ---------------------------------------------------------------------------
  public CheckIdReadOnlyStringSimpleType( Element simpleTypeDef,
      SchemaHeader header )
  {
    super( simpleTypeDef, header );
  }

  /**
   * @throws InvalidSchemaException to indicate an invalid schema
   */
  public TypeInstance createTypeInstance( PolicyElement aParent , 
      ComplexTypeAttribute cta , String complexTypeName , String instancePrefix ) throws InvalidSchemaException
  {
    // The instancePrefix argument is not passed on; only the parent, the attribute and the complex
    // type name reach the instance.
    return new CheckIdReadOnlyStringTypeInstance( aParent , cta , complexTypeName );
  }

  /**
   * the check id is always displayed as a label
   */
  public TypeComponent createTypeComponent( TypeInstance instance, ErrorTracker errorTracker )
  {
    return new LabelTypeComponent( instance );
  }

  /**
   * Nothing is checked here, so every value passes.
   */
  public void validate( Object value ) throws ValidationException {
  }

}
