/*
 * Models one XML Schema complexType. It is built either in one step from its definition Element,
 * or first by name and later through init, which checks that the definition's name matches.
 * Initialization resolves an optional complexContent extension to a parent type through the
 * factory. It checks that the remaining children form one supported sequence or choice plus
 * attributes, then builds an element group and an attribute group from them. A schema error during
 * this work is stored rather than thrown. instantiate later rethrows that stored error, or walks
 * the parent chain first and then appends this type's own elements and attribute instances.
 */
package net.talvomex.cpe.schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.PolicyElement;

import org.jdom.Element;

/**
 * Schema complexType definition. Can extend a parent type.
 */
public class ComplexType implements SchemaStringConstants {
    private String name;
    private SchemaHeader header;
    private ComplexType parentType;
    private AttributeGroup attributeGroup;
    private Group elementGroup;
    /**
     * Set by finishInit even when parsing failed, so a failed type still counts as initialized and
     * its error surfaces through unsupported instead.
     */
    private boolean initialized = false;
    /**
     * Schema error caught during finishInit; instantiate throws it before doing anything else.
     */
    private InvalidSchemaException unsupported;
    private FactoryFactory ff;
    /** Marks whether the complex type has been instantiated. */
    protected boolean instantiated = false;
    /**
     * Keyed by each element itself, so equal elements share one stored instance, which
     * getMatchingComplexTypeElement returns.
     */
    private Map complexTypeElements = new HashMap();

    /**
     * Takes the type's name from its definition through the header, then initializes immediately.
     */
    public ComplexType(Element e, FactoryFactory ff, SchemaHeader header) {
        this(e, ff, header, header.getNameForDefinition(e));
    }

    public ComplexType(Element e, FactoryFactory ff, SchemaHeader header, 
            String name) {
        this(name);
        this.header = header;
        this.ff = ff;
        finishInit(e);
    }

    /**
     * Creates an uninitialized type known only by name; init must run before instantiate, which
     * otherwise throws the not-initialized error.
     */
    public ComplexType(String name) {
        this.name = name;
    }

    /** 
     * Initializes the parts of the type specific to this release and version. 
     * @param e the Element representation.
     * @param ff the FactoryFactory for the type system.
     * @param header the SchemaHeader for the schema and release in use.
     */
    public void init(Element e, FactoryFactory ff, SchemaHeader header)
               throws InvalidSchemaException {
        // A second init call throws here, before the header and factory are assigned.
        assertNotInitialized();
        this.header = header;
        this.ff = ff;
        String name = header.getNameForDefinition(e);
        if (!name.equals(this.name)) {
            // the definition must describe the type this instance was created for
            throw new InvalidSchemaException(I18n.getEx("BadSchema.NameMismatch",
                    this.name, name));
        }    
        finishInit(e);
    }

    public String getName() {
        return name;
    }

    public String getSchemaVersion() {
        return header.getVersion();
    }

    public ComplexType getParentType() {
        return parentType;
    }

    /**
     * Builds the instances for this type: inherited ones first by recursing into the parent, then
     * this type's elements, then its attribute instances. For C extends B extends A, A's items
     * come first, then B's, then C's. The cycle check runs before each recursion, so a looping
     * chain throws instead of recursing forever.
     */
    public List instantiate(PolicyElement pe, String prefix)
               throws InvalidSchemaException {
        if (unsupported != null) {
            throw unsupported;
        }
        assertInitialized();
        List elements = new ArrayList(0);
        if (parentType != null) {
            assertNoInheritenceCycles();
            elements.addAll(parentType.instantiate(pe, prefix));
        }
        elements.addAll(elementGroup.createElements(pe, getName()));
        elements.addAll(attributeGroup.createTypeInstances(pe, getName(),
                prefix));
        
        // Set only after all parts were created; any exception above leaves the flag unchanged.
        instantiated = true;
        return elements;
    }

    public boolean hasBeenInstantiated() {
        return instantiated;
    }

    /**
     * Matches by name suffix after a colon. With argument CheckBase, a type named cpe:CheckBase
     * matches but one named plain CheckBase does not. Without a direct match, the check moves up
     * the parent chain one level at a time.
     */
    public boolean isDerivedFromNamed(String parentTypeName) {
        if (parentTypeName == null) {
            return false;
        }

        String suffix = ":" + parentTypeName;
        if (name.endsWith(suffix)) {
            return true;
        }
        else if (parentType != null) {
            if (parentType.name.endsWith(suffix)) {
                return true;
            }
            else {
                return parentType.isDerivedFromNamed(parentTypeName);
            }
        }
        else {
            return false;
        }
    }

    public boolean isCheckBase() {
        return isDerivedFromNamed("CheckBase");
    }

    public ComplexTypeAttribute getFirstAttributeOfSimpleType(String typeName) {
        if (attributeGroup == null) {
            return null;
        }
        else {
            return attributeGroup.getFirstAttributeOfSimpleType(typeName);
        }
    }

    public ComplexTypeAttribute getFirstAttributeOfSchemaType(String typeName) {
        if (attributeGroup == null) {
            return null;
        }
        else {
            return attributeGroup.getFirstAttributeOfSchemaType(typeName);
        }
    }

    /**
     * Both lookups go by schema type; the second choice is tried only when the first finds
     * nothing.
     */
    public ComplexTypeAttribute getFirstAttributeOfType(String firstChoice,
            String secondChoice) {
        ComplexTypeAttribute result = getFirstAttributeOfSchemaType(
                firstChoice);
        if (result == null) {
            result = getFirstAttributeOfSchemaType(secondChoice);
        }
        return result;
    }

    /**
     * Returns null rather than an empty array when no attribute group was built.
     */
    public ComplexTypeAttribute [] getAttributesOfType(String firstChoice,
            String secondChoice) {
        if (attributeGroup == null) {
            return null;
        }
        else {
            return attributeGroup.getAttributesOfSchemaType(
                    firstChoice, secondChoice);
        }
    }

    /**
     * Parent type, element group and attribute group are assigned in this order, so a failure in a
     * later step can leave the earlier ones set.
     */
    private void finishInit(Element e) {
        try {
            Element complexElement = parseComplexContent(e);
            elementGroup = UnnamedGroupFactory.create(complexElement, getName(),
                    ff, header);
            attributeGroup = new AttributeGroup(complexElement, ff, header);
        }
        catch (InvalidSchemaException ime) {
            // remembered and thrown when the type is instantiated
            unsupported = ime;
        }
        initialized = true;
    }
    
    /**
     * Counts only children in the schema namespace with the given local name.
     */
    private int getNumberOfChildren(Element e, String elementName) {
        return e.getChildren(elementName, header.getNs()).size();
    }

    /**
     * With complexContent, the extension element replaces the type element as the holder of the
     * sequence and attributes. Its base attribute names the parent, which is resolved through the
     * complex type factory.
     */
    private Element parseComplexContent(Element e) throws InvalidSchemaException {
        Element complexElement;
        Element complexContent = e.getChild("complexContent", header.getNs());
        if (complexContent != null) {
            verifyComplexContentHeader(complexContent);
            Element extension = complexContent.getChild("extension", header.getNs());
            String parentTypeName = header.translateTypeReference(extension,
                    "base");
            parentType = ff.ctFactory().getType(parentTypeName);
            complexElement = extension;
        }
        else {
            complexElement = e;
        }
        // Whichever element holds the content is checked for the supported layout before the
        // groups are built from it.
        verifyElementAttributeBlock(complexElement);
        return complexElement;
    }

    /** Verify the complexContent header for an element type. */
    private void verifyComplexContentHeader(Element typeEl)
            throws InvalidSchemaException {
        // Exactly one child is allowed, and it must be an extension carrying a base attribute.
        List kids = typeEl.getChildren();
        assertTrue((kids.size() == 1),
                "BadSchema.UnsupportedComplexType.ExpectedExtension", typeEl, null);
        Element kid = (Element)kids.get(0);
        assertTrue(kid.getName().equals("extension"),
                     "BadSchema.UnsupportedComplexType.ExpectedExtension", typeEl, null);
        assertNotNull(kid.getAttribute("base"),
                "BadSchema.MissingComplexTypeBase.MissingBase", typeEl, null);
    }

    // The first child may be a sequence or a choice holding only elements
    // and group references; all remaining children must be attributes or
    // attribute groups.
    private void verifyElementAttributeBlock(Element e) throws InvalidSchemaException {
        // Becomes one when the first child is a sequence or choice. Example: a sequence, two
        // attributes and one attributeGroup give four children, and extension 1 plus three
        // attribute children equals four, so it passes. A sequence in second place counts as
        // neither and fails the final check.
        int extension = 0;
        List kids = e.getChildren();
        if (kids.size() == 0) {
            return;
        }
        Element firstEl = (Element)kids.get(0);
        String firstLabel = firstEl.getName();
        if (firstLabel.equals("sequence") ||
                firstLabel.equals("choice")) {
            // assert we only have elements in the sequence or choice
            assertTrue((firstEl.getChildren().size() ==
                    getNumberOfChildren(firstEl, "element") +
                    getNumberOfChildren(firstEl, "group")),
                    "BadSchema.UnsupportedComplexType.ExpectingNothingButElements", e, null);
            extension = 1;
        }

        int attributePlusGroupRefs = getNumberOfChildren(e, "attribute") + 
                getNumberOfChildren(e, "attributeGroup");
        assertTrue((kids.size() == (attributePlusGroupRefs+extension)),
                "BadSchema.UnsupportedComplexType.NothingButAttributes", e, null);
    }
        
    private void assertInitialized() throws InvalidSchemaException {
        if (!initialized) {
            throw new InvalidSchemaException(I18n.getEx("BadSchema.ComplexTypeNotInitialized", name));
        }
    }

    private void assertNotInitialized() throws InvalidSchemaException {
        if (initialized) {
            throw new InvalidSchemaException(I18n.getEx("BadSchema.ComplexTypeAlreadyInitialized", getName()));
        }
    }

    private void assertNotNull(Object o, String messageKey, Object location,
            Object element) throws InvalidSchemaException {
        SchemaAsserts.assertNotNull(o, messageKey, getName(), location, element);
    }

    private void assertTrue(boolean b, String messageKey, Object location,
            Object element) throws InvalidSchemaException {
        SchemaAsserts.assertTrue(b, messageKey, getName(), location, element);
    }

    /**
     * Walks the ancestors from the parent upward, recording each in an identity map. Meeting this
     * type again, or meeting any ancestor a second time, means the chain loops. Example: for A
     * extends B extends A, checking A reaches B, then finds A itself and throws.
     */
    private void assertNoInheritenceCycles() throws InvalidSchemaException {
        ComplexType parent = getParentType();
        Map visited = new IdentityHashMap();
        while (parent != null) {
            if (parent == this || visited.put(parent, parent) != null) {
                throw new InvalidSchemaException(I18n.getEx("BadSchema.ComplexTypeInheritenceCycle", getName()));
            }
            parent = parent.getParentType();
        }
    }

    public GroupComponent getMatchingGroupComponent(GroupComponent gc) {
        return elementGroup.getMatchingGroupComponent(gc);
    }

    /**
     * Equality and the hash code rest on the name only, so two definitions with the same name are
     * interchangeable as map keys.
     */
    public boolean equals(Object object) {
        if (this == object) return true;
        if ((object == null) || (getClass() != object.getClass())) return false;

        final ComplexType complexType = (ComplexType)object;

        if ((name != null) ?
            (!name.equals(complexType.name)):(complexType.name != null)) return false;

        return true;
    }

    public int hashCode() {
        return (name != null) ? name.hashCode() : 0;
    }

    /**
     * A later addition of an equal element replaces the stored one.
     */
    public void addComplexTypeElement(ComplexTypeElement cte) {
        complexTypeElements.put(cte, cte);
    }

    public ComplexTypeElement getMatchingComplexTypeElement(ComplexTypeElement cte) {
        return (ComplexTypeElement)complexTypeElements.get(cte);
    }
}
