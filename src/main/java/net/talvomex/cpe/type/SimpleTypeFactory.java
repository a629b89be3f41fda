/*
 * Builds and caches SimpleType objects keyed by qualified type name, which is a namespace URI, a
 * colon, then a local name. The constructor registers the built-in XML Schema types. After that,
 * getType looks up names and create builds new types from schema simpleType elements. Each type
 * that create builds is stored under its own name, so it can be found by getType and used as a
 * base for later types. Plugin type classes come from the classpath or from jars that are resolved
 * against the schema location and loaded through one cached class loader per jar URL.
 */
package net.talvomex.cpe.type;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import net.talvomex.common.exceptions.RethrownException;
import net.talvomex.cpe.CpeAppletUtils;
import net.talvomex.cpe.CpeLogConstants;
import net.talvomex.cpe.I18n;
import net.talvomex.cpe.Log;
import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.plugins.DateTimePopupSimpleType;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.schema.SchemaStringConstants;
import net.talvomex.cpe.schema.TypeMap;
import net.talvomex.cpe.testdata.TestResourceLoader;
import net.talvomex.util.JarClassLoaderAndVerifier;
import net.talvomex.util.NativeJarClassLoaderAndVerifier;

import org.jdom.Element;

/**
 * Factory class to create simple type objects.
 */
public class SimpleTypeFactory implements SchemaStringConstants
{

    /**
     * Registry of every known type, keyed by qualified name; it is filled by the constructor,
     * getType and create, and it decides which base types createNormalSimpleType can extend.
     */
    private TypeMap simpleTypes = new TypeMap();
    /**
     * Cache of jar class loaders keyed by the resolved jar URL, shared by loadFromJar and
     * loadNativeFromJar, so that each jar URL gets one loader and repeated loads reuse its
     * classes.
     */
    private Map jarClassLoaderMap = new HashMap();
    /**
     * constructor arguments for custom simple type classes.
     */
    private static final Class SIMPLE_TYPE_CTOR_TEMPLATE[] = {
        SimpleTypeFactory.elementClass == null ? (SimpleTypeFactory.elementClass = classForName("org.jdom.Element")) : SimpleTypeFactory.elementClass,
        SimpleTypeFactory.schemaHeaderClass == null ? (SimpleTypeFactory.schemaHeaderClass = classForName("net.talvomex.cpe.schema.SchemaHeader")) : SimpleTypeFactory.schemaHeaderClass
    };

    /**
     * Qualified names of the built-in XML Schema types; the constructor uses them as registry
     * keys, so a schema base reference must translate to exactly one of these strings to be found.
     */
    public static final String BOOLEAN_TYPE_NAME = "http://www.w3.org/2001/XMLSchema" + ":boolean";
    public static final String NORMALIZED_STRING_TYPE_NAME = "http://www.w3.org/2001/XMLSchema" + ":normalizedString";
    public static final String STRING_TYPE_NAME = "http://www.w3.org/2001/XMLSchema" + ":string";
    public static final String TOKEN_TYPE_NAME = "http://www.w3.org/2001/XMLSchema" + ":token";
    public static final String BYTE_TYPE_NAME = "http://www.w3.org/2001/XMLSchema" + ":byte";
    public static final String SHORT_TYPE_NAME = "http://www.w3.org/2001/XMLSchema" + ":short";
    public static final String INT_TYPE_NAME = "http://www.w3.org/2001/XMLSchema" + ":int";
    public static final String LONG_TYPE_NAME = "http://www.w3.org/2001/XMLSchema" + ":long";
    public static final String UNSIGNED_BYTE_TYPE_NAME = "http://www.w3.org/2001/XMLSchema" + ":unsignedByte";
    public static final String UNSIGNED_SHORT_TYPE_NAME = "http://www.w3.org/2001/XMLSchema" + ":unsignedShort";
    public static final String UNSIGNED_INT_TYPE_NAME = "http://www.w3.org/2001/XMLSchema" + ":unsignedInt";
    public static final String UNSIGNED_LONG_TYPE_NAME = "http://www.w3.org/2001/XMLSchema" + ":unsignedLong";
    public static final String NONPOSITIVE_INT_TYPE_NAME = "http://www.w3.org/2001/XMLSchema" + ":nonPositiveInteger";
    public static final String NONNEGATIVE_INT_TYPE_NAME = "http://www.w3.org/2001/XMLSchema" + ":nonNegativeInteger";
    public static final String POSITIVE_INT_TYPE_NAME = "http://www.w3.org/2001/XMLSchema" + ":positiveInteger";
    public static final String NEGATIVE_INT_TYPE_NAME = "http://www.w3.org/2001/XMLSchema" + ":negativeInteger";
    public static final String DECIMAL_TYPE_NAME = "http://www.w3.org/2001/XMLSchema" + ":decimal";
    public static final String DATETIME_TYPE_NAME = "http://www.w3.org/2001/XMLSchema" + ":dateTime";
    public static final String DATE_TYPE_NAME = "http://www.w3.org/2001/XMLSchema" + ":date";
    public static final String TIME_TYPE_NAME = "http://www.w3.org/2001/XMLSchema" + ":time";
    public static final String DURATION_TYPE_NAME = "http://www.w3.org/2001/XMLSchema" + ":duration";

    /**
     * Names in the policy common namespace that createKnownType compares against the simpleType's
     * own name to pick a special type class.
     */
    public static final String IP_TYPE_NAME = "http://www.talvomex.net/cml/Core/PolicyCommon" + ":DottedStringIpv4Address";
    public static final String TRI_STATE_TYPE_NAME = "http://www.talvomex.net/cml/Core/PolicyCommon" + ":EnabledSpecifier";
    public static final String ORDERED_LIST_ORDINAL_TYPE_NAME = "http://www.talvomex.net/cml/Core/PolicyCommon" + ":OrderedListOrdinal";
    public static final String MUTEX_BOOLEAN_TYPE_NAME = "http://www.talvomex.net/cml/Core/PolicyCommon" + ":MutexBoolean";
    public static final String PREVENT_DELETE_TYPE_NAME = "http://www.talvomex.net/cml/Core/PolicyCommon" + ":PreventDelete";
    public static final String PREVENT_EDIT_TYPE_NAME = "http://www.talvomex.net/cml/Core/PolicyCommon" + ":PreventEdit";
    public static final String CHILD_ELEMENT_CHOOSER_TYPE_NAME = "http://www.talvomex.net/cml/Core/PolicyCommon" + ":ChildElementChooser";

    private static final String CML_COMMON_NS_DEPRECATED = "http://www.talvomex.net/cml/common";
    //old cml common namespace: these exist to keep the old cml schemas working.
    public static final String IP_TYPE_NAME_DEPRECATED = CML_COMMON_NS_DEPRECATED + ":DottedStringIpv4Address";
    public static final String TRI_STATE_TYPE_NAME_DEPRECATED = CML_COMMON_NS_DEPRECATED + ":EnabledSpecifier";
    public static final String ORDERED_LIST_ORDINAL_TYPE_NAME_DEPRECATED = CML_COMMON_NS_DEPRECATED + ":OrderedListOrdinal";
    public static final String MUTEX_BOOLEAN_TYPE_NAME_DEPRECATED = CML_COMMON_NS_DEPRECATED + ":MutexBoolean";
    public static final String PREVENT_DELETE_TYPE_NAME_DEPRECATED = CML_COMMON_NS_DEPRECATED + ":PreventDelete";
    public static final String PREVENT_EDIT_TYPE_NAME_DEPRECATED = CML_COMMON_NS_DEPRECATED + ":PreventEdit";
    public static final String PASSWORD_TYPE_NAME_DEPRECATED = CML_COMMON_NS_DEPRECATED + ":Password";


    /**
     * Context handed to every type through initSimpleType; create also asks its resource loader
     * whether dev mode is on.
     */
    private PluginContext pluginContext;

    /**
     * Convenience constructor that wraps a test resource loader, so the devMode flag ends up
     * deciding how create handles schema errors.
     */
    public SimpleTypeFactory(boolean devMode) {
        this(new PluginContext(new TestResourceLoader(devMode)));
    }

    public SimpleTypeFactory(PluginContext pluginContext)
    {
        this.pluginContext = pluginContext;
        // Each built-in type goes through initSimpleType so it carries the plugin context before
        // anyone can look it up.
        try {
            //built in simple types
            simpleTypes.put(BOOLEAN_TYPE_NAME, initSimpleType(new BooleanSimpleType()));
            simpleTypes.put(NORMALIZED_STRING_TYPE_NAME, initSimpleType(new RegExSimpleType()));
            simpleTypes.put(STRING_TYPE_NAME, initSimpleType(new MultiLineStringSimpleType()));
            simpleTypes.put(TOKEN_TYPE_NAME, initSimpleType(new TokenSimpleType()));
            simpleTypes.put(BYTE_TYPE_NAME, initSimpleType(new ByteSimpleType()));
            simpleTypes.put(SHORT_TYPE_NAME, initSimpleType(new ShortSimpleType()));
            simpleTypes.put(INT_TYPE_NAME, initSimpleType(new IntSimpleType()));
            simpleTypes.put(LONG_TYPE_NAME, initSimpleType(new LongSimpleType()));
            simpleTypes.put(UNSIGNED_BYTE_TYPE_NAME, initSimpleType(new UnsignedByteSimpleType()));
            simpleTypes.put(UNSIGNED_SHORT_TYPE_NAME, initSimpleType(new UnsignedShortSimpleType()));
            simpleTypes.put(UNSIGNED_INT_TYPE_NAME, initSimpleType(new UnsignedIntSimpleType()));
            simpleTypes.put(UNSIGNED_LONG_TYPE_NAME, initSimpleType(new UnsignedLongSimpleType()));
            simpleTypes.put(NONPOSITIVE_INT_TYPE_NAME, initSimpleType(new NonPositiveIntSimpleType()));
            simpleTypes.put(NONNEGATIVE_INT_TYPE_NAME, initSimpleType(new NonNegativeIntSimpleType()));
            simpleTypes.put(POSITIVE_INT_TYPE_NAME, initSimpleType(new PositiveIntSimpleType()));
            simpleTypes.put(NEGATIVE_INT_TYPE_NAME, initSimpleType(new NegativeIntSimpleType()));
            simpleTypes.put(DECIMAL_TYPE_NAME, initSimpleType(new DecimalSimpleType()));
            // dateTime and date share one component class and differ only in the parsing strategy
            // passed in.
            simpleTypes.put(DATETIME_TYPE_NAME, initSimpleType(new DateTimePopupSimpleType(new SchemaDateTimeStrategy())));
            simpleTypes.put(DATE_TYPE_NAME, initSimpleType(new DateTimePopupSimpleType(new SchemaDateStrategy())));
            simpleTypes.put(TIME_TYPE_NAME, initSimpleType(new TimeSimpleType()));
            simpleTypes.put(DURATION_TYPE_NAME, initSimpleType(new DurationSimpleType()));

        } catch (InvalidSchemaException e) {
            // Building a built-in type should not raise a schema error; if one does, it is wrapped
            // in an unchecked exception so the constructor does not have to declare it.
            throw new RethrownException(e);
        }


    }


    /**
     * Returns the registered type for a qualified name; an unknown name is logged once and then
     * cached as an UnsupportedSimpleType, so later lookups of that name return the same
     * placeholder without logging again.
     */
    public SimpleType getType(String name) throws InvalidSchemaException
    {
        SimpleType type = (SimpleType)simpleTypes.get(name);

        if (type == null)
        {
            Log.log(CpeLogConstants.UNSUPPORTED_SIMPLE_TYPE, I18n.getEx("BadSchema.UndefinedSimpleType"));
            type = new UnsupportedSimpleType(name);
            simpleTypes.put(name, type);
        }

        return type;
    }

    /**
     * Builds a type from a simpleType element: createKnownType chooses the class, and a null
     * result (no base attribute, or an unregistered base) becomes an UnsupportedSimpleType.
     */
    public SimpleType create(Element simpleType, SchemaHeader header) throws InvalidSchemaException
    {
        SimpleType newType;
        try {
            newType = createKnownType(simpleType, header);
            if (newType == null) {
                Log.log(CpeLogConstants.UNSUPPORTED_SIMPLE_TYPE, I18n.getEx("BadSchema.UnsupportedSimpleType"));
                newType = new UnsupportedSimpleType(simpleType, header);
            }
        } catch (InvalidSchemaException e) {
            // Only in dev mode is a schema error downgraded to a logged stack trace and an
            // UnsupportedSimpleType; otherwise it propagates to the caller.
            if (pluginContext.getResouceLoader().isDevMode()) {
                String ex = stackTraceToString(e);
                Log.log(CpeLogConstants.UNSUPPORTED_SIMPLE_TYPE, I18n.getEx("BadSchema.UnsupportedSimpleTypeEX", ex));
                newType = new UnsupportedSimpleType(simpleType, header);
            } else
                throw e;

        }

        // Registering under the type's own name replaces any earlier entry with that name,
        // including built-ins, and makes the type available as a base for simpleType elements
        // processed later.
        simpleTypes.put(newType.getName(), newType);
        // The context is set before init runs, so init can rely on it.
        initSimpleType(newType);
        newType.init();
        return newType;
    }

    /**
     * Augment newly created simple type with the plugin context of this type factory.
     * @param newType newly created simple type object.
     * @return The same newly created simple type object, initialised.
     */
    private SimpleType initSimpleType(SimpleType newType) {
        newType.setContext(pluginContext);
        return newType;
    }

    /**
     * Captures the exception's full stack trace as text for the dev-mode log message, using the
     * platform default encoding both ways.
     */
    private String stackTraceToString(Exception e) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        e.printStackTrace(new PrintStream(baos));
        return new String(baos.toByteArray());
    }


    /**
     * Chooses the type class in a fixed order: an explicit classname attribute in the CPE
     * namespace first, then an enumeration child (TriState for the EnabledSpecifier names,
     * otherwise plain enumeration), then the IP and deprecated Password names, and finally a copy
     * of the registered base type's class.
     */
    private SimpleType createKnownType(Element simpleType, SchemaHeader header) throws InvalidSchemaException
    {
        Element baseElement = SimpleType.getBaseElement(simpleType, header);
        // The base is read from whatever element SimpleType.getBaseElement returns; a missing base
        // attribute yields null, which create turns into an unsupported type.
        String baseType = baseElement.getAttributeValue("base");

        if (baseType == null)
        {
            return null;
        }

        // The base reference is converted to the registry's namespace-URI form; for example, a
        // prefixed reference to the XML Schema int type must come out as INT_TYPE_NAME to match
        // the built-in entry.
        baseType = header.translateTypeReference(baseType);

        String name = SimpleType.getNameFromElement(simpleType, header);
        //see if this type has a class reference.
        String typeClassName = simpleType.getAttributeValue("classname", header.getCpeNs());
        if (typeClassName != null)
        {
            return createCustomSimpleType(simpleType, header, name, typeClassName);
        }
        if (baseElement.getChild("enumeration", header.getNs()) != null)
        {
            // Both the current and the deprecated EnabledSpecifier names map to
            // TriStateSimpleType; any other enumerated type becomes an EnumerationSimpleType.
            if (name.equals(TRI_STATE_TYPE_NAME) || name.equals(TRI_STATE_TYPE_NAME_DEPRECATED))
            {
                return new TriStateSimpleType(simpleType, header);

            } else
            { //it's an enum
                return new EnumerationSimpleType(simpleType, header);
            }
        } else if (name.equals(IP_TYPE_NAME) || name.equals(IP_TYPE_NAME_DEPRECATED))
        {
            return new IpSimpleType(simpleType, header);
        }
        else if (name.equals(PASSWORD_TYPE_NAME_DEPRECATED)) {
            return new PasswordSimpleType(simpleType, header);
        } else
        {
            // Any other type is treated as a restriction of an already registered base.
            return createNormalSimpleType(simpleType, header, baseType);
        }

    }

    /**
     * Instantiates the base type's own class through its (Element, SchemaHeader) constructor; for
     * example, a type whose base is INT_TYPE_NAME becomes a new IntSimpleType. Returns null when
     * the base is not registered.
     */
    private SimpleType createNormalSimpleType(Element simpleType, SchemaHeader header, String baseType) throws InvalidSchemaException
    {
        if (simpleTypes.containsKey(baseType))
        {
            SimpleType parentType = (SimpleType) simpleTypes.get(baseType);
            Class parentTypeClass = parentType.getClass();
            Object[] ctorArgs = {simpleType, header};

            try
            {
                // getDeclaredConstructor also finds non-public constructors such as the protected
                // ones on TimeSimpleType; newInstance still applies the normal access check.
                Constructor ctor = parentTypeClass.getDeclaredConstructor(SIMPLE_TYPE_CTOR_TEMPLATE);
                return (SimpleType)ctor.newInstance(ctorArgs);
            }
            catch (InvocationTargetException ex)
            {
                // A schema error thrown inside the constructor is unwrapped so that create's
                // dev-mode handling sees it as an InvalidSchemaException; other failures are
                // wrapped unchecked.
                if (ex.getTargetException() instanceof InvalidSchemaException)
                {
                    throw (InvalidSchemaException)ex.getTargetException();
                }
                throw new RethrownException(ex);
            }
            catch (NoSuchMethodException ex)
            {
                throw new RethrownException(ex);
            }
            catch (IllegalAccessException ex)
            {
                throw new RethrownException(ex);
            }
            catch (InstantiationException ex)
            {
                throw new RethrownException(ex);
            }
        }

        return null;
    }

    /**
     * Loads the class named by the classname attribute and calls its public (Element,
     * SchemaHeader) constructor. Checked failures such as a missing class, a failed jar
     * verification or an I/O error become an InvalidSchemaException naming the class and type;
     * runtime and schema exceptions pass through unchanged.
     */
    private SimpleType createCustomSimpleType(Element simpleType, SchemaHeader header, String name, String typeClassName) throws
            InvalidSchemaException {
        String javaClassJarPath = simpleType.getAttributeValue("nativeClassJar", header.getCpeNs());
        String anyJavaClassJarPath = simpleType.getAttributeValue("classJar", header.getCpeNs());
        try {
            final Object[] ctorArgs = null;
            Class javaClassJarClass = loadPluginClass(header, typeClassName, javaClassJarPath, anyJavaClassJarPath);
            Constructor ctor = javaClassJarClass.getConstructor(
                    new Class[]{
                            elementClass == null ? (elementClass = classForName("org.jdom.Element")) : elementClass,
                            schemaHeaderClass == null ? (schemaHeaderClass = classForName("net.talvomex.cpe.schema.SchemaHeader")) : schemaHeaderClass
                    });
            return (SimpleType) ctor.newInstance(new Object[]{
                    simpleType,
                    header});
        } catch (InvalidSchemaException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new InvalidSchemaException(ex,
                    I18n.getEx("BadSchema.ClassForSimpleTypeNotFound", typeClassName, name, ex.getMessage()),
                    I18n.getEx("BadSchema.ClassForSimpleTypeNotFound.Detalis", typeClassName));
        }
    }

    /**
     * A nativeClassJar path uses the native loader only when CpeAppletUtils reports that no applet
     * is running. Otherwise a jar path goes through loadFromJar, preferring nativeClassJar over
     * classJar when both are given. With neither path, the class is looked up on the classpath.
     */
    private Class loadPluginClass(SchemaHeader header, String typeClassName, String javaClassJarPath, String anyJavaClassJarPath) throws
            ClassNotFoundException, GeneralSecurityException,
            IOException {
        Class result;
        if (javaClassJarPath != null && !CpeAppletUtils.isAppletRunning()) {
            result = loadNativeFromJar(header, typeClassName, javaClassJarPath);
        } else if (anyJavaClassJarPath != null || javaClassJarPath != null) {
            String jarPath = javaClassJarPath != null ? javaClassJarPath : anyJavaClassJarPath;
            result = loadFromJar(header, typeClassName, jarPath);
        } else {
            //assume the class is on the classpath.
            result = Class.forName(typeClassName);
        }
        return result;
    }

    /**
     * Resolves the jar path relative to the schema's parent location, so a relative path such as
     * "plugins/x.jar" sits beside the schema. It creates the verifying loader for that URL only on
     * first use and then delegates to this factory's class loader as parent.
     */
    public Class loadFromJar(SchemaHeader header, String typeClassName, String javaClassJarPath) throws GeneralSecurityException,
            IOException, ClassNotFoundException {
        JarClassLoaderAndVerifier jarClassLoader;
        URL signedJarUrl = new URL(header.getSchemaLocationParent(), javaClassJarPath);
        jarClassLoader = (JarClassLoaderAndVerifier) jarClassLoaderMap.get(signedJarUrl);
        if (jarClassLoader == null) {
            jarClassLoader = new JarClassLoaderAndVerifier(signedJarUrl, this.getClass().getClassLoader(), "cpeKeystore");
            jarClassLoaderMap.put(signedJarUrl, jarClassLoader);
        }
        return jarClassLoader.loadClass(typeClassName);
    }

    /**
     * Same URL resolution and per-URL caching as loadFromJar, but this constructor takes no parent
     * class loader argument.
     */
    public Class loadNativeFromJar(SchemaHeader header, String typeClassName, String javaClassJarPath) throws GeneralSecurityException,
            IOException, ClassNotFoundException {
        NativeJarClassLoaderAndVerifier jarClassLoader;
        URL signedJarUrl = new URL(header.getSchemaLocationParent(), javaClassJarPath);
        jarClassLoader = (NativeJarClassLoaderAndVerifier) jarClassLoaderMap.get(signedJarUrl);
        if (jarClassLoader == null) {
            jarClassLoader = new NativeJarClassLoaderAndVerifier(signedJarUrl, "cpeKeystore");
            jarClassLoaderMap.put(signedJarUrl, jarClassLoader);
        }
        return jarClassLoader.loadClass(typeClassName);
    }


    /**
     * Resolves a class that must be present and turns a missing class into a NoClassDefFoundError
     * that keeps the original exception as its cause.
     */
    static Class classForName(java.lang.String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
/**
 * Lazily filled caches for the Element and SchemaHeader classes, shared by the static constructor
 * template and createCustomSimpleType; whichever runs first sets them through classForName.
 */
static Class elementClass;
static Class schemaHeaderClass;

}
