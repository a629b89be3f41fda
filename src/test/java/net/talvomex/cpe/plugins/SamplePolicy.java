package net.talvomex.cpe.plugins;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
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
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;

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

    /** The first button with the given text inside a container, or null. */
    public static JButton button(Container container, String text) {
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof JButton && text.equals(((JButton) children[i]).getText())) {
                return (JButton) children[i];
            }
            if (children[i] instanceof Container) {
                JButton found = button((Container) children[i], text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first component of the given class inside a container, or null. */
    public static Component find(Container container, Class type) {
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])) {
                return children[i];
            }
            if (children[i] instanceof Container) {
                Component found = find((Container) children[i], type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs an action on the event thread that opens a modal dialog, and answers the dialog on the
     * event thread once it shows.
     */
    public static void answerDialog(final Runnable opener, final DialogAnswer answer) throws Exception {
        SwingUtilities.invokeLater(opener);
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            final JDialog dialog = showingDialog();
            if (dialog != null) {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        answer.answer(dialog);
                    }
                });
                // let the opener finish after the dialog closed
                while (dialog.isShowing() && System.currentTimeMillis() < end) {
                    Thread.sleep(50);
                }
                for (int i = 0; i < 3; i++) {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                        }
                    });
                }
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog opened");
    }

    private static JDialog showingDialog() {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            if (windows[i] instanceof JDialog && windows[i].isShowing()) {
                return (JDialog) windows[i];
            }
        }
        return null;
    }

    /** What a test does with a modal dialog, on the event thread. */
    public interface DialogAnswer {
        void answer(JDialog dialog);
    }
}
