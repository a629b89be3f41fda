package net.talvomex.cpe.schema;

import org.jdom.Element;

/**
 * This is the <code>Factory</code> class for <code>Group</code>s. It instantiate
 * <code>Group</code>s from an XML document.
 */
public class GroupFactory extends SchemaComponentFactory
{
    /** Reference to the top-level factory factory */
    private FactoryFactory ff;

    /**
     * This method creates a new <code>Group</code> from a passed XML element
     * and a <code>SchemaHeader</code>.
     *
     * @param elem The XML element from which to create the new group
     *        <code>Group</code>.
     * @param schemaHeader The <code>SchemaHeader</code> context in whcih to
     *        construct the new <code>Group</code> (used to establish namespace
     *        bindings).
     *
     * @return a new <code>Group</code>
     */
    public Group create(Element elem, SchemaHeader schemaHeader)
            throws InvalidSchemaException
    {
        // The cast holds because templateCreate builds every group stored by this factory.
        return (Group) internalCreate(elem, schemaHeader);
    }


    /**
     * Get the specified Group based on its name.
     *
     * @param name Name of the group to return
     *
     * @return the specified <code>Group</code>
     */
    public Group getGroup(String name)
    {
        // A placeholder from templateCreate(String) stays uninitialized until templateInit runs,
        // and its methods throw until then.
        return (Group) internalGetType(name);
    }


    /**
     * This constructor simply populates the <code>FactoryFactory</code> field,
     * allowing for the sharing and reuse factories.
     *
     * @param ff The <code>FactoryFactory</code> to use.
     */
    public GroupFactory(FactoryFactory ff)
    {
        // This only stores the reference, because FactoryFactory calls it while still under
        // construction.
        this.ff = ff;
    }


    /**
     * Create a template <code>Group</code> from the passed XML data.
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
        // Top-level groups are parsed with a null nesting. UnnamedGroupFactory builds the actual
        // group.
        return UnnamedGroupFactory.create(element, null, ff, schemaHeader);
    }


    /**
     * Finish parsing the specified schema object from the input data.
     *
     * <p>
     * This method initializes a <code>GroupProxy</code> created by
     * <code>templateCreate</code>. It should be invoked no more than once per
     * <code>Object</code>.
     * </p>
     *
     * @param data Metadata to parse into an <code>Group</code>
     * @param schemaHeader Base header to use for the parsing
     * @param object Object to be initialized
     *
     * @throws InvalidSchemaException if anything goes wrong parsing the schema
     */
    protected void templateInit(Element data, SchemaHeader schemaHeader,
                                Object object) throws InvalidSchemaException
    {
        ((GroupProxy) object).init(data, null, ff, schemaHeader);
    }


    /**
     * Create a new <code>Group</code> with the specified name.
     *
     * <p>
     * Used to generate a "placeholder" schema component whose name is known
     * prior to parsing, but whose values are incompletely defined.
     * </p>
     *
     * @param name The name of the group to build
     *
     * @return group with the specified name
     */
    protected Object templateCreate(String name)
    {
        // The proxy lets references to this group resolve before its definition is parsed,
        // including circular ones.
        return new GroupProxy(name);
    }


    /**
     * Return the key for the specified object.
     *
     * <p>
     * This method is used to locate or create newly added instances of the
     * generic <code>Object</code> type.
     * </p>
     *
     * @param object Object to return the key for
     *
     * @return key for the specified object
     */
    protected String templateGetKey(Object object)
    {
        return ((Group) object).getName();
    }
}
