package net.talvomex.cpe.schema;

import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.testdata.TestResourceLoader;
import net.talvomex.cpe.type.SimpleTypeFactory;

/**
 * This class is a metafactory that makes it easier to create all the required
 * factories.
 */
public class FactoryFactory
{
    /**
     * The singular <code>SimpleTypeFactory</code> used by the receiving
     * <code>FactoryFactory</code>.
     */
    private SimpleTypeFactory theStFactory;

    /**
     * The singular <code>AttributeGroupFactory</code> used by the receiving
     * <code>FactoryFactory</code>.
     */
    private AttributeGroupFactory theAgFactory;

    /**
     * The singular <code>ComplexTypeFactory</code> used by the receiving
     * <code>FactoryFactory</code>.
     */
    private ComplexTypeFactory theCtFactory;

    /**
     * The singular <code>GroupFactory</code> used by the receiving
     * <code>FactoryFactory</code>
     */
    private GroupFactory theGroupFactory;

    /**
     * The main constructor for the the <code>FactoryFactory</code> class.
     *
     * @param context Application-specific information with which to configure
     * 		the factory factory
     */
    public FactoryFactory(PluginContext context)
    {
        // The caller's context, including any customizer it already holds, is passed to the
        // factories.
        instantiateFactories(context);
    }


    /**
     * For testing purposes, will construct all associated factory instances,
     * including the <code>ComplexTypeFactory</code>, with the specfied testing
     * and cusomization Settings.
     *
     * @param test Flag that indicates whether the factory is being used to
     *        test
     * @param customizer Customization behavior
     */
    public FactoryFactory(boolean test,
                          ComplexTypeCustomizer customizer)
    {
        // The test constructors build their own context around a TestResourceLoader.
        PluginContext context = new PluginContext(
                new TestResourceLoader(test));
        // The customizer may be null. ComplexTypeFactory then skips customization.
        context.setCustomizer(customizer);
        instantiateFactories(context);
    }


    /**
     * For testing purposes, will construct all associated factory instances,
     * including the <code>ComplexTypeFactory</code>, with the specfied testing
     * setting.
     *
     * @param test Flag that indicates whether the factory is being used to
     *        test
     */
    public FactoryFactory(boolean test)
    {
        // A null customizer means complex type elements are not customized.
        this(test, null);
    }


    /**
     * Create all the factories used by the schema
     *
     * @param context Information with which to configure the factory.
     */
    private void instantiateFactories(PluginContext context)
    {
        // Each factory receives this FactoryFactory before construction finishes. The
        // ComplexTypeFactory and GroupFactory constructors only store the reference and reach the
        // other factories later.
        this.theStFactory = new SimpleTypeFactory(context);
        // Only SimpleTypeFactory and ComplexTypeFactory get the context, which is where the
        // customizer is kept.
        this.theCtFactory = new ComplexTypeFactory(this, context);
        this.theAgFactory = new AttributeGroupFactory(this);
        this.theGroupFactory = new GroupFactory(this);
    }


    /**
     * This method returns the singular <code>SimpleTypeFactory</code>.
     *
     * @return the one and only <code>SimpleTypeFactory</code> associated with
     *         the receiving <code>FactoryFactory</code>.
     */
    public SimpleTypeFactory stFactory()
    {
        // Each accessor returns the same instance for the life of this FactoryFactory, so all
        // parsing through it shares those factories and the types they store.
        return theStFactory;
    }


    /**
     * This method returns the singular <code>AttributeGroupFactory</code>.
     *
     * @return the one and only <code>AttributeGroupFactory</code> associated
     *         with the receiving <code>FactoryFactory</code>.
     */
    public AttributeGroupFactory agFactory()
    {
        return theAgFactory;
    }


    /**
     * This method returns the singular <code>ComplexTypeFactory</code>.
     *
     * @return the one and only <code>ComplexTypeFactory</code> associated with
     *         the receiving <code>FactoryFactory</code>.
     */
    public ComplexTypeFactory ctFactory()
    {
        return theCtFactory;
    }


    /**
     * This method returns the singular <code>GroupFactory</code>.
     *
     * @return the one and only <code>GroupFactory</code> associated with the
     *         receiving <code>FactoryFactory</code>
     */
    public GroupFactory groupFactory()
    {
        return theGroupFactory;
    }
}
