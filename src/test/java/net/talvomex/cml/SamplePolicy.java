package net.talvomex.cml;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import net.talvomex.cpe.CommandLineStartupParameters;
import net.talvomex.cpe.CpeLogger;
import net.talvomex.cpe.FilePolicyDataStore;
import net.talvomex.cpe.FileSchemaDataStore;
import net.talvomex.cpe.FileSupportDocumentDataStore;
import net.talvomex.cpe.ResourceLoader;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.SchemaProcessor;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.gui.DialogRunner;

/**
 * Opens a sample policy of the sample repository the way the editor does (command line, file data
 * stores with the support files, schema processor, policy) and builds the components of its
 * attributes.
 */
public class SamplePolicy {

    static {
        CpeLogger.initTestLogger();
    }

    public final ResourceLoader loader;

    public final Policy policy;

    /**
     * @param args the editor's command line, e.g. "-b", "SchemaDev/CpeExamples/ESPlugin.xml"
     */
    public SamplePolicy(String[] args) throws Exception {
        CommandLineStartupParameters parameters = new CommandLineStartupParameters(args);
        loader = new ResourceLoader(new FilePolicyDataStore(null, parameters),
                new FileSchemaDataStore(parameters), new FileSupportDocumentDataStore(parameters),
                parameters);
        SchemaProcessor processor = new SchemaProcessor(loader, loader.isDevMode());
        policy = new Policy(processor, loader.getPolicyDataStore().getPolicyDocument());
        loader.getPolicyDataStore().disposePolicyDocument();
    }

    /** Opens one of the sample policies, without reading or writing ./config. */
    public static SamplePolicy open(String name) throws Exception {
        return new SamplePolicy(new String[] {"-b", "SchemaDev/CpeExamples/" + name});
    }

    /** The element or attribute of the fully qualified name, e.g. ".policy.Times.Zone". */
    public PolicyElement element(String fullyQualifiedName) {
        return policy.getRootPolicyElement().getElementByFullyQualifiedName(fullyQualifiedName);
    }

    /** The component the attribute's type makes for it, built as a panel shows it. */
    public TypeComponent component(String fullyQualifiedName) {
        return shown(((TypeInstance) element(fullyQualifiedName)).createTypeComponent());
    }

    /** Builds the component's widgets and returns it. */
    public static TypeComponent shown(TypeComponent component) {
        component.getComponent();
        return component;
    }

    /** Closes a dialog of a JOptionPane as if its button with the value were pressed. */
    public static void press(JDialog dialog, int value) {
        ((JOptionPane) DialogRunner.find(dialog, JOptionPane.class, 0)).setValue(Integer.valueOf(value));
    }
}
