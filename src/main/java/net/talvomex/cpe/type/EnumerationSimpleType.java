package net.talvomex.cpe.type;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.EnumerationTypeInstance;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.typecomponent.EnumerationComboTypeComponent;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/***
 * This class represents a "simple" Tunable type that uses pre-defined values.
 *
 * @see SimpleType
 */
public class EnumerationSimpleType extends SimpleType {
    /**
     * Values are kept in schema order, and duplicates are kept as given.
     */
    private ArrayList enumValues;

    public EnumerationSimpleType(Element typeElement, SchemaHeader header) throws InvalidSchemaException {
        super(typeElement, header);
        enumValues = new ArrayList(0);
        Element baseNode = getBaseElement(typeElement, header);
        // Only enumeration children in the schema namespace count. With none, the list stays empty
        // and validate rejects every value.
        List enumerations = baseNode.getChildren("enumeration", header.getNs());
        for (Iterator it = enumerations.iterator(); it.hasNext();) {
            Element enumeration = (Element) it.next();
            String value = enumeration.getAttributeValue("value");
            // One enumeration without a value attribute aborts the whole type. An empty value ""
            // is kept as a legal choice.
            if (value != null)
                enumValues.add(value);
            else
                throw new InvalidSchemaException(I18n.getEx("BadSchema.MissingEnumValue",getName()));
        }
    }


    /***
     * Verifies that an object instance is contained within this enumeration range.  The object instance
     *  should be of type String.
     *
     * @param value The value to check.
     *
     * @throws ValidationException If the value is not contained within range.
     */
    public void validate(Object value) throws ValidationException {
         // contains uses equals, so string matching is exact and case-sensitive. Null never
         // matches, since no null is ever added.
         if (!enumValues.contains(value))
           throw new ValidationException(I18n.getEx("UI.Validate.ValueNotFoundInEnumeration",value));
    }

    public TypeComponent createTypeComponent(TypeInstance type, ErrorTracker errorTracker) {
      return new EnumerationComboTypeComponent(type, errorTracker, enumValues);
    }

    public TypeInstance createTypeInstance(PolicyElement parentElement, ComplexTypeAttribute attribute, String attributeName, String attributeValue)
            throws InvalidSchemaException
    {
        return new EnumerationTypeInstance(parentElement, attribute, attributeName);
    }

}
