package net.talvomex.cml;

import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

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

    /** What a test does in a dialog opened by the code under test, on the event thread. */
    public interface Answer {
        void answer(JDialog dialog) throws Exception;
    }

    /**
     * Answers, on the event thread, the next dialog with the title that becomes visible while the
     * caller runs the code that opens it.
     */
    public static DialogAnswerer answerNext(String title, Answer answer) {
        DialogAnswerer answerer = new DialogAnswerer(title, answer);
        answerer.setDaemon(true);
        answerer.start();
        return answerer;
    }

    /** Waits for a dialog with a title and answers it. */
    public static class DialogAnswerer extends Thread {

        private final String title;

        private final Answer answer;

        private volatile boolean answered;

        private volatile Exception failure;

        DialogAnswerer(String title, Answer answer) {
            this.title = title;
            this.answer = answer;
        }

        public void run() {
            for (int i = 0; i < 1000 && !answered; i++) {
                Window[] windows = Window.getWindows();
                for (int w = 0; w < windows.length && !answered; w++) {
                    if (windows[w] instanceof JDialog && windows[w].isShowing()
                            && title.equals(((JDialog) windows[w]).getTitle())) {
                        final JDialog dialog = (JDialog) windows[w];
                        answered = true;
                        // a JOptionPane's dialog resets the pane's value when its "shown" event
                        // arrives; let that event be queued first, or the answer may be lost
                        pause(200);
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                try {
                                    answer.answer(dialog);
                                } catch (Exception e) {
                                    failure = e;
                                    dialog.dispose();
                                }
                            }
                        });
                    }
                }
                pause(20);
            }
        }

        private static void pause(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        /** Fails unless the dialog was found and answered. */
        public void assertAnswered() throws Exception {
            join(25000);
            assertTrue("the dialog \"" + title + "\" was answered", answered);
            if (failure != null) {
                throw failure;
            }
        }
    }
}
