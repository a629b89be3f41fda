package net.talvomex.cpe.view.export;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.I18n;
import net.talvomex.cpe.index.SchemaIndex;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.cpe.typecomponent.TriState;
import net.talvomex.cpe.view.SwingUtils;

/**
 * PrintAction is an Action that prints the checks defined by the displayed Policy.
 */
public class PrintAction extends AbstractAction {
    /**
     * Used to key into the ActionMap to enable our action(s).
     */
    public static final String PRINTENABLED_ACTIONMAP_KEY = "PrintEnabledAction";

    /**
     * cpePanel is the holder of the SchemaViewPanels and the display component.
     */
    private CpePanel cpePanel;

    /**
     * Specific policy to print checks for.
     */
    private Policy policy;

    /**
     * Default Constructor.
     *
     * @param cpePanel the panel which is associated with this action (it's the main app panel)
     * @param policy   to print.
     */
    public PrintAction(CpePanel cpePanel, Policy policy) {
        this.cpePanel = cpePanel;
        this.policy = policy;

        SwingUtils.setMnemonic(this, "UI.PrintAction.Mnemonic");
        putValue(Action.SHORT_DESCRIPTION, I18n.get("GUI", "UI.PrintAction.Tooltip"));
        putValue(Action.NAME, I18n.get("GUI", "UI.PrintAction.Name"));
    }

    /**
     * Responsible for preparing and displaying a dialog to the end user.
     *
     * @param actionEvent ActionEvent from Swing (triggered by a click on a menu option or toolbar button).
     */
    public void actionPerformed(ActionEvent actionEvent) {
        // If the index fails to load, it is null here and is still passed to both visitors.
        // Printing goes on without it, and the table models then have no description column.
        SchemaIndex index = getSchemaIndex();

        cpePanel.grabFocus();
        // create visitor to test the entire policy tree for enabled checks
        PrintVisitor enabledVisitor = new PrintVisitor(TriState.ENABLED, index);
        // The policy tree is walked once per state, so the dialog can switch between the enabled
        // and disabled lists without walking it again.
        policy.accept(enabledVisitor);

        // create visitor to test the entire policy tree for disabled checks
        PrintVisitor disabledVisitor = new PrintVisitor(TriState.DISABLED, index);
        policy.accept(disabledVisitor);

        String title = I18n.get("GUI", "UI.PrintAction.Title", policy.getPolicyName());
        // PrintDialog casts the top-level ancestor to Frame, so this panel must sit inside a
        // frame.
        PrintDialog printDialog = new PrintDialog(cpePanel.getTopLevelAncestor(), cpePanel.loader,
                enabledVisitor.tableModel, disabledVisitor.tableModel, title, policy);
        // The dialog is modal, so this call blocks until the user closes it.
        printDialog.setVisible(true);
    }

    private SchemaIndex getSchemaIndex() {
        SchemaIndex index;
        try {
            index = cpePanel.loader.getSchemaDataStore().loadSchemaIndex(policy.getNamespace());
        } catch (ResourceLoadingException e) {
            // A ResourceLoadingException is swallowed here and only means "no index".
            index = null;
        }
        return index;
    }
}
