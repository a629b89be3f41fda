/*
 * An IP mask type whose text is checked by the inherited regular-expression rule, whose values
 * become IpMask objects, and which is edited with an IpMaskTypeComponent.
 */
package net.talvomex.cpe.type;

import net.talvomex.cpe.IpMask;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.typecomponent.IpMaskTypeComponent;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class IpMaskSimpleType extends RegExSimpleType {

    public IpMaskSimpleType(Element typeElement, SchemaHeader header) throws InvalidSchemaException {
        super(typeElement, header);
    }


    public Object createValueObject(String value) {
        // A null string gives null instead of an IpMask, so callers must handle a missing value.
        if (value == null)
          return null;
        return new IpMask(value);
    }

   public TypeComponent createTypeComponent(TypeInstance type, ErrorTracker errorTracker)
   {
      return new IpMaskTypeComponent(type,errorTracker);
   }

   public void validate(Object value) throws ValidationException
   {
      // Only the toString form is matched, so any object passed in is judged by its text.
      super.validate(value.toString());
   }
}
