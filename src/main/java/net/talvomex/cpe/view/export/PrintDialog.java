/*
 * Modal dialog that lets the user view, print or export either the enabled or the disabled checks
 * of a policy. Both table models are wrapped in SortedTableModel, and radio buttons swap which one
 * the single JTable shows, also setting the title key used for output. Print sends the shown table
 * to ExportHelper in AWT format with unspecified orientation, while Export first asks for a format
 * and orientation through ExportDialogPanel. The button actions defer their work with invokeLater.
 * The table must exist before the radio group is built, because the group's initial doClick runs
 * the listener that sets the table's model and the title key.
 */
package net.talvomex.cpe.view.export;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.Help;
import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.typecomponent.TriState;
import net.talvomex.cpe.view.BrowserUtils;
import net.talvomex.cpe.view.KeyStrokeDialog;
import net.talvomex.gui.SwingUtils;
import net.talvomex.util.SortedTableModel;

/**
 * Dialog for printing and exporting the enabled or disabled checks of a policy.
 */
public class PrintDialog extends KeyStrokeDialog {
    /**
     * Size of the dialog, relative to the screen. The dialog needs to be big to accomodate lots of checks.
     */
    private static final double DIALOG_SIZE_FACTOR = .75;

    /**
     * Static, so it is shared by every PrintDialog; the last radio choice made in any dialog sets
     * it.
     */
    protected static TriState checkState;

    /**
     * Holds only the enabled model, which is the one checked for PrintCheckTableModel below.
     */
    private AbstractTableModel model;
    private Container owner;
    private JTable table;
    private String policyName;
    private String titleKey;
    private SortedTableModel sortedEnabledTableModel;
    private SortedTableModel sortedDisabledTableModel;
    private AbstractResourceLoader loader;
    private Help help;

    public PrintDialog(Container owner, AbstractResourceLoader loader, AbstractTableModel enabledTableModel, AbstractTableModel disabledTableModel, String title, Policy policy) {
        // The owner is cast to Frame, so a container that is not a Frame throws ClassCastException
        // here.
        super((Frame) owner, title, true);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        this.model = enabledTableModel;
        this.owner = owner;
        this.loader = loader;
        this.policyName = policy.getPolicyName();
        this.help = policy.getHelp();

        // Only the enabled model gets this dialog as the parent for its schema-index error dialog.
        if (this.model instanceof PrintCheckTableModel) {
            ((PrintCheckTableModel) this.model).setParentDialog(this);
        }

        // Runs after the fields are set, because building the buttons reads help and loader
        // through createHelpAction.
        init(enabledTableModel, disabledTableModel);
    }

    private void init(AbstractTableModel enabledModel, AbstractTableModel disabledModel) {
        // add sorting capabilities to model
        sortedEnabledTableModel = new SortedTableModel(enabledModel);
        sortedDisabledTableModel = new SortedTableModel(disabledModel);
        JPanel mainPanel = new JPanel();
        setContentPane(mainPanel);

        mainPanel.setLayout(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        mainPanel.add(createButtonPanel(), BorderLayout.NORTH);
        mainPanel.add(createTable(), BorderLayout.CENTER);
        // Packing first gives a preferred size that is then limited to three quarters of the
        // screen and centered.
        pack();
        // adjust dialog to fit on screen
        SwingUtils.adjustWindowSizeToFitScreen(this, DIALOG_SIZE_FACTOR);
        SwingUtils.centerWindow(this);
    }

    private JPanel createTable() {
        // start with the enabled model; the radio buttons switch it
        table = new JTable(sortedEnabledTableModel);
        table.setAutoscrolls(true);
        table.getTableHeader().setReorderingAllowed(false);   // dont' let users move column order
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEtchedBorder());
        panel.add(createRadioButtonGroup(), BorderLayout.NORTH);
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        Action closeAction = createCloseAction();
        Action printAction = createPrintAction();
        Action exportAction = createExportAction();

        // The help action is null when no help URL or loader is available.
        setKeyStrokeActions(printAction, closeAction, createHelpAction());
        JButton close = new JButton(closeAction);
        JButton export = new JButton(exportAction);
        JButton print = new JButton(printAction);
        // make the default button Print
        getRootPane().setDefaultButton(print);

        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(print);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(export);
        buttonPanel.add(Box.createHorizontalStrut(10));
        buttonPanel.add(close);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        return buttonPanel;
    }

    private JPanel createRadioButtonGroup() {
        ButtonGroup buttons = new ButtonGroup();
        JRadioButton enabledButton = new JRadioButton(I18n.get("GUI", "UI.PrintDialog.EnabledRadioButton.Name"));
        // Uses the first character of the localized string; an empty string would throw
        // StringIndexOutOfBoundsException.
        enabledButton.setMnemonic(I18n.get("GUI", "UI.PrintDialog.EnabledRadioButton.Mneumonic").charAt(0));
        enabledButton.setActionCommand("Enabled");
        JRadioButton disabledButton = new JRadioButton(I18n.get("GUI", "UI.PrintDialog.DisabledRadioButton.Name"));
        disabledButton.setMnemonic(I18n.get("GUI", "UI.PrintDialog.DisabledRadioButton.Mneumonic").charAt(0));
        disabledButton.setActionCommand("Disabled");
        buttons.add(enabledButton);
        buttons.add(disabledButton);

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(new JLabel(I18n.get("GUI", "UI.PrintDialog.RadioButtonGroup.Name")));
        panel.add(Box.createHorizontalStrut(5));
        panel.add(enabledButton);
        panel.add(disabledButton);
        panel.add(Box.createHorizontalGlue());
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // listener to figure out which button was clicked
        RadioListener listener = new RadioListener();
        enabledButton.addActionListener(listener);
        disabledButton.addActionListener(listener);

        // select enabled by default
        enabledButton.doClick();

        return panel;
    }

    private Action createPrintAction() {
        AbstractAction result = new AbstractAction(I18n.get("GUI", "UI.PrintDialog.Print")) {
            public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Runs after the current button event has been fully handled; export and
                        // close are deferred the same way.
                        print();
                    }
                });
            }
        };
        net.talvomex.cpe.view.SwingUtils.setMnemonic(result, "UI.PrintDialog.PrintMnemonic");
        return result;
    }

    private Action createExportAction() {
        AbstractAction result = new AbstractAction(I18n.get("GUI", "UI.PrintDialog.Export")) {
            public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        export();
                    }
                });
            }
        };
        net.talvomex.cpe.view.SwingUtils.setMnemonic(result, "UI.PrintDialog.ExportMnemonic");
        return result;
    }

    private Action createCloseAction() {
        return new AbstractAction(I18n.get("GUI", "UI.Close")) {
            public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        closeDialog();
                    }
                });
            }
        };
    }

    private void closeDialog() {
        // Hides the dialog and then releases its window resources.
        setVisible(false);
        dispose();
    }

    private void print() {
        printToType(ExportHelper.AWT, ExportHelper.Orientation.UNSPECIFIED_ORIENTATION);
    }

    private void export() {
        ExportDialogPanel panel = new ExportDialogPanel();
        int dialogResult = JOptionPane.showConfirmDialog(owner, panel, I18n.get("GUI", "UI.ExportFormatDialog.Title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // Anything except Cancel or closing the window counts as acceptance, so OK proceeds with
        // the chosen format and orientation.
        if (dialogResult != JOptionPane.CANCEL_OPTION && dialogResult != JOptionPane.CLOSED_OPTION) {
            printToType(panel.getExportFormat(), panel.getOrientation());
        }
    }

    private void printToType(int exportFormat, ExportHelper.Orientation orientation) {
        // The title key follows the current radio choice and is filled in with the policy name.
        String completeTitle = I18n.get("GUI", this.titleKey, this.policyName);
        // Passing the table itself means output follows whichever sorted model the radio buttons
        // currently show.
        ExportHelper.printTableToType(this.table, completeTitle, exportFormat, this, orientation);
    }

    private Action createHelpAction() {
        Action result = null;
        // The help action is built only when the "exportDialog" URL is non-empty and a loader
        // exists.
        final String helpUrlString = help.getHtmlHelpUrl("exportDialog");
        if (helpUrlString != null && !helpUrlString.equals("") && loader != null) {
            result = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        // The loader turns the help string into a full URL; a malformed one is
                        // reported through BrowserUtils instead of opening a browser.
                        URL helpUrl = loader.prependPathForHelp(helpUrlString);
                        BrowserUtils.showHelp(owner, helpUrl);
                    } catch (MalformedURLException e1) {
                        BrowserUtils.showBrowserLaunchException(owner, e1);
                    }
                }
            };
        }
        return result;
    }

    public static void main(String[] args) {
        String[][] data;
        int numChecks = 4;
        data = new String[numChecks][5];
        for (int i = 0; i < numChecks; i++) {
            data[i][0] = "some-check";
            data[i][1] = "BuiltinExploitsB";
            data[i][2] = "NT-Policy";
            data[i][3] = "High";
            data[i][4] = "This is a check that is run by Internet Scanner.  I'm not adf adsf adsf dasf asfd adsf asdf asdf adsf dasf asf asfd asdf asdf asfd dasf asdf asfd asfd really sure what it does, but it must be important";
        }
        String[] columns = {"Check Name", "Short Description", "Module", "Class", "Severity"};
        DefaultTableModel dummyDataModel = new DefaultTableModel(data, columns);
        JFrame frame = new JFrame();
    }

    // radio button listener
    class RadioListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // The action commands are string literals, which Java interns, so the identity
            // comparison matches them.
            if (e.getActionCommand() == "Enabled") {
                table.setModel(sortedEnabledTableModel);
                // Moves the table's mouse registration from the hidden model to the shown one, so
                // only the displayed model receives it.
                sortedDisabledTableModel.removeMouseListener(table);
                sortedEnabledTableModel.addMouseListener(table);
                checkState = TriState.ENABLED;
                titleKey = "UI.PrintDialog.Enabled.OutputTitle";

            } else if (e.getActionCommand() == "Disabled") {
                table.setModel(sortedDisabledTableModel);
                sortedEnabledTableModel.removeMouseListener(table);
                sortedDisabledTableModel.addMouseListener(table);
                checkState = TriState.DISABLED;
                titleKey = "UI.PrintDialog.Disabled.OutputTitle";
            }
        }
    }

}
