/*
 * Checks the traffic-rule table of the Plugins sample against the rule text its field stores. open
 * runs before each test with a fresh policy and keeps the PacketFilter field, its Swing panel and
 * the first table inside it, so every test starts from the single statement in RULE. Edits made
 * through the table model, the Add and Remove buttons or a clause dialog are written back into the
 * field, and the tests compare that value as text. The two list tests open their own policy and
 * drive the ListButtonPanel of the Protocols field instead.
 */
package net.talvomex.cpe.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.gui.DialogRunner;

import org.junit.Before;
import org.junit.Test;

/**
 * The traffic-rule editor of the Plugins sample, a table with one row per statement
 * whose ip and datagram cells open clause dialogs.
 */
public class TrafficRulePluginsTest {

    /**
     * The statement the sample's PacketFilter field starts with; the table splits it into
     * direction, ip clause and datagram clause.
     */
    private static final String RULE = "adapter inbound ip src addr 192.0.2.0/24 dst addr any tcp dst port 80;";

    /**
     * The PacketFilter field whose stored text the table edits.
     */
    private TypeInstance field;

    private JPanel panel;

    /**
     * The first JTable in the panel; cells are read from it and edited through its model.
     */
    private JTable table;

    /**
     * A new policy for each test, so rows added or removed by one test never reach the next.
     */
    @Before
    public void open() throws Exception {
        SamplePolicy policy = SamplePolicy.open("Plugins.xml");
        field = policy.field(".policy.TrafficRules.PacketFilter");
        TypeComponent component = policy.component(".policy.TrafficRules.PacketFilter");
        panel = (JPanel) component.getComponent();
        table = (JTable) DialogRunner.find(panel, JTable.class, 0);
    }

    @Test
    public void ruleShowsAsStatementsAndRowsEditTheRule() throws Exception {
        // One statement maps to one row: column 0 holds the direction, column 1 the ip clause and
        // column 2 the datagram clause, without the leading "adapter" or the closing semicolon.
        assertEquals(1, table.getRowCount());
        assertEquals("inbound", table.getValueAt(0, 0));
        assertEquals("ip src addr 192.0.2.0/24 dst addr any", table.getValueAt(0, 1));
        assertEquals("tcp dst port 80", table.getValueAt(0, 2));

        // Add appends a default statement whose clauses are all any, and the value becomes both
        // statements joined with no separator.
        DialogRunner.button(panel, "Add").doClick();
        assertEquals(RULE + "adapter any ip src addr any dst addr any proto any;", field.getValue());

        // a statement left without ip and datagram clauses is dropped
        table.getModel().setValueAt("", 1, 1);
        table.getModel().setValueAt("", 1, 2);
        assertEquals(1, table.getRowCount());
        assertEquals(RULE, field.getValue());

        // Remove acts on the selected row; removing row 0, the only one left, leaves the empty
        // string.
        table.getSelectionModel().setSelectionInterval(0, 0);
        DialogRunner.button(panel, "Remove").doClick();
        assertEquals("", field.getValue());
    }

    @Test
    public void clauseDialogEditsTheCell() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // editCellAt runs on the event thread and installs the cell editor, a button
                // showing the clause text.
                table.editCellAt(0, 1);
            }
        });
        final JButton cell = (JButton) table.getEditorComponent();
        assertEquals("ip src addr 192.0.2.0/24 dst addr any", cell.getText());
        // runAndAnswer clicks the button, which opens the clause dialog, and hands that dialog to
        // the answer.
        DialogRunner.runAndAnswer(new Runnable() {
            public void run() {
                cell.doClick();
            }
        }, new DialogRunner.Answer() {
            public void answer(JDialog dialog) {
                // The first ListButtonPanel of the dialog holds the source addresses; ticking its
                // first check box is what brings the "!" into the clause.
                ListButtonPanel sources =
                    (ListButtonPanel) DialogRunner.find(dialog.getContentPane(), ListButtonPanel.class, 0);
                ((JCheckBox) DialogRunner.find(sources, JCheckBox.class, 0)).doClick();
                JOptionPane pane = (JOptionPane) DialogRunner.find(dialog.getContentPane(), JOptionPane.class, 0);
                // Setting OK_OPTION on the pane closes the dialog as pressing OK would.
                pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
            }
        });
        String ipClause = (String) table.getValueAt(0, 1);
        // indexOf > 0 for both parts means the negation and the address come after the start of
        // the clause rather than at it.
        assertTrue(ipClause, ipClause.indexOf("!") > 0 && ipClause.indexOf("192.0.2.0/24") > 0);
        // Only the ip clause changed; the direction and the datagram clause keep their text.
        assertEquals("adapter inbound " + ipClause + " tcp dst port 80;", field.getValue());
    }

    @Test
    public void aNegatedListReopensAsItsItems() throws Exception {
        SamplePolicy policy = SamplePolicy.open("Plugins.xml");
        TypeInstance protocols = policy.field(".policy.TrafficRules.Protocols");
        // A stored "!(6,17)" is a negated list; the panel splits it into its items and the not
        // flag.
        protocols.setValue("!(6,17)");
        final ListButtonPanel list = (ListButtonPanel) DialogRunner.find(
            policy.component(".policy.TrafficRules.Protocols").getComponent(), ListButtonPanel.class, 0);
        // getItemsCsv gives the items without the "!" and parentheses.
        assertEquals("6,17", list.getItemsCsv());
        assertTrue(list.getNot());
        DialogRunner.runAndAnswer(new Runnable() {
            public void run() {
                DialogRunner.button(list, "Add").doClick();
            }
        }, new DialogRunner.Answer() {
            // The second radio button is picked and 47 typed before OK; the new item is appended
            // and the negation kept when the list is written back.
            public void answer(JDialog dialog) {
                ((JRadioButton) DialogRunner.find(dialog, JRadioButton.class, 1)).doClick();
                ((JTextField) DialogRunner.find(dialog, JTextField.class, 0)).setText("47");
                ((JOptionPane) dialog.getContentPane()).setValue(Integer.valueOf(JOptionPane.OK_OPTION));
            }
        });
        assertEquals("!(6,17,47)", protocols.getValue());
    }

    @Test
    public void removeWithNoSelectionKeepsTheList() throws Exception {
        SamplePolicy policy = SamplePolicy.open("Plugins.xml");
        TypeInstance protocols = policy.field(".policy.TrafficRules.Protocols");
        protocols.setValue("6,17");
        ListButtonPanel list = (ListButtonPanel) DialogRunner.find(
            policy.component(".policy.TrafficRules.Protocols").getComponent(), ListButtonPanel.class, 0);
        // With nothing selected Remove has no item to act on, so the stored value stays "6,17".
        list.list.clearSelection();
        DialogRunner.button(list, "Remove").doClick();
        assertEquals("6,17", protocols.getValue());
    }
}
