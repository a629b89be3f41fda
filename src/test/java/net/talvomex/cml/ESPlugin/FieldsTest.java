/*
 * Builds the editors of the sample policy ESPlugin.xml through SamplePolicy, by fully qualified
 * name, and checks what they show, accept and refuse. Values are set on the elements that
 * sample.element returns, and the components obtained from sample.component are searched with
 * DialogRunner for their labels, buttons, combo boxes and popup menus. Perspective checks show
 * modal dialogs, so they are answered by an answerer registered before the value is set, or by
 * setting the value on a separate thread and closing whatever dialog appears. Several tests build
 * the PerspectiveCheck or Reports component and discard it, and only then change the values whose
 * effect they assert.
 */
package net.talvomex.cml.ESPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.plaf.basic.BasicArrowButton;

import net.talvomex.cpe.plugins.SamplePolicy;
import net.talvomex.cpe.FilePolicyDataStore;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.gui.DialogRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The ESPlugin address, port and string fields, labels, dependencies, the perspective validator,
 * the edit helper and the routing perspective chooser of the sample policy ESPlugin.xml.
 */
public class FieldsTest {

    /**
     * A fresh folder for each test, used as the target when a policy is saved and reloaded.
     */
    @Rule
    public TemporaryFolder saved = new TemporaryFolder();

    @Test
    public void fieldsCheckAndHelpWithTheirValues() throws Exception {
        final SamplePolicy sample = SamplePolicy.open("ESPlugin.xml");

        // free-form ranges count their addresses (a /28 and 20 more); a port is required
        TypeComponent ranges = sample.component(".policy.Targets.Ranges");
        // The label is read as the panel's last one, after the field's own label; see lastLabel.
        assertEquals("Addresses: 36", lastLabel(sample, ".policy.Targets.Ranges"));
        // each editor keeps its own count, whatever another editor or a value checked by the type shows
        new IpRangeFreeFormSimpleType("Ranges").validate("192.0.2.1");
        // The same ranges panel obtained above is read again, so a one-address value checked by a
        // separate type object must not have changed it.
        assertEquals("Addresses: 36", lastLabel(ranges.getComponent()));
        // and keep their lines through a save and a reload
        ((TypeInstance) sample.element(".policy.Targets.Ranges")).setValue("192.0.2.0/28\n198.51.100.7");
        File file = saved.newFile("ESPlugin.xml");
        // savePolicy reports success as a boolean; false here means the file was not written.
        assertTrue(new FilePolicyDataStore(null, file.getPath(), false).savePolicy(sample.policy()));
        // Reopens the written file with "-b" and its path, the way a policy is opened from the
        // command line, so the value below comes from the file and not from memory.
        SamplePolicy reloaded = new SamplePolicy(new String[] {"-b", file.getPath()});
        assertEquals("192.0.2.0/28\n198.51.100.7",
            ((TypeInstance) reloaded.element(".policy.Targets.Ranges")).getValue());
        // assertInvalid passes only when setValue throws ValidationException.
        assertInvalid(sample, ".policy.Targets.Console", "192.0.2.10");
        // The last octet, 300, is above 255, so this is not an IPv4 address.
        assertInvalid(sample, ".policy.Targets.ScannerIp", "192.0.2.300");

        // port fields offer the well known ports but no ALL box
        TypeComponent tcp = sample.component(".policy.Targets.TcpPorts");
        // The button is looked up by its text; a null result would mean the port field has no
        // well-known-ports helper.
        assertNotNull(DialogRunner.button(tcp.getComponent(), "Well Known Ports..."));
        // Index 0 is the first check box in the panel, so null means there is none at all.
        assertNull(DialogRunner.find(tcp.getComponent(), JCheckBox.class, 0));
        // 70000 is above 65535, the largest TCP or UDP port number.
        assertInvalid(sample, ".policy.Targets.UdpPorts", "70000");

        // names are upper-cased as typed; a Windows domain name has at most 15 characters
        StringToUpperCaseTypeComponent site =
            (StringToUpperCaseTypeComponent) sample.component(".policy.Accounts.Site");
        site.inputTextArea.setText("branch2");
        // The key handler is called directly with a null event, so the upper-casing is done there
        // and not by setText; getValue then returns the converted text.
        site.keyReleased(null);
        assertEquals("BRANCH2", site.getValue());
        DomainNameTypeInstance domain = (DomainNameTypeInstance) sample.element(".policy.Accounts.Domain");
        // "SIXTEEN-CHARS-XX" has 16 characters, one more than the limit, so it is refused at
        // first.
        assertFalse(domain.validate("SIXTEEN-CHARS-XX"));
        ((TypeInstance) sample.element(".policy.Accounts.AccountType")).setValue("default");
        // After AccountType is set to default, the same 16-character name is accepted, so the
        // length limit depends on the account type.
        assertTrue(domain.validate("SIXTEEN-CHARS-XX"));

        // the label text comes from the schema bundle
        assertEquals("Changes take effect at the next scan cycle.", lastLabel(sample, ".policy.Notes.Notice"));

        // reports are enabled while discovery scans and assessment does not wait for it
        sample.component(".policy.Notes.Reports");
        // The component was built first and its result discarded; only the element's enabled state
        // is checked from here on.
        TypeInstance reports = (TypeInstance) sample.element(".policy.Notes.Reports");
        assertTrue(reports.isEnabled());
        ((TypeInstance) sample.element(".policy.Config.Assessment.AssessmentWaitForDiscovery")).setValue("true");
        // Making assessment wait for discovery disables reports.
        assertFalse(reports.isEnabled());

        // the edit helper appends a token chosen from its menu
        TypeComponent alert = sample.component(".policy.Notes.AlertText");
        // The panel is put in a shown frame because a popup menu can only open from an invoker
        // that is on screen.
        JFrame frame = new JFrame();
        frame.getContentPane().add(alert.getComponent());
        frame.pack();
        frame.setVisible(true);
        // BasicArrowButton is the edit helper's drop-down arrow; the first one found is used.
        final AbstractButton arrow = (AbstractButton) DialogRunner.find(alert.getComponent(), BasicArrowButton.class, 0);
        // The click and the menu choice run on the event dispatch thread, where Swing components
        // are to be used; the menu is looked for only after the arrow has opened it.
        DialogRunner.onEdt(new Runnable() {
            public void run() {
                arrow.doClick();
                JMenuItem item = menuItem(arrow, "Alert Name");
                item.doClick();
            }
        });
        // The chosen token ends up after the text that was already there.
        assertEquals("Scan of <SensorName> finished <AlertName>",
            ((TypeInstance) sample.element(".policy.Notes.AlertText")).getValue());
        frame.dispose();

        // routing offers the port perspectives, all but Global
        TypeComponent routing = sample.component(".policy.Routing.Perspective");
        JComboBox perspectives = (JComboBox) DialogRunner.find(routing.getComponent(), JComboBox.class, 0);
        // The routing combo box lists port perspectives by their toString text; see contains.
        assertTrue(contains(perspectives, "Branch"));
        assertFalse(contains(perspectives, "Global"));

        // a perspective already used by an enabled port is refused and cleared
        sample.component(".policy.PortConfig.PerspectiveCheck");
        // The element is a list of ports, one row per port, addressed by index from 0.
        ListPolicyElement ports = (ListPolicyElement) sample.element(".policy.PortConfig.ScanPort");
        // The third port is enabled so that its perspective is checked against the other enabled
        // ports.
        ports.get(2).getTypeInstance("Enabled").setValue("true");
        assertPerspectiveRefused(ports, 2);
    }

    @Test
    public void domainNamesTakeEveryLetterButNoAngleBrackets() throws Exception {
        // Each test opens its own copy of the sample policy, so values changed in one test do not
        // carry into another.
        SamplePolicy sample = SamplePolicy.open("ESPlugin.xml");
        DomainNameTypeInstance domain = (DomainNameTypeInstance) sample.element(".policy.Accounts.Domain");
        assertTrue(domain.validate("sales"));
        // Letters and digits pass, but angle brackets make the name invalid, even with the account
        // type left as it is.
        assertFalse(domain.validate("SALES<1>"));
        ((TypeInstance) sample.element(".policy.Accounts.AccountType")).setValue("default");
        // Once the account type is default, a dotted name longer than 15 characters is accepted as
        // well.
        assertTrue(domain.validate("branch.example.org"));
    }

    @Test
    public void aPerspectiveIsRefusedWhileAnEarlierPortIsDisabled() throws Exception {
        SamplePolicy sample = SamplePolicy.open("ESPlugin.xml");
        sample.component(".policy.PortConfig.PerspectiveCheck");
        ListPolicyElement ports = (ListPolicyElement) sample.element(".policy.PortConfig.ScanPort");
        // The first port is disabled, yet Branch is still refused for the third port.
        ports.get(0).getTypeInstance("Enabled").setValue("false");
        ports.get(2).getTypeInstance("Enabled").setValue("true");
        assertPerspectiveRefused(ports, 2);
    }

    @Test
    public void eachPolicyKeepsThePerspectivesOfItsOwnPorts() throws Exception {
        SamplePolicy first = SamplePolicy.open("ESPlugin.xml");
        first.component(".policy.PortConfig.PerspectiveCheck");
        ListPolicyElement ports = (ListPolicyElement) first.element(".policy.PortConfig.ScanPort");
        ports.get(2).getTypeInstance("Enabled").setValue("true");
        ports.get(2).getTypeInstance("Perspective").setValue("Remote");

        // in the second policy the third port has had no perspective yet, so giving it one asks nothing
        SamplePolicy second = SamplePolicy.open("ESPlugin.xml");
        ports = (ListPolicyElement) second.element(".policy.PortConfig.ScanPort");
        ports.get(2).getTypeInstance("Enabled").setValue("true");
        // Here PerspectiveCheck is built only after the port is enabled, the reverse of the first
        // policy's order.
        second.component(".policy.PortConfig.PerspectiveCheck");
        // A null title means no dialog appeared within the wait.
        assertNull(dialogOnSetting(ports.get(2).getTypeInstance("Perspective"), "Lab"));
        assertEquals("Lab", ports.get(2).getTypeInstance("Perspective").getValue());
    }

    @Test
    public void perspectivesStayWithTheirPortsWhenAPortIsRemoved() throws Exception {
        SamplePolicy sample = SamplePolicy.open("ESPlugin.xml");
        sample.component(".policy.PortConfig.PerspectiveCheck");
        ListPolicyElement ports = (ListPolicyElement) sample.element(".policy.PortConfig.ScanPort");
        // A perspective is set on the third port before removal, so that port already has a value
        // of its own.
        ports.get(2).getTypeInstance("Perspective").setValue("Spare");
        // After the first row is removed, the later rows move up: index 0 is now Port2 and index 1
        // is Port3.
        ports.remove(new int[] {0});

        // Port2 keeps Branch, and Port3 takes the Global of the removed port without a question
        ports.get(1).getTypeInstance("Enabled").setValue("true");
        assertNull(dialogOnSetting(ports.get(1).getTypeInstance("Perspective"), "Global"));
        // Both values are joined with a space so one assertion checks the two ports in their new
        // order.
        assertEquals("Branch Global", ports.get(0).getTypeInstance("Perspective").getValue() + " "
            + ports.get(1).getTypeInstance("Perspective").getValue());
    }

    /** Sets a perspective and returns the title of the dialog that it shows, closed, or null. */
    private static String dialogOnSetting(final TypeInstance perspective, final String value) throws Exception {
        // setValue may show a modal dialog and block, so it runs on its own thread and the test
        // thread looks for the dialog.
        Thread setter = new Thread() {
            public void run() {
                try {
                    perspective.setValue(value);
                } catch (ValidationException e) {
                    // A refusal is rethrown unchecked because run cannot throw a checked
                    // exception; it ends the setter thread only.
                    throw new IllegalStateException(e);
                }
            }
        };
        setter.start();
        // Waits at most 3 seconds: long enough for a dialog to open, and for setValue to return if
        // none opens.
        setter.join(3000);
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            // The first showing dialog found is taken as the one that setValue opened.
            if (windows[i] instanceof JDialog && windows[i].isShowing()) {
                final JDialog dialog = (JDialog) windows[i];
                DialogRunner.onEdt(new Runnable() {
                    public void run() {
                        dialog.dispose();
                    }
                });
                // Disposing the dialog lets setValue go on, so the thread is joined again before
                // its effect is read.
                setter.join(3000);
                return dialog.getTitle();
            }
        }
        return null;
    }

    private static void assertPerspectiveRefused(ListPolicyElement ports, int row) throws Exception {
        // The answerer is registered before setValue because the "Invalid Perspective" dialog is
        // modal and would block setValue until closed.
        DialogRunner.Answerer refusal = DialogRunner.answerNext("Invalid Perspective",
            new DialogRunner.Answer() {
                public void answer(JDialog dialog) {
                    dialog.dispose();
                }
            });
        ports.get(row).getTypeInstance("Perspective").setValue("Branch");
        // Fails if no dialog with that title appeared.
        refusal.assertAnswered();
        // A refused perspective leaves the value empty, not at its previous value.
        assertEquals("", ports.get(row).getTypeInstance("Perspective").getValue());
    }

    private static void assertInvalid(SamplePolicy sample, String name, String value) {
        try {
            ((TypeInstance) sample.element(name)).setValue(value);
        } catch (ValidationException e) {
            return;
        }
        // Reached only when setValue accepted the value.
        throw new AssertionError(value + " is refused by " + name);
    }

    /** The text of the last label of the attribute's component: the one after its own label. */
    static String lastLabel(SamplePolicy sample, String name) throws Exception {
        return lastLabel(sample.component(name).getComponent());
    }

    private static String lastLabel(javax.swing.JComponent panel) {
        int last = 0;
        // Counts up label indexes until find returns null, leaving last at the highest index
        // found; the panel is expected to hold at least one label.
        while (DialogRunner.find(panel, javax.swing.JLabel.class, last + 1) != null) {
            last++;
        }
        return ((javax.swing.JLabel) DialogRunner.find(panel, javax.swing.JLabel.class, last)).getText();
    }

    private static JMenuItem menuItem(AbstractButton invoker, String text) {
        Window[] windows = Window.getWindows();
        for (int w = 0; w < windows.length; w++) {
            // Each popup menu in each window is tried in turn until find runs out of indexes.
            for (int i = 0; DialogRunner.find(windows[w], JPopupMenu.class, i) != null; i++) {
                JPopupMenu menu = (JPopupMenu) DialogRunner.find(windows[w], JPopupMenu.class, i);
                // Only the menu opened by the given button is wanted, not another component's
                // popup.
                if (menu.getInvoker() == invoker) {
                    return (JMenuItem) DialogRunner.button(menu, text);
                }
            }
        }
        // Null when no open popup belongs to the button; the caller then fails on the click.
        return null;
    }

    private static boolean contains(JComboBox combo, String item) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            // String.valueOf compares the displayed text, whatever the type of the items.
            if (item.equals(String.valueOf(combo.getItemAt(i)))) {
                return true;
            }
        }
        return false;
    }
}
