package net.talvomex.cpe.plugins;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.talvomex.cpe.CommandLineStartupParameters;
import net.talvomex.cpe.CpeLogger;
import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.FilePolicyDataStore;
import net.talvomex.cpe.FileSchemaDataStore;
import net.talvomex.cpe.FileSupportDocumentDataStore;
import net.talvomex.cpe.NullCpePanelProgressTracker;
import net.talvomex.cpe.ResourceLoader;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomPolicy;
import net.talvomex.cpe.domadapter.TypeInstanceDomAdapter;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.gui.DialogRunner;

/**
 * A sample policy opened the way CpeMain opens it: command line, file data stores, resource
 * loader and CpePanel (schema processor, simple type factory, policy, pages); fields are found by
 * their fully qualified names and get their type components as the editor's pages make them.
 */
public class SamplePolicy {

    static {
        CpeLogger.initTestLogger();
    }

    /** The panel of the opened policy. */
    public final CpePanel panel;

    /**
     * @param args the editor's command line, e.g. "-b", "SchemaDev/CpeExamples/Plugins.xml"
     */
    public SamplePolicy(String[] args) throws Exception {
        CommandLineStartupParameters parameters = new CommandLineStartupParameters(args);
        ResourceLoader loader = new ResourceLoader(new FilePolicyDataStore(null, parameters),
                new FileSchemaDataStore(parameters), new FileSupportDocumentDataStore(parameters), parameters);
        panel = new CpePanel(loader, new NullCpePanelProgressTracker());
    }

    /**
     * @param name a policy file of SchemaDev/CpeExamples, e.g. "Plugins.xml"
     */
    public static SamplePolicy open(String name) throws Exception {
        return new SamplePolicy(new String[] {"-b", "SchemaDev/CpeExamples/" + name});
    }

    public PolicyDomPolicy dom() {
        return panel.getPolicyDomPolicy();
    }

    public Policy policy() {
        return (Policy) panel.getPolicyDomPolicy();
    }

    /** The element or attribute of the fully qualified name, e.g. ".policy.Times.Zone". */
    public PolicyElement element(String fullyQualifiedName) {
        return policy().getRootPolicyElement().getElementByFullyQualifiedName(fullyQualifiedName);
    }

    /** The field of the given fully qualified name, e.g. ".policy.Dates.Expires". */
    public TypeInstance field(String name) throws Exception {
        return ((TypeInstanceDomAdapter) dom().getPolicyDomAttribute(name)).getTypeInstance();
    }

    /** The type component of a field, built as a page builds it. */
    public TypeComponent component(String name) throws Exception {
        return built(field(name).createTypeComponent());
    }

    /**
     * The first element of the given names, each a child of the one before, under the element of
     * the given fully qualified name; a way into list rows and choices.
     */
    public PolicyDomElement element(String name, String[] children) throws Exception {
        PolicyDomElement element = dom().getPolicyDomElement(name);
        for (int i = 0; i < children.length; i++) {
            element = (PolicyDomElement) element.getChildren(children[i]).get(0);
        }
        return element;
    }

    /** The field of an attribute of an element. */
    public static TypeInstance field(PolicyDomElement element, String attribute) {
        return ((TypeInstanceDomAdapter) element.getAttribute(attribute)).getTypeInstance();
    }

    /** Builds the Swing component of a type component and hands the type component back. */
    public static TypeComponent built(TypeComponent component) {
        component.getComponent();
        return component;
    }

    /** Shows the page of the element of the given fully qualified name, as a click in the tree does. */
    public void showPage(final String name) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                panel.setSelectedNode(name);
            }
        });
    }

    /** Closes a dialog of a JOptionPane as if its button with the value were pressed. */
    public static void press(JDialog dialog, int value) {
        ((JOptionPane) DialogRunner.find(dialog, JOptionPane.class, 0)).setValue(Integer.valueOf(value));
    }
}
