/*
 * An IP range type that builds IpRange objects from text, checks their text against the inherited
 * pattern, and then requires that the start address not come after the end address.
 */
package net.talvomex.cpe.type;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.IpRange;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.typecomponent.IpRangeTypeComponent;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class IpRangeSimpleType extends RegExSimpleType {

    public IpRangeSimpleType(Element typeElement, SchemaHeader header) throws InvalidSchemaException {
        super(typeElement, header);
    }


    public Object createValueObject(String value) {
        if (value == null)
          return null;
        return new IpRange(value);
    }

   public TypeComponent createTypeComponent(TypeInstance type, ErrorTracker errorTracker)
   {
      return new IpRangeTypeComponent(type, errorTracker);
   }

   public void validate(Object value) throws ValidationException
   {
      // The value must already be an IpRange, so a plain String fails this cast with
      // ClassCastException before any pattern check runs.
      IpRange range = (IpRange)value;
      super.validate(value.toString());

      if  (range.getStartIp().compareTo(range.getEndIp()) > 0)
        throw new ValidationException(I18n.getEx("UI.Validate.IpRangeIncorrect",value));
    }

}
