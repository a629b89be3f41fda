package net.talvomex.cpe.examples.cpeplugin;

import java.io.File;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * A simple-type whose parameter is a path to a file.
 * 
 * It comes with its own TypeComponent and validates itself based on whether
 * the file path corresponds to a real file.
 */
public class FileChooserSimpleType extends SimpleType {

  /**
   * Creates a new simple type with a given name.
   * 
   * @param    name    the name of the new type
   * 
   */
  public FileChooserSimpleType(String name) {
    super(name);
  }

  /**
   * Initializes a new instance of the type from schema that was 
   * previously loaded into DOM format.
   * 
   * @param    element    the schema definition of the type element
   * @param    header    the header for the schema file that defines the type
   * 
   * @throws    InvalidSchemaException    if the given schema xml is invalid
   * 
   */
  public FileChooserSimpleType(Element element, SchemaHeader header) throws InvalidSchemaException {
    super(element, header);
  }

  /**
   * Determines whether a given value conforms to the SimpleType's rules.
   * Returns normally if the value conforms to the type, or throws an exception
   * that states why not otherwise.
   * 
   * @param    value    value that is to be validated
   * 
   * @throws    ValidationException    if the type can definitively determine that
   *                                   the given value does not conform to the type's rule(s)
   * 
   */
  public void validate(Object value) throws ValidationException {
    // The value is valid only if it names a file that exists

    File testFile = new File((String)value);

    // Only existence is checked, so a directory path also passes, and a relative path resolves
    // against the working directory. The cast means a non-String value raises ClassCastException,
    // not ValidationException.
    if (!testFile.exists())
      throw new ValidationException("File '"+value+"' does not exist");
  }

  /**
   * Gets a TypeComponent for rendering an instance of this simple type.
   * 
   * @param    instance    the instance to which the component must be bound
   * @param    tracker      a place to register the component for tracking
   * 
   * @return    a TypeComponent instance
   * 
   */
  public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker tracker) {
    // Each call builds a new component. The tracker is passed on, but the two-argument constructor
    // ignores it.
    return new FileChooserTypeComponent(instance, tracker);
  }
}
