/*
 * A schema dateTime type that checks values by parsing them with a SchemaDateTimeStrategy and
 * passes that same strategy to the editing component it builds. Both constructors create the
 * strategy, so validate and createTypeComponent can rely on it being set.
 */
package net.talvomex.cpe.type;

import java.text.ParseException;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.typecomponent.DateTimeTypeComponent;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class DateTimeSimpleType extends SimpleType {

  /**
   * Shared by validation and the component, so both work with the same text format.
   */
  private SchemaDateTimeStrategy schemaHelper;

  public DateTimeSimpleType() {
    createSchemaHelper();
  }

  protected DateTimeSimpleType(Element typeNode, SchemaHeader header) throws InvalidSchemaException {
    super(typeNode, header);
    createSchemaHelper();
  }

  private void createSchemaHelper()
  {
    schemaHelper = new SchemaDateTimeStrategy();
  }

  /***
  * Ensures that value is a valid XSD dateTime instance.
  *
  * @see SchemaDateTimeStrategy
  * @throws ValidationException If the parsing fails.
  */
  public void validate(Object value) throws ValidationException {
         try {
            schemaHelper.parse(((String)value));
         }
         catch (ParseException e)
         {
            // The ParseException detail is dropped, so the message carries only the rejected
            // value.
            throw new ValidationException(I18n.getEx("UI.Validate.InvalidDateTime",value));
         }
  }

  public TypeComponent createTypeComponent(TypeInstance type,ErrorTracker errorTracker)
  {
    return new DateTimeTypeComponent(type,errorTracker,schemaHelper);
  }


}
