package net.talvomex.cpe.schema;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.plugins.tableFilter.ColumnFilter;
import net.talvomex.cpe.plugins.tableFilter.RowFilter;
import net.talvomex.cpe.type.SimpleTypeFactory;

import org.jdom.Element;

/**
 * Utility class to assist with dynamic loading of column and row filters.
 */
public class FilterParser implements SchemaStringConstants
{
    /**
     * These Class objects are loaded lazily on first use and reused afterwards.
     */
    static Class columnFilterClass;

    static Class rowFilterClass;

    static Class stringClass;

    /**
     * Parse a ColumnFilter, and validate that the specified class adheers to
     * the proper API
     *
     * @param ff Factory factory to use to construct the class's SimpleType
     * @param schemaHeader Current schema header
     * @param elem The complexType being defined
     * @return A class object representing a column filter, or null if none
     * @throws InvalidSchemaException If the class cannot be found, is not a
     * 		child of ColumnFilter, or more than one is defined
     */
    public static Class parseColumnFilterClass(
            FactoryFactory ff,
            SchemaHeader schemaHeader,
            Element elem)
    {
        if (columnFilterClass == null) {
            // A missing class surfaces as NoClassDefFoundError from loadClass.
            columnFilterClass = loadClass("net.talvomex.cpe.plugins.tableFilter.ColumnFilter");
        }
        List filters = parseFilterClasses(
                columnFilterClass,
                ff, schemaHeader, elem,
                "columnFilterClassDef", "ColumnFilter");
        // At most one column filter may be declared. Zero entries means the type has no column
        // filter.
        if (filters.size() == 1) {
            return (Class) filters.get(0);
        } else if (filters.size() > 1) {
            // More than one entry is a schema error. This constructor takes the description first
            // and the location second.
            throw new InvalidSchemaException(
                    I18n.getEx("BadSchema.ColumnFilter.Definition"),
                    CmlUtils.getIdentifyingLocation(elem));
        } else {
            return null;
        }
    }


    /**
     * Parse the row filters, and validate that the specified class adheers to
     * the proper API.
     *
     * @param ff Factory factory to use to construct The class's SimpleType
     * @param schemaHeader Current schema header
     * @param elem The complexType being defined
     * @return A list of the row filters that should be initialized.
     * @throws InvalidSchemaException If the class cannot be found, or is not a
     * 		child of RowFilter
     */
    public static List parseRowFilterClasses(
            FactoryFactory ff,
            SchemaHeader schemaHeader,
            Element elem)
    {
        if (rowFilterClass == null) {
            // The class is resolved on first use, just as for column filters.
            rowFilterClass = loadClass("net.talvomex.cpe.plugins.tableFilter.RowFilter");
        }
        return parseFilterClasses(
                rowFilterClass,
                ff, schemaHeader, elem,
                "rowFilterClassDef", "RowFilter");
    }


    /**
     * Parse a set of filters from the schema, ensuring they are consistent with
     * the specified base class. These filters are loaded, and returned in a
     * list.
     *
     * @param baseClass Class every filter must be assignable to
     * @param ff Factory factory used to load filter classes from jars
     * @param schemaHeader Current schema header
     * @param elem The complexType being defined
     * @param attrName Name of the filter attribute to load
     * @param label Partial error message tag for use in exception reporting
     * @return A list of the filter classes that should be initialized.
     * @throws InvalidSchemaException If a class cannot be found, or is not a
     * 		child of baseClass
     */
    public static List parseFilterClasses(
            Class baseClass,
            FactoryFactory ff,
            SchemaHeader schemaHeader,
            Element elem,
            String attrName,
            String label)
    {
        List filters = new ArrayList();
        // The map is keyed by class name, so a class listed twice appears once with the last jar
        // given. HashMap order is unspecified, so the list need not follow the attribute order.
        Map classMap = getFilterMap(schemaHeader, elem, attrName);
        Iterator it = classMap.keySet().iterator();
        while (it.hasNext()) {
            String filterClassName = (String) it.next();
            String filterClassJar = (String) classMap.get(filterClassName);
            try {
                Class filterClassType = null;
                // With no jar, or an empty one after the colon, the class comes from the current
                // class path. Otherwise the SimpleTypeFactory loads it from the named jar.
                if (filterClassJar == null || filterClassJar.length() < 1) {
                    filterClassType = Class.forName(filterClassName);
                } else {
                    SimpleTypeFactory stFactory = ff.stFactory();
                    filterClassType = stFactory.loadFromJar(
                            schemaHeader, filterClassName, filterClassJar);
                }
                // The type check runs before test construction, so a class of the wrong kind is
                // never instantiated.
                if (baseClass.isAssignableFrom(filterClassType)) {
                    // Building a throwaway instance here makes a failing constructor a schema
                    // error at load time.
                    testConstruction(filterClassType);
                    filters.add(filterClassType);
                } else {
                    throw new InvalidSchemaException(I18n.getEx(
                            "BadSchema." + label + ".ClassInvalid",
                            CmlUtils.getIdentifyingLocation(elem),
                            filterClassName));
                }
            } catch (InvalidSchemaException e) {
                // Schema and runtime errors pass through unchanged. Only checked exceptions from
                // class loading and reflection are wrapped.
                throw e;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                // With this constructor the localized text is stored as details, and the message
                // is taken from the cause.
                throw new InvalidSchemaException(
                        e,
                        I18n.getEx(
                                "BadSchema." + label + ".Failure",
                                CmlUtils.getIdentifyingLocation(elem),
                                filterClassName));
            }
        }
        return filters;
    }


    /**
     * Test that we can instantiate the passed class type by constructing a
     * throwaway instance.
     *
     * @param filterClassType A class representing a filter to try
     * 		constructing
     * @throws Exceptions of this method are the same exceptions thrown by
     * 		the filter constructor
     */
    private static void testConstruction(Class filterClassType)
            throws IllegalAccessException, NoSuchMethodException,
            InvocationTargetException, InstantiationException
    {
        // Column filters need a public (String, String) constructor and row filters a no-argument
        // one. A class of neither kind is not constructed.
        if (columnFilterClass == null) {
            columnFilterClass = loadClass("net.talvomex.cpe.plugins.tableFilter.ColumnFilter");
        }
        if (columnFilterClass.isAssignableFrom(filterClassType)) {
            // The instance is discarded; only whether the constructor succeeds matters.
            constructColumnFilter("Test", "Test", filterClassType);
        } else {
            if (rowFilterClass == null) {
                rowFilterClass = loadClass("net.talvomex.cpe.plugins.tableFilter.RowFilter");
            }
            if (rowFilterClass.isAssignableFrom(filterClassType)) {
                constructRowFilter(filterClassType);
            }
        }
    }


    /**
     * Load a filter configuration from the schema.
     *
     * @param header Current schema context
     * @param elem Child of the type corresponding to the table
     * @param attrName The attribute in the element to read the filters from
     *
     * @return Map of class names -> configuration values
     */
    private static Map getFilterMap(SchemaHeader header, Element elem,
                                    String attrName)
    {
        Map map = new HashMap();

        String value = CmlUtils.getCpeAttribute(attrName, elem, header);

        if (value != null) {
            // For example, "a.Foo:x.jar,b.Bar" gives {a.Foo=x.jar, b.Bar=null}. Only the first
            // colon splits, and tokens are not trimmed, so spaces stay in names.
            StringTokenizer tokenizer = new StringTokenizer(value, ",");
            while (tokenizer.hasMoreTokens()) {
                String nextFilter = tokenizer.nextToken();
                int nameValSep = nextFilter.indexOf(":");
                String name;
                String val = null;
                if (nameValSep == -1) {
                    name = nextFilter;
                } else {
                    name = nextFilter.substring(0, nameValSep);
                    val = nextFilter.substring(nameValSep + 1, nextFilter.length());
                }
                map.put(name, val);
            }
        }

        return map;
    }


    /**
     * Convenience method to construct a ColumnFilter.
     *
     * @param field Field name of the report column to be filtered
     * @param value Configuration value for the filter (optional)
     * @param filterClass Which kind of filter to instantiate
     *
     * @return A ColumnFilter with the specified configuration
     *
     * @throws NoSuchMethodException     From the constructor of the column
     * 		filter
     * @throws IllegalAccessException    From the constructor of the column
     * 		filter
     * @throws InvocationTargetException From the constructor of the column
     * 		filter
     * @throws InstantiationException    From the constructor of the column
     * 		filter
     */
    public static ColumnFilter constructColumnFilter(
            String field,
            String value,
            Class filterClass)
            throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, InstantiationException
    {
        Class[] parms = new Class[2];
        // Both constructor parameters are String. This line fills the cache and the next line
        // reuses it.
        parms[0] = stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
        parms[1] = stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
        // getConstructor finds only public constructors.
        Constructor constructorMethod = filterClass.getConstructor(parms);
        Object[] parmsVal = new Object[2];
        parmsVal[0] = field;
        parmsVal[1] = value;
        // Anything the filter constructor throws arrives wrapped in InvocationTargetException.
        return (ColumnFilter) constructorMethod.newInstance(parmsVal);
    }


    /**
     * Convenience method to construct a RowFilter.
     *
     * @param filterClass Which kind of filter to instantiate
     *
     * @return A new RowFilter
     *
     * @throws IllegalAccessException From instantiating the filter
     * @throws InstantiationException From instantiating the filter
     */
    public static RowFilter constructRowFilter(Class filterClass)
            throws IllegalAccessException, InstantiationException
    {
        // Class.newInstance needs an accessible no-argument constructor.
        return (RowFilter) filterClass.newInstance();
    }


    /**
     * Load the given class by name.
     *
     * @param className Name of the class to load
     *
     * @return Loaded Class
     */
    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turning the error into an Error spares callers from declaring
            // ClassNotFoundException, and the original is kept as the cause.
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
    }
}
