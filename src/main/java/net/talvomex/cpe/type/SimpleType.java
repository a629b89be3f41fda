/*
 * Base for the editor's schema simple types, holding the namespace-qualified type name and a
 * plugin context and defining hooks that subclasses override. Default values flow from
 * getDefaultValue through getImplicitDefaultValue to createValueObject applied to
 * getImplicitDefaultString, so a subclass can change either the default text or how text becomes a
 * value. The static helpers read the name and the restriction element from an XSD simpleType
 * element and throw InvalidSchemaException when either is missing.
 */
package net.talvomex.cpe.type;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.publicinterfaces.PublicSimpleTypeInterface;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.schema.SchemaStringConstants;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.cpe.view.NullErrorTracker;

import org.jdom.Element;

/** This is the cpe swing view super class of types.
**/
public abstract class SimpleType implements SchemaStringConstants, PublicSimpleTypeInterface {

    /**	Get the name of the type
    * @return type name
    */
	public String getName() {
		return name;
	}

    private String name;

	public void init() throws InvalidSchemaException{
	}

	/** used in conjunction with a type component */
	public TypeComponent createTypeComponent(TypeInstance forTypeInstance) {
	    // Passes the null tracker so callers without an error tracker reach the same overridable
	    // two-argument method.
	    return createTypeComponent(forTypeInstance, NullErrorTracker.INSTANCE);
	 }

	public TypeComponent createTypeComponent(TypeInstance forTypeInstance, ErrorTracker errorTracker) {
		// Types that do not override this produce no editor component.
		return null;
	}
	public abstract void validate(Object anObject) throws ValidationException;

	public SimpleType() {
	}

	public SimpleType(String typeName) {
		name = typeName;
	}

    public SimpleType(Element element, SchemaHeader header) throws InvalidSchemaException {
        name = getNameFromElement(element, header);
    }

	public Object getDefaultValue() {
		return getImplicitDefaultValue();
	}

	/**
	 * The base ignores instancePrefix and builds a bare instance.
	 */
	public TypeInstance createTypeInstance(PolicyElement policyElement,
	                                       ComplexTypeAttribute attr,
	                                       String complexTypeName,
	                                       String instancePrefix) throws InvalidSchemaException {
		return new TypeInstance(policyElement, attr, complexTypeName);
	}

	public Object createValueObject(String value)
	{
		// The base keeps the text as-is, so with the default implicit string the default value is
		// an empty String.
		return value;
	 }

	 /** the framework defaults for the various value types. */
	protected Object getImplicitDefaultValue() {
		return createValueObject(getImplicitDefaultString());
	}

	/** the implicit default string */
	protected String getImplicitDefaultString() {
		return "";
	}

	public Object getRenderingValue(Object fromValue) {
	    return fromValue;
	 }

	public Object normalize(Object anObject) {
	    return anObject;
	}


	public static Element getBaseElement(final Element simpleType,
											SchemaHeader header) throws InvalidSchemaException {
	    Element restrictionElement = simpleType.getChild("restriction", header.getNs());
	    String typeName = getNameFromElement(simpleType, header);
	    // The type name above is computed only for this message, so a nameless element already
	    // fails there with MissingTypeName.
	    if (restrictionElement == null) {
            throw new InvalidSchemaException(I18n.getEx("BadSchema.MissingRestriction",  typeName));
		}
	    return restrictionElement;
	}

	    /**
	     * Get the name of the type from the xsd element.
	     * @param element simple type element
	     * @return name of simple type
	     */
	public static String getNameFromElement(Element element, SchemaHeader header)  throws InvalidSchemaException{
	    // For target namespace "urn:a" and name "Color" the result is "urn:a:Color". A missing
	    // name is appended as "null" without error and then rejected by the check below.
	    StringBuffer sb = new StringBuffer(header.getTargetNs().getURI());
	    sb.append(':');
	    sb.append(element.getAttributeValue("name"));
	    String typeName = sb.toString();
	    if (null == element.getAttributeValue("name")) {
	        throw new InvalidSchemaException (I18n.getEx("BadSchema.MissingTypeName", header.getTargetNs()));
	    }
	    return typeName;
	}

	public void setContext(PluginContext context) {
		this.context = context;
	}

	public PluginContext getContext() {
		return context;
	}

	private PluginContext context;
}
