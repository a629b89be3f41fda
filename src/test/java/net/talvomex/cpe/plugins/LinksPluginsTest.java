/*
 * Opens the Plugins sample once for the class and checks how its plug-in fields render and behave.
 * The fields checked are link values and labels, GUID-keyed rows whose strings must stay unique, a
 * combo box that picks a child section, an edit-helper popup that inserts tokens, and a script
 * field shown outside an applet. Most tests reach fields and type components by fully qualified
 * name through the shared SamplePolicy, so a value one test leaves changed is seen by the tests
 * after it. The chooser test opens its own copy because it changes the selected page. Components
 * that need a window are shown with show and disposed in a finally block.
 */
package net.talvomex.cpe.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicArrowButton;

import net.talvomex.cpe.CpeLogConstants;
import net.talvomex.cpe.Log;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.gui.DialogRunner;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Plugins sample: hyperlinks, external links, labels, GUIDs, unique and
 * policy-wide unique strings, unique values, the edit helper, and a JavaScript function outside a
 * page.
 */
public class LinksPluginsTest {

    /**
     * Opened once before any test runs and shared by all tests except the chooser test, so edits
     * persist between tests.
     */
    private static SamplePolicy policy;

    @BeforeClass
    public static void open() throws Exception {
        policy = SamplePolicy.open("Plugins.xml");
    }

    @Test
    public void linksAndLabels() throws Exception {
        // The hyperlink field keeps the target and the shown text apart: getHyperlink gives the
        // target while renderValue gives the label the page displays.
        HyperlinkTypeInstance page = (HyperlinkTypeInstance) policy.field(".policy.Links.HelpPage");
        assertEquals("http://127.0.0.1/help/plugins.html", page.getHyperlink());
        assertEquals("Plug-in help", page.renderValue());

        ExternalLinkToTypeInstance objects = (ExternalLinkToTypeInstance) policy.field(".policy.Links.Objects");
        // The first JButton inside the external-link component is the one whose text is checked;
        // the namespace is then read from the root of the panel the field belongs to.
        JButton open = (JButton) DialogRunner.find(policy.component(".policy.Links.Objects").getComponent(),
            JButton.class, 0);
        assertEquals("Open the network objects...", open.getText());
        assertEquals("http://www.talvomex.net/cml/NetworkProtector/objects",
            objects.getCpePanel().getPolicyDomPolicy().getPolicyDomElement(".policy").getNamespaceUri());

        // The label's full value is passed as the assertion message so a failure shows the whole
        // text.
        assertTrue((String) policy.component(".policy.Links.Notice").getValue(),
            ((String) policy.component(".policy.Links.Notice").getValue()).startsWith("The values on this page are samples."));
    }

    @Test
    public void rowsGetGuidsAndKeepTheirStringsUnique() throws Exception {
        List rows = policy.dom().getPolicyDomElement(".policy.Objects").getChildren("Object");
        Set ids = new HashSet();
        for (int i = 0; i < rows.size(); i++) {
            String id = SamplePolicy.field((PolicyDomElement) rows.get(i), "Id").getValue().toString();
            // Only uppercase hex in 8-4-4-4-12 groups passes; lowercase digits or surrounding
            // braces would fail.
            assertTrue(id, id.matches("[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}"));
            ids.add(id);
        }
        // The set drops duplicates, so a size of 2 proves the rows carry two distinct GUIDs.
        assertEquals(2, ids.size());

        PolicyDomElement second = (PolicyDomElement) rows.get(1);
        String[] fields = {"Name", "Tag", "Code"};
        for (int i = 0; i < fields.length; i++) {
            // For each of Name, Tag and Code, copying the first row's value into the second row
            // must put that field into the "error" state. Putting its own value back must clear
            // the error, which also leaves the shared policy as it was for later tests.
            TypeInstance first = SamplePolicy.field((PolicyDomElement) rows.get(0), fields[i]);
            TypeInstance field = SamplePolicy.field(second, fields[i]);
            Object own = field.getValue();
            field.setValue(first.getValue());
            assertTrue(fields[i], field.isInState("error"));
            field.setValue(own);
            assertFalse(fields[i], field.isInState("error"));
        }
    }

    @Test
    public void childElementChooserShowsTheChosenSection() throws Exception {
        // A fresh policy is opened because showPage changes the panel's selected node, which the
        // shared policy should not carry into other tests.
        final SamplePolicy modes = SamplePolicy.open("Plugins.xml");
        modes.showPage(".policy.Mode");
        // One-element array so the anonymous Runnable can hand the combo box back from the event
        // thread.
        final JComboBox[] chooser = new JComboBox[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                chooser[0] = (JComboBox) DialogRunner.find(modes.panel, JComboBox.class, 0);
                assertEquals("Basic", chooser[0].getSelectedItem().toString());
                // invokeAndWait blocks until this Runnable finishes, so the assertions after it
                // already see Advanced selected.
                chooser[0].setSelectedIndex(1);
            }
        });
        assertEquals("Advanced", chooser[0].getSelectedItem().toString());
        // The choice is written back into the Selected attribute of the Mode element.
        assertEquals("Advanced", modes.field(".policy.Mode.Selected").getValue());
    }

    /** Shows a type component in a window, as a page shows it. */
    private static JFrame show(final TypeComponent component) throws Exception {
        // The frame goes back through a one-element array because an anonymous Runnable can only
        // capture final locals; the caller must dispose it.
        final JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame[0] = new JFrame();
                frame[0].getContentPane().add(component.getComponent());
                frame[0].pack();
                // Showing the frame puts the component on screen, so popups opened from it have a
                // showing invoker.
                frame[0].setVisible(true);
            }
        });
        return frame[0];
    }

    @Test
    public void editHelperInsertsAFieldToken() throws Exception {
        // The Message component carries an arrow button whose popup lists insertable field tokens.
        final TypeComponent helper = policy.component(".policy.Links.Message");
        final JFrame frame = show(helper);
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    ((BasicArrowButton) DialogRunner.find(helper.getComponent(), BasicArrowButton.class, 0))
                        .doClick();
                    // After the click the open popup is the first element of the menu selection
                    // path.
                    JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
                    Component[] items = menu.getComponents();
                    for (int i = 0; i < items.length; i++) {
                        // Only the item labelled "Sensor Name" is clicked; items that are not
                        // JMenuItems, such as separators, are skipped.
                        if (items[i] instanceof JMenuItem && "Sensor Name".equals(((JMenuItem) items[i]).getText())) {
                            ((JMenuItem) items[i]).doClick();
                        }
                    }
                }
            });
            // The inserted token must reach the field's stored value, not only the text shown in
            // the component.
            assertEquals("Alert <AlertName> on <SensorName> <SensorName>", policy.field(".policy.Links.Message").getValue());
        } finally {
            // Disposing in finally keeps a failed assertion from leaving the window open.
            frame.dispose();
        }
    }

    @Test
    public void javascriptFunctionOutsideAPageLogsAndShowsNoButton() throws Exception {
        // Cleared first so the log read afterwards holds only what building and showing this
        // component wrote.
        Log.clearBuffer(CpeLogConstants.UNRENDERABLE_CONTENT);
        TypeComponent summary = policy.component(".policy.Links.Summary");
        JFrame frame = show(summary);
        try {
            assertNull(DialogRunner.find(summary.getComponent(), JButton.class, 0));
            String log = Log.bufferToString(CpeLogConstants.UNRENDERABLE_CONTENT);
            // indexOf > 0 requires the message to follow some prefix in the log line, not merely
            // appear.
            assertTrue(log, log.indexOf("CPE must be running as an applet") > 0);
        } finally {
            frame.dispose();
        }
    }
}
