/*
 * Describes one attribute of a complex type: its simple type, default value and the flags that
 * govern editing, display and XML output. One constructor builds it from code with set values. The
 * other parses an attribute definition Element in a set order and then enforces the rules that tie
 * the flags together. createTypeInstances and createTypeComponent hand the work to the simple
 * type, passing this attribute along, and the getters expose the parsed settings.
 */
package net.talvomex.cpe.schema;

import java.util.ArrayList;
import java.util.List;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.typecomponent.TypeComponent;

import org.jdom.Element;

/**
 * Encapsulates the information within an attribute block of a
 * complexElement.
 */
public class ComplexTypeAttribute implements AttributeGroupComponent,
                                             SchemaStringConstants {
    public final String name;
    /**
     * Public and final; it is null only when the name-based constructor receives a null type, a
     * case both default getters check for.
     */
    public final SimpleType type;
    private SchemaHeader header;
    private DependencyDefinition dependency;
    /**
     * Holds the fixed value when one is declared, otherwise the default attribute; it stays raw
     * text until getDefaultValue converts it.
     */
    private String defaultValue;
    // if false, implies that attribute must be set.
    private boolean optional;
    // true if this is a required field but it should only be required when
    // the element itself is enabled
    private boolean onlyRequiredWhenEnabled;
    private boolean readOnly;
    private boolean readOnlyIfNoDelete;
    /**
     * A fixed value also makes the attribute read-only and, unless stated otherwise, hidden.
     */
    private boolean fixed;
    private boolean hidden;
    /**
     * Defaults to true; turning it off is rejected for a required attribute and for a primary key.
     */
    private boolean emitXml;
    /**
     * Has three states: null when censorXml is absent, otherwise the parsed true or false.
     */
    private Boolean censorXml;
    private boolean showInList;
    // Marks that this attribute is the primary key for the Element Type it
    // belongs to.
    private boolean primaryKey;
    private Class columnFilterClass;
    /**
     * Read from the listLabel attribute of the definition, default false; the name-based
     * constructor leaves it false.
     */
    private boolean listLabel;

    /**
     * Builds an attribute without a definition Element: visible, not fixed, optional, editable and
     * emitted to XML, with no header or column filter. A non-null dependentField becomes a
     * dependency definition.
     */
    public ComplexTypeAttribute(String name, SimpleType type,
            String defaultValue, String dependentField) {
        this(name, type, defaultValue, dependentField, false, false);
    }
     
    private ComplexTypeAttribute(String name, SimpleType type,
           String defaultValue, String dependentField, boolean hidden,
           boolean fixed) {
        this.defaultValue = defaultValue;
        this.name = name;
        this.type = type;
        dependency = (dependentField == null) ?
                null : new DependencyDefinition(dependentField, null);
        readOnly = false;
        optional = true;
        this.showInList = true;
        this.fixed = fixed;
        this.hidden = hidden;
        this.emitXml = true;
        this.censorXml = null;
        this.primaryKey = false;
    }

    /**
     * Order matters here. The default is parsed before hidden because fixed sets hidden's default
     * value. optional, emitXml and primaryKey must be known before the two assertion steps run.
     */
    public ComplexTypeAttribute(Element attributeDefn, SchemaHeader header,
            FactoryFactory ff) throws InvalidSchemaException {
        this.header = header;
        this.type = parseType(attributeDefn, this.header, ff);
        this.name = parseName(attributeDefn);
        parseDefaultValue(attributeDefn);
        parseReadOnly(attributeDefn, this.header);
        parseReadOnlyIfNoDelete(attributeDefn, this.header);
        parseHidden(attributeDefn, this.header);
        parseEmitXml(attributeDefn, this.header);
        parseCensorXml(attributeDefn, this.header);
        parseOptional(attributeDefn);
        parseOnlyRequiredWhenEnabled(attributeDefn, this.header);
        parsePrimaryKey(attributeDefn, this.header);
        // Parsed after the flags but before the assertions; the filter class comes from the
        // definition through FilterParser.
        this.columnFilterClass = FilterParser.parseColumnFilterClass(ff,
                this.header, attributeDefn);
        assertPrimaryKeyConditions(attributeDefn);
        assertOptionalAndNoDefaultIfOnlyRequiredWhenEnabled(attributeDefn);
        // Dependency, list display and list label are read last, after the rule checks pass.
        this.dependency = CmlUtils.getDependency(attributeDefn, this.header);
        this.showInList = CmlUtils.getCpeShowInList(attributeDefn, this.header);
        this.listLabel = CmlUtils.getCpeBooleanAttribute(attributeDefn,
                 this.header, "listLabel", false);
    }

    /**
     * A primary key must be emitted to XML and must carry a use value other than optional, such as
     * required.
     */
    private void assertPrimaryKeyConditions(Element attributeDefn) {
        if (primaryKey && !emitXml) {
            throw new InvalidSchemaException(I18n.getEx(
                "BadSchema.BadAttribute.PrimaryKeyViolation.MustEmitXml",
                CmlUtils.getIdentifyingLocation(attributeDefn)));
        }
        if (primaryKey && optional) {
            throw new InvalidSchemaException(I18n.getEx(
                "BadSchema.BadAttribute.PrimaryKeyViolation.MustBeRequired",
                CmlUtils.getIdentifyingLocation(attributeDefn)));
        }
    }


    /**
     * Enforces three rules: onlyRequiredWhenEnabled needs the attribute to be optional, it also
     * needs no default attribute, and a required attribute must emit XML. Only the default
     * attribute counts here, so a fixed value alone does not trip the second rule.
     */
    private void assertOptionalAndNoDefaultIfOnlyRequiredWhenEnabled(Element attributeDefn) {
        boolean hasDefault = getDefaultFromAttributeDefinition(attributeDefn) != null;
        if (!optional && isOnlyRequiredWhenEnabled()) {
            throw new InvalidSchemaException(I18n.getEx(
               "BadSchema.RequiredAndOnlyRequiredWhenEnabled",
                CmlUtils.getIdentifyingLocation(attributeDefn)));
        }
        if (hasDefault && isOnlyRequiredWhenEnabled()) {
            throw new InvalidSchemaException(I18n.getEx(
               "BadSchema.HasDefaultAndOnlyRequiredWhenEnabled",
                CmlUtils.getIdentifyingLocation(attributeDefn)));
        }
        if (!shouldEmitXml() && !optional) {
            throw new InvalidSchemaException(I18n.getEx(
               "BadSchema.RequiredButDoesNotEmitXml",
                CmlUtils.getIdentifyingLocation(attributeDefn)));
        }
    }

    private void parseDefaultValue(Element attributeDefn) {
        // fixed takes precedence: when both fixed and default appear, the fixed value becomes the
        // default and default is ignored.
        String fixedValue = attributeDefn.getAttributeValue("fixed");
        if (fixedValue != null) {
            this.defaultValue = fixedValue;
            fixed = true;
        }
        else {
            this.defaultValue = getDefaultFromAttributeDefinition(attributeDefn);
        }
    }

    private String getDefaultFromAttributeDefinition(Element attributeDefn) {
        return attributeDefn.getAttributeValue("default");
    }

    /**
     * Left false when absent; present text counts as true only for true in any letter case, as
     * Boolean.valueOf does.
     */
    private void parseReadOnly(Element attributeDefn, SchemaHeader header) {
        String readOnlyDependency = CmlUtils.getCpeAttribute("readOnly",
                attributeDefn, header);
        if (readOnlyDependency != null) {
            this.readOnly = Boolean.valueOf(readOnlyDependency).booleanValue();
        }
    }

    /**
     * Parsed the same way as readOnly, but isReadOnly ignores this flag, which has its own getter.
     */
    private void parseReadOnlyIfNoDelete(Element attributeDefn, SchemaHeader header) {
        String readOnlyIfNoDeleteDependency = CmlUtils.getCpeAttribute(
                "readOnlyIfNoDelete", attributeDefn, header);
        if (readOnlyIfNoDeleteDependency != null) {
            this.readOnlyIfNoDelete = Boolean.valueOf(readOnlyIfNoDeleteDependency).booleanValue();
        }
    }

    private void parseHidden(Element attributeDefn, SchemaHeader header) {
        // Defaults to the fixed flag, so a fixed attribute is hidden unless hidden is stated.
        hidden = CmlUtils.getCpeBooleanAttribute(attributeDefn, header, "hidden",
                fixed);
    }
        
    private void parseEmitXml(Element attributeDefn, SchemaHeader header) {
        emitXml = CmlUtils.getCpeBooleanAttribute(attributeDefn, header,
                "emitXml", true);
    }
        
    private void parseCensorXml(Element attributeDefn, SchemaHeader header) {
        String censorXmlValue = CmlUtils.getCpeAttribute("censorXml", attributeDefn,
                header);
        if (censorXmlValue != null) {
            censorXml = Boolean.valueOf(censorXmlValue);
        }
    }
        
    /**
     * A missing use means optional; any value other than exactly optional, such as required, makes
     * the attribute required.
     */
    private void parseOptional(Element attributeDefn) {
        String use = attributeDefn.getAttributeValue("use");
        if (use == null) {
            optional = true;
        }
        else {
            optional = use.equals("optional");
        }
    }
        
    private void parseOnlyRequiredWhenEnabled(Element attributeDefn, SchemaHeader header) {
        onlyRequiredWhenEnabled = CmlUtils.getCpeBooleanAttribute(attributeDefn, header,
                "onlyRequiredWhenEnabled", false);
    }
        
    private void parsePrimaryKey(Element attributeDefn, SchemaHeader header) {
        primaryKey = CmlUtils.getCpeBooleanAttribute(attributeDefn, header, "primaryKey",
                false);
    }

    /**
     * The name attribute is checked for presence before it is read, so a missing name raises the
     * missing-name schema error.
     */
    private String parseName(Element attributeDefn) throws InvalidSchemaException {
        verifyAttributeDefnName(attributeDefn);
        return attributeDefn.getAttributeValue("name");
    }    

    /** Verify the name of the attribute definition. */
    private void verifyAttributeDefnName(Element attributeDefn)
            throws InvalidSchemaException {
        SchemaAsserts.assertNotNull(attributeDefn.getAttribute("name"),
                "BadSchema.BadAttribute.MissingName", attributeDefn, null, null);
    }

    /** Parse the named or anonymous type of the attribute definition. */
    private SimpleType parseType(Element attributeDefn, SchemaHeader header,
            FactoryFactory ff) throws InvalidSchemaException {
        // A type attribute names an existing type; without it, the definition must contain an
        // inline simpleType.
        if (attributeDefn.getAttribute("type") == null) {
            return parseAnonymousType(attributeDefn, header, ff);
        }
        else {
            return parseNamedType(attributeDefn, header, ff);
        }
    }

    /**
     * Translates the type reference through the header into its full name and looks it up in the
     * simple type factory.
     */
    private SimpleType parseNamedType(Element attributeDefn,
            SchemaHeader header, FactoryFactory ff) throws InvalidSchemaException {
        String fullTypeName = header.translateTypeReference(attributeDefn,
                "type");
        return ff.stFactory().getType(fullTypeName);
    }

    /** Verify the non-null anonymous type and record its name. */
    private SimpleType parseAnonymousType(Element attributeDefn,
            SchemaHeader header, FactoryFactory ff) throws InvalidSchemaException {
        // The inline simpleType is looked up in the schema namespace; if it is absent, the
        // missing-type error is raised with the attribute name.
        Element simpleType =
                attributeDefn.getChild("simpleType", header.getNs());
        String name = attributeDefn.getAttributeValue("name");
        SchemaAsserts.assertNotNull(simpleType, "BadSchema.BadAttribute.MissingType",
                attributeDefn, name, null);
        // The inline type gets a generated name before the factory creates it from the element.
        nameAnonymousType(simpleType, name);
        return ff.stFactory().create(simpleType, header);
    }

    /** 
     * Append hashcode of object to attribute name and place in element
     * as the name attribute. The name is assumed unique without regard
     * for possible collisions.
     * @param simpleTypeElement the Element representation.
     * @param attributeName the name of the attribute to which the type belongs.
     */
    private void nameAnonymousType(Element simpleTypeElement, String attributeName) {
        // Writes into the schema element itself. Example: attribute timeout on an object whose
        // hash code is 1234 gives the name timeout1234, using this attribute object's hash code.
        simpleTypeElement.setAttribute("name", 
                new StringBuffer(attributeName).append(hashCode()).toString());
    }
    
    public TypeComponent createTypeComponent(TypeInstance instance) {
        return type.createTypeComponent(instance);
    }

    /**
     * Returns exactly one instance, created by the simple type with this attribute passed along,
     * and carries over the showInList flag.
     */
    public List createTypeInstances(PolicyElement pe, String policyElementName, 
            String elementXPath) throws InvalidSchemaException {
        List result = new ArrayList(1);
        TypeInstance ti = type.createTypeInstance(pe, this, policyElementName, elementXPath);
        ti.showInList(showInList);
        result.add(ti);
        return result;
    }

    public boolean isOptional() {
        return optional;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean shouldEmitXml() {
        return emitXml;
    }

    public Boolean shouldCensorXml() {
        return censorXml;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public boolean shouldRenderListLabel() {
        return listLabel;
    }

    public Object getDefaultValue() {
        if (type == null) {
            // without a type the raw defaultValue is returned as is
            return defaultValue;
        }
        else {
            // convert the default value through its type
            return type.createValueObject(defaultValue);
        }
    }

    public DependencyDefinition getDependencyDefinition() {
        return dependency;
    }

    public Class getColumnFilterClass() {
        return this.columnFilterClass;
    }

    /**
     * A fixed attribute stays read-only even after setReadOnly(false).
     */
    public boolean isReadOnly() {
        return (readOnly || fixed);
    }

    public boolean isReadOnlyIfNoDelete() {
        return readOnlyIfNoDelete;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isOnlyRequiredWhenEnabled() {
        return onlyRequiredWhenEnabled;
    }

    /**
     * Unlike getDefaultValue, this asks the type for its own default and ignores any declared
     * value.
     */
    public Object getImplicitDefaultValue() {
        if (type == null) {
            // without a type there is no implicit default
            return null;
        }
        else {
            return type.getDefaultValue();
        }
    }

    /**
     * Null for attributes built by the name-based constructor.
     */
    public SchemaHeader getSchemaHeader() {
        return this.header;
    }
}
