package net.talvomex.cpe.schema;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.model.PolicyElement;

import org.jdom.Element;

/**
 * This class represents a "factory" for Complex Types. The code is basically a
 * factory/factory method pattern implementation. The client uses a
 * <code>ComplexTypeFactory</code> by calling <code>create()</code> passing in
 * an XML element (an XML representation of a complex schema type) in its
 * method signature. The factory will construct an instance of
 * <code>ComplexType</code>.
 */
public class ComplexTypeFactory extends SchemaComponentFactory
{
    /**
     * This Map maintains the types that are scoped to specific fields (as
     * opposed to the global scope).
     */
    private Map anonymousTypes = new HashMap();

    /**
     * The <code>FactoryFactory</code> use by this
     * <code>ComplexTypeFactory</code>.
     */
    private FactoryFactory ff;

    /** This is the application-specific context */
    private PluginContext context;

    /**
     * This Set maintains the types that must be checked to validate code
     * correctness.
     */
    private Set checkBaseComplexTypes = new HashSet();

    /**
     * This method creates a new <code>ComplexType</code> from a passed XML
     * element and a <code>SchemaHeader</code>.
     *
     * @param elem The XML element from which to create the new complex
     *        <code>ComplexType</code>.
     * @param header The <code>SchemaHeader</code> context in whcih to construct
     *        the new <code>ComplexType</code> (used to establish namespace
     *        bindings).
     *
     * @return a new <code>ComplexType</code>
     */
    public ComplexType create(Element elem, SchemaHeader header)
            throws InvalidSchemaException
    {
        // Customization has to come before construction. The customizer edits the element in
        // place, and the type only sees those changes if it is built afterwards.
        customizeComplexType(elem, header);
        return (ComplexType) internalCreate(elem, header);
    }


    /**
     * Customize the complex type element with the context's customizer, if
     * one is set.
     *
     * @param elem XSD complex type element
     * @param header Current schema header of the context
     */
    private void customizeComplexType(Element elem, SchemaHeader header)
    {
        // A customizer is optional. When none is set, the element is parsed unchanged.
        if (context.getCustomizer() != null) {
            context.getCustomizer().customizeComplexType(elem, header);
        }
    }


    /**
     * This method creates a new <code>ComplexType</code> from a passed XML
     * element and a <code>SchemaHeader</code> that is scoped to the
     * "anonymous types" map.
     *
     * @param elem The XML element from which to create the new complex
     *        <code>ComplexType</code>.
     * @param header The <code>SchemaHeader</code> context in whcih to construct
     *        the new <code>ComplexType</code> (used to establish namespace
     *        bindings).
     * @param spid The SPID of type.
     *
     * @return a new anonymous <code>ComplexType</code>
     */
    public ComplexType createAnonymous(Element elem, SchemaHeader header,
                                       String spid)
            throws InvalidSchemaException
    {
        // This follows the same order as create(): customize the element first, then build the
        // type.
        customizeComplexType(elem, header);
        // Anonymous types are not handed to the base factory. They are kept only in
        // anonymousTypes, keyed by spid.
        ComplexType type = new ComplexType(elem, ff, header, spid);
        // A later anonymous type with the same spid replaces the earlier one in the map.
        anonymousTypes.put(spid, type);
        return type;
    }


    /**
     * This method instantiates a new <code>List</code> of
     * <code>PolicyElement</code>s from a <code>ComplexType</code>. It looks
     * up a <code>ComplexType</code> based on the passed string parameter
     * (<code>spid</code>), and then calls <code>instantiate()</code> on
     * the looked-up <code>ComplexType</code> passing in the parent
     * <code>PolicyElement</code> and the instance name string.
     *
     * @param parent The parent <code>PolicyElement</code> whose field we will
     *        populate.
     * @param spid The SPID of <code>ComplexType</code> definition.
     * @param iName The instance name to assign to the top level
     *              <code>PolicyElement</code>.
     *
     * @return a <code>List</code> of <code>PolicyElement</code>s
     */
    public List instantiate(PolicyElement parent, String spid, String iName)
            throws InvalidSchemaException
    {
        // The lookup checks anonymous types first and then the named types of the base factory.
        ComplexType type = getType(spid);
        // An unknown spid is reported as a schema error instead of returning null.
        if (type == null) {
            throw new InvalidSchemaException(
                    I18n.getEx("BadSchema.ComplexTypeNotDefined", spid));
        }
        return type.instantiate(parent, iName);
    }


    /**
     * This method returns the <code>ComplexType</code> based on the passed
     * <code>spid</code> string.
     *
     * @param spid String representing the ComplexType to get (Note: this is the
     *        SPID of a top-level ComplexType)
     *
     * @return the <code>ComplexType</code> with the spid of
     *         <code>spid</code>
     */
    public ComplexType getType(String spid)
    {
        // An anonymous entry hides a top-level type that has the same spid.
        ComplexType type = (ComplexType) anonymousTypes.get(spid);
        if (type == null) {
            // Falls back to the named types. The result can still be null, so callers must check.
            type = (ComplexType) internalGetType(spid);
        }
        return type;
    }


    /**
     * This method is the standard constructor for the
     * <code>ComplexType</code> Factory. It takes in a <code>FactoryFactory</code> so
     * it can perform any sub-factory service requests required by its
     * subinstances.
     *
     * @param ff The <code>FactoryFactory</code> to use.
     * @param context The application specific context
     */
    public ComplexTypeFactory(FactoryFactory ff, PluginContext context)
    {
        this.ff = ff;
        this.context = context;
    }


    /**
     * This method returns a boolean indicating whether any of the check-base
     * <code>ComplexType</code>s have been instantiated (these are the
     * <code>ComplexType</code>s that are required to be instantiated in order
     * to validate the schema).
     *
     * @return a boolean indicating whether any of the
     *         <code>checkBaseComplexTypes</code> have been instantiated
     */
    public boolean haveCheckBaseTypesBeenInstatiated()
    {
        /*
         * Just need to check any one of the types....
         */
        Iterator it = checkBaseComplexTypes.iterator();
        // One instantiated check-base type is enough to return true. An empty set always gives
        // false.
        while (it.hasNext()) {
            ComplexType type = (ComplexType) it.next();
            if (type.hasBeenInstantiated()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Create a template <code>ComplexType</code> from the passed XML data.
     *
     * @param element Base schema element
     * @param schemaHeader current schema header
     *
     * @return Parsed schema object
     *
     * @throw InvalidSchemaException if anything goes wrong parsing input.
     *        Specific details to be added by caller
     */
    protected Object templateCreate(Element element, SchemaHeader schemaHeader)
            throws InvalidSchemaException
    {
        ComplexType type = new ComplexType(element, ff, schemaHeader);
        // Only types built through templateCreate are tracked. Types from createAnonymous never
        // enter checkBaseComplexTypes.
        trackIfCheckBase(type);
        return type;
    }


    /**
     * Create a new <code>ComplexType</code> with the specified name.
     *
     * <p>
     * Used to generate a "placeholder" schema component whose name is known
     * prior to parsing, but whose values are incompletely defined.
     * </p>
     *
     * @param name The name of the type to build
     *
     * @return type with the specified name
     */
    protected Object templateCreate(String name)
    {
        ComplexType type = new ComplexType(name);
        // Placeholders are tracked as well, using whatever isCheckBase reports for the name-only
        // instance.
        trackIfCheckBase(type);
        return type;
    }


    /**
     * Finish parsing the specified schema object from the input data.
     *
     * <p>
     * This method should be invoked no more than once per <code>Object</code>
     * created by <code>templateCreate</code>
     * </p>
     *
     * @param data Metadata to parse into an <code>ComplexType</code>
     * @param schemaHeader Base header to use for the parsing
     * @param object Object to be initialized
     *
     * @throws InvalidSchemaException if anything goes wrong parsing the schema
     */
    protected void templateInit(Element data, SchemaHeader schemaHeader,
                                Object object) throws InvalidSchemaException
    {
        ((ComplexType) object).init(data, ff, schemaHeader);
    }


    /**
     * Return the key for the specified object.
     *
     * <p>
     * This method is used to locate or create newly added instances of the
     * generic Object type.
     * </p>
     *
     * @param object Object to return the key for
     *
     * @return key for the specified object
     */
    protected String templateGetKey(Object object)
    {
        // The type name is the key returned to the base factory for this type.
        return ((ComplexType) object).getName();
    }


    /**
     * Keep track of types that must be checked for validating the schema. See
     * ComplexType.isCheckBase().
     *
     * @param type Type to keep track of
     */
    private void trackIfCheckBase(ComplexType type)
    {
        // The set holds each instance at most once, even if it is tracked again.
        if (type.isCheckBase()) {
            checkBaseComplexTypes.add(type);
        }
    }
}
