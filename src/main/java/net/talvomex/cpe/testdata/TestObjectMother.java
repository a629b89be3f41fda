/*
 * Builds TestResourceLoader instances over fixed test schemas and policy stores, so that tests can
 * get a configured loader in one call. Most factories first assert that the
 * unsupported-simple-type log is null. Several then install a set of message strings on the static
 * Log through setMessageFilter, and that setting outlives the call. destroyTestDataCpeFrameStreams
 * clears the filter with null and repeats the assertion, so it belongs after a test that used one
 * of these factories. The filtering factory also fills a search index with thirteen fixed entries
 * before handing back its loader.
 */
package net.talvomex.cpe.testdata;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import net.talvomex.cpe.CpeLogConstants;
import net.talvomex.cpe.I18n;
import net.talvomex.cpe.Log;
import net.talvomex.cpe.NullSchemaDataStore;
import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.cpe.PolicySaveListener;
import net.talvomex.cpe.TestPolicyDataStore;
import net.talvomex.cpe.schema.FactoryFactory;
import net.talvomex.cpe.schema.ResourceLoadingException;

import org.jdom.Namespace;

/**
 * A collection of static utility methods used to load test data.
 */
public class TestObjectMother
{
    /**
     * Namespace URI of the TestData1a schema, kept here so tests can build or look up elements in
     * it.
     */
    public static final Namespace TEST_DATA_1A_NS = Namespace.getNamespace("http://www.talvomex.net/cpe/testData1a");
    /**
     * Policy store built with null for both its stream and its listener. This one instance is
     * shared by every factory below that passes nullStrategy.
     */
    private static PolicyDataStore nullStrategy = new TestPolicyDataStore(null, null);

    /**
     * Fourteen leaf names. "setting1" comes first, and the other thirteen are, in the same order,
     * the ids that createTestDataFilteringLoader passes to createIndexEntry.
     */
    public static final String[] TEST_DATA_FILTERING_ALL_LEAFS = {
        "setting1",    "check0",    "check1",    "ftpCheck2",
        "check3",    "ftpCheck4",    "check5",    "check6",
        "ftpCheck7", "httpCheck8", "check9", "service1",
        "httpService2", "ftphttpService3",};

    /**
     * Wraps the listener in a new TestPolicyDataStore with no policy stream and delegates to the
     * store overload.
     */
    public static TestResourceLoader createTestDataCpeFrameLoader(PolicySaveListener pagl) throws ResourceLoadingException
    {
        return createTestDataCpeFrameLoader(new TestPolicyDataStore(null, pagl));
    }

    public static TestResourceLoader createTestDataCpeFrameLoader(PolicyDataStore streamStrategy) throws ResourceLoadingException
    {
        // This assertion runs before the loader is built, so it checks the log state left by
        // earlier tests rather than anything this schema produces.
        Log.assertLogIsNull(CpeLogConstants.UNSUPPORTED_SIMPLE_TYPE);
        TestResourceLoader result = new TestResourceLoader(
            streamStrategy,
            new NullSchemaDataStore(),
            new String[] {
                "TestDataCpeFrame.xsd",
            });

        // Each entry is the finished text returned by I18n.getEx, with the qualified type name as
        // argument where one is given. The filter therefore holds formatted messages, not keys.
        final Set messageFilter = new HashSet();
        messageFilter.add(I18n.getEx("BadSchema.UndefinedSimpleType"));
        messageFilter.add(I18n.getEx("BadSchema.UnsupportedSimpleType"));
        messageFilter.add(I18n.getEx("BadSchema.UnsupportedSimpleTypeCreated", "http://www.talvomex.net/cpe/scanner:unsupportedField"));
        messageFilter.add(I18n.getEx("BadSchema.UnsupportedSimpleTypeCreated", "http://www.w3.org/2001/XMLSchema:unsupportedBuiltIn3"));
        messageFilter.add(I18n.getEx("BadSchema.UnsupportedSimpleTypeCreated", "http://www.w3.org/2001/XMLSchema:unsignedLong"));
        messageFilter.add(I18n.getEx("BadSchema.UnsupportedSimpleTypeCreated", "http://www.w3.org/2001/XMLSchema:unsignedInt"));
        messageFilter.add(I18n.getEx("BadSchema.UnsupportedSimpleTypeCreated", "http://www.talvomex.net/cml/common:MacAddress"));
        messageFilter.add(I18n.getEx("BadSchema.UnsupportedSimpleTypeCreated", "http://www.talvomex.net/cml/common:AssetValue"));
        messageFilter.add(I18n.getEx("BadSchema.UnsupportedSimpleTypeEX", "net.talvomex.cpe.InvalidSchemaException: Error in schema. Invalid simple type structure for simple type 'http://www.talvomex.net/cml/common:MacAddress'."));

        // The filter is installed after the loader is built. It stays until some later
        // setMessageFilter call, such as the null passed by destroyTestDataCpeFrameStreams.
        Log.setMessageFilter(messageFilter);

        return result;
    }

    /**
     * Takes a listener and builds a fresh store for it. A call whose second argument is typed
     * PolicyDataStore goes to the private overload instead, and a String goes to the two-schema
     * overload.
     */
    public static TestResourceLoader createTestDataSchemaLoader(String schemaName, PolicySaveListener pagl) throws ResourceLoadingException
    {
        PolicyDataStore streamStrategy = new TestPolicyDataStore(null, pagl);
        return new TestResourceLoader(
            streamStrategy,
            new NullSchemaDataStore(),
            new String[] {
                schemaName
            });
    }

    /**
     * One starting schema read through the given store.
     */
    private static TestResourceLoader createTestDataSchemaLoader(String schemaName, PolicyDataStore streamStrategy) throws ResourceLoadingException
    {
        return new TestResourceLoader(
            streamStrategy,
            new NullSchemaDataStore(),
            new String[] {
                schemaName
            });
    }

    /**
     * Both schemas become starting schemas, loaded in the order given, through the shared
     * nullStrategy.
     */
    public static TestResourceLoader createTestDataSchemaLoader(String schema1Name, String schema2Name) throws ResourceLoadingException
    {
        return new TestResourceLoader(
            nullStrategy,
            new NullSchemaDataStore(),
            new String[] {
                schema1Name,
                schema2Name
            });
    }

    public static TestResourceLoader createTestDataSchema1Loader() throws ResourceLoadingException
    {
        // The three two-schema variants differ only in which file carries validation: neither, the
        // first one, or the imported second one.
        return createTestDataSchemaLoader("TestData1a.xsd", "TestData1b.xsd");
    }

    public static TestResourceLoader createTestDataSchema1LoaderWithValidation() throws ResourceLoadingException
    {
        return createTestDataSchemaLoader("TestData1aWithValidation.xsd", "TestData1b.xsd");
    }

    public static TestResourceLoader createTestDataSchema1LoaderWithValidationInImport() throws ResourceLoadingException
    {
        return createTestDataSchemaLoader("TestData1a.xsd", "TestData1bWithValidation.xsd");
    }

    public static TestResourceLoader createTestDataSchema1LoaderWithValidationInInclude() throws ResourceLoadingException
    {
        // Unlike its siblings, this variant passes one starting schema through the private store
        // overload with nullStrategy.
        return createTestDataSchemaLoader("TestData1aWithInclude.xsd", nullStrategy);
    }

    public static TestResourceLoader createTestDataDependencySchemaLoader(PolicySaveListener pagl) throws ResourceLoadingException
    {
        // pagl is typed PolicySaveListener, so this resolves to the public overload, which builds
        // a new TestPolicyDataStore.
        return createTestDataSchemaLoader("TestDataDependency.xsd", pagl);
    }

    public static TestResourceLoader createTestDataTriStateSchemaLoader(PolicySaveListener pagl) throws ResourceLoadingException
    {
        return createTestDataSchemaLoader("TestDataTriStateSchema.xsd", pagl);
    }

    public static TestResourceLoader createTestDataPluggableComponentSchemaLoader(PolicySaveListener pagl) throws ResourceLoadingException
    {
        return createTestDataSchemaLoader("PluggableComponent.xsd", pagl);
    }

    public static TestResourceLoader createTestDataInitialValuesSchemaLoader(PolicySaveListener pagl) throws ResourceLoadingException
    {
        return createTestDataSchemaLoader("TestDataInitialValues.xsd", pagl);
    }

    public static TestResourceLoader createTestDataEditableListLoader() throws ResourceLoadingException
    {
        Log.assertLogIsNull(CpeLogConstants.UNSUPPORTED_SIMPLE_TYPE);
        // nullStrategy is typed PolicyDataStore, so this resolves to the private overload.
        TestResourceLoader result = createTestDataSchemaLoader("TestDataEditableList.xsd", nullStrategy);

        // Unlike the frame loader, these entries are literal strings naming a key and a resource
        // bundle namespace, not texts formatted through I18n.
        final Set messageFilter = new HashSet();
        messageFilter.add("simpleCheckType.bruteForce.help in resource bundle http://www.talvomex.net/cpe/testDataEditableList");
        messageFilter.add("simpleCheckType.enabled.label in resource bundle http://www.talvomex.net/cpe/testDataEditableList");
        messageFilter.add("PolicyType.testTwoFour in resource bundle http://www.talvomex.net/cpe/testDataEditableList");
        messageFilter.add("simpleCheckType.enabled.help in resource bundle http://www.talvomex.net/cpe/testDataEditableList");
        messageFilter.add("simpleCheckType.bruteForce.label in resource bundle http://www.talvomex.net/cpe/testDataEditableList");
        Log.setMessageFilter(messageFilter);

        return result;
    }

    /**
     * Installs the same five filter strings as createTestDataEditableListLoader. They name the
     * testDataEditableList bundle whatever xsdFile is given.
     */
    public static TestResourceLoader createTestDataReadOnlyListLoader(String xsdFile) throws ResourceLoadingException
    {
        Log.assertLogIsNull(CpeLogConstants.UNSUPPORTED_SIMPLE_TYPE);
        TestResourceLoader result = createTestDataSchemaLoader(xsdFile, nullStrategy);

        final Set messageFilter = new HashSet();
        messageFilter.add("simpleCheckType.bruteForce.help in resource bundle http://www.talvomex.net/cpe/testDataEditableList");
        messageFilter.add("simpleCheckType.enabled.label in resource bundle http://www.talvomex.net/cpe/testDataEditableList");
        messageFilter.add("PolicyType.testTwoFour in resource bundle http://www.talvomex.net/cpe/testDataEditableList");
        messageFilter.add("simpleCheckType.enabled.help in resource bundle http://www.talvomex.net/cpe/testDataEditableList");
        messageFilter.add("simpleCheckType.bruteForce.label in resource bundle http://www.talvomex.net/cpe/testDataEditableList");
        Log.setMessageFilter(messageFilter);

        return result;
    }

    public static TestResourceLoader createTestDataEditableListColumnLoader() throws ResourceLoadingException
    {
        Log.assertLogIsNull(CpeLogConstants.UNSUPPORTED_SIMPLE_TYPE);
        TestResourceLoader result = createTestDataSchemaLoader("TestDataEditableListColumnTest.xsd", nullStrategy);

        // Installs an empty set rather than null, which is the value
        // destroyTestDataCpeFrameStreams passes.
        Log.setMessageFilter(new HashSet());
        return result;
    }

    public static TestResourceLoader createTestDataGroupInfoLoader(PolicySaveListener pagl) throws ResourceLoadingException
    {
        Log.assertLogIsNull(CpeLogConstants.UNSUPPORTED_SIMPLE_TYPE);
        TestResourceLoader result = createTestDataSchemaLoader("TestDataGroupInfo.xsd", pagl);

        // Nine key names from the groupInfo bundle, covering the Category hierarchy, such as
        // Category.risk with its high, med and low children.
        Set messageFilter = new HashSet();
        messageFilter.add("Category.risk in resource bundle http://www.talvomex.net/cpe/groupInfo");
        messageFilter.add("Category.foo.bar in resource bundle http://www.talvomex.net/cpe/groupInfo");
        messageFilter.add("Category.risk.high in resource bundle http://www.talvomex.net/cpe/groupInfo");
        messageFilter.add("Category.foo.baz in resource bundle http://www.talvomex.net/cpe/groupInfo");
        messageFilter.add("Category.a in resource bundle http://www.talvomex.net/cpe/groupInfo");
        messageFilter.add("Category.risk.med in resource bundle http://www.talvomex.net/cpe/groupInfo");
        messageFilter.add("Category.a.b in resource bundle http://www.talvomex.net/cpe/groupInfo");
        messageFilter.add("Category.risk.low in resource bundle http://www.talvomex.net/cpe/groupInfo");
        messageFilter.add("Category.foo in resource bundle http://www.talvomex.net/cpe/groupInfo");
        Log.setMessageFilter(messageFilter);
        return result;
    }

    public static TestResourceLoader createTestDataFilteringLoader(InputStream policyStream, PolicySaveListener pagl) throws ResourceLoadingException
    {
        return createTestDataFilteringLoader("TestDataFiltering.xsd", policyStream, pagl);
    }

    /**
     * The IOException caught below can come from building the loader or from indexing. The
     * FilteringFuncTestResourceLoader constructor takes the schema names, policy stream and
     * listener directly, not a PolicyDataStore.
     */
    public static TestResourceLoader createTestDataFilteringLoader(String schemaName, InputStream policyStream, PolicySaveListener pagl) throws ResourceLoadingException
    {
        try {
            Log.assertLogIsNull(CpeLogConstants.UNSUPPORTED_SIMPLE_TYPE);
            FilteringFuncTestResourceLoader result = new FilteringFuncTestResourceLoader(new String[] {schemaName}, policyStream, pagl);
            // Each entry gives an id, a title, a description and a level string: low, high or
            // medium.
            result.createIndexEntry("check0", "A Check #0", "Some check thingy", "low");
            result.createIndexEntry("check1", "A Check #1", "Some check thingy", "high");
            result.createIndexEntry("ftpCheck2", "A Check #2", "Some check thingy", "high");
            result.createIndexEntry("check3", "A Check #3", "Some check thingy", "high");
            result.createIndexEntry("ftpCheck4", "A Check #4", "Some check thingy", "low");
            result.createIndexEntry("check5", "A Check #5", "Some check thingy", "high");
            result.createIndexEntry("check6", "A Check #6", "an http check", "high");
            result.createIndexEntry("ftpCheck7", "A Check #7", "Some check thingy", "low");
            result.createIndexEntry("httpCheck8", "A Check #8", "Some httpService thingy", "high");
            result.createIndexEntry("check9", "A Check #9", "Some check thingy", "high");
            result.createIndexEntry("service1", "A Service #1", "Some check thingy", "low");
            result.createIndexEntry("httpService2", "A Service #2", "Some check thingy", "high");
            result.createIndexEntry("ftphttpService3", "A Service #3", "Some check thingy", "medium");

            // Called once, after the last createIndexEntry.
            result.createSchemaIndex();
            return result;
        }
        catch (IOException e) {
            // Converts the IOException into a ResourceLoadingException that keeps only its
            // message, under the label "createTestDataFilteringStrategy".
            throw new ResourceLoadingException("createTestDataFilteringStrategy",e.getMessage());
        }
    }

    public static TestResourceLoader createTestDataRollupLoader(InputStream policyStream, PolicySaveListener pagl) throws ResourceLoadingException
    {
        Log.assertLogIsNull(CpeLogConstants.UNSUPPORTED_SIMPLE_TYPE);
        // Same loader type as the filtering factory, but no index entries are added and
        // createSchemaIndex is never called.
        return new FilteringFuncTestResourceLoader(new String[] {"TestDataRollup.xsd",}, policyStream, pagl);
    }

    /**
     * Declares no checked exception. A missing xsd surfaces as the unchecked RethrownException
     * from the TestResourceLoader constructor.
     */
    public static TestResourceLoader createTestDataTabbedLoader(InputStream policyStream, PolicySaveListener pagl, String xsd)
    {
        Log.assertLogIsNull(CpeLogConstants.UNSUPPORTED_SIMPLE_TYPE);
        PolicyDataStore streamStrategy = new TestPolicyDataStore(policyStream, pagl);

        TestResourceLoader result = new TestResourceLoader(
            streamStrategy,
            new NullSchemaDataStore(),
            new String[] {
                xsd
            });
        // getTabbedNavigationLocation returns this value. Every other factory leaves the field
        // null.
        result.tabbedNavigationLocation = "TOP";
        return result;
    }

    /**
     * Same as createTestDataRollupLoader, except that the caller chooses the schema.
     */
    public static TestResourceLoader createAlphaTestDataLoader(String xsdFile, InputStream policy, PolicySaveListener pagl) throws ResourceLoadingException
    {
        Log.assertLogIsNull(CpeLogConstants.UNSUPPORTED_SIMPLE_TYPE);
        return new FilteringFuncTestResourceLoader(new String[] {xsdFile,}, policy, pagl);
    }

    public static void destroyTestDataCpeFrameStreams()
    {
        Log.setMessageFilter(null);  // just to cleanup the statics we may have in effect
        // Runs after the filter is cleared, so a test that left unsupported-simple-type entries
        // fails here.
        Log.assertLogIsNull(CpeLogConstants.UNSUPPORTED_SIMPLE_TYPE);
    }

    public static InputStream getTestDataAsStream(String resourceName)
    {
        // The name is resolved relative to this class's package unless it starts with "/". The
        // result is null when the resource is absent.
        return TestObjectMother.class.getResourceAsStream(resourceName);
    }

    public static FactoryFactory createFactoryFactoryPopulatedWithCommonTypes() throws ResourceLoadingException
    {
        // TestResourceLoader strips the leading "..", so this path becomes
        // "/cml/schemas/cml/common/common2_1_1.xsd" and is looked up from the classpath root.
        TestResourceLoader resourceLoader = new TestResourceLoader(
            nullStrategy,
            new NullSchemaDataStore(),
            new String[] {
                "../cml/schemas/cml/common/common2_1_1.xsd",
            });

        MockSchemaProcessor mockSchemaProcessor = new MockSchemaProcessor(resourceLoader);
        return mockSchemaProcessor.getFF();
    }
}
