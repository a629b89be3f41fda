package net.talvomex.cpe.model;

import net.talvomex.cpe.CommandLineStartupParameters;
import net.talvomex.cpe.CpeLogger;
import net.talvomex.cpe.FilePolicyDataStore;
import net.talvomex.cpe.FileSchemaDataStore;
import net.talvomex.cpe.NullSupportDocumentDataStore;
import net.talvomex.cpe.ResourceLoader;
import net.talvomex.cpe.schema.SchemaProcessor;

/**
 * Loads the sample policies of the sample CML repository the way the editor does: command line,
 * file data stores, resource loader, schema processor, then the Policy that CpePanel.createPolicy
 * builds.
 */
class DemoPolicies {

    static final String DEMO = "SchemaDev/CpeExamples/Demo.xml";

    static final String DEMO_REVISED = "SchemaDev/CpeExamples/DemoRevised.xml";

    static {
        CpeLogger.initTestLogger();
    }

    final ResourceLoader loader;

    final SchemaProcessor processor;

    /**
     * @param args the editor's command line, e.g. "-d", DEMO
     */
    DemoPolicies(String[] args) throws Exception {
        loader = createLoader(args);
        processor = new SchemaProcessor(loader, loader.isDevMode());
    }

    static ResourceLoader createLoader(String[] args) throws Exception {
        CommandLineStartupParameters parameters = new CommandLineStartupParameters(args);
        return new ResourceLoader(new FilePolicyDataStore(null, parameters),
                new FileSchemaDataStore(parameters), new NullSupportDocumentDataStore(), parameters);
    }

    /** The policy of the loader's policy file. */
    Policy policy() throws Exception {
        Policy policy = new Policy(processor, loader.getPolicyDataStore().getPolicyDocument());
        loader.getPolicyDataStore().disposePolicyDocument();
        return policy;
    }

    static Policy load(String policyFile) throws Exception {
        return new DemoPolicies(new String[] {"-b", policyFile}).policy();
    }
}
