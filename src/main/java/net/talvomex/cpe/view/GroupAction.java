package net.talvomex.cpe.view;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.SelectedCategoryList;

/**
 * Action to handle display of Group dialog and resulting change of Category
 * Hierarchy.
 */
public class GroupAction extends AbstractAction
{
    /**
     * Reference to the panel showing the tree this action works on.
     */
    private TreePanel treePanel;
    /**
     * A reference to the warehouse of selected Category Lists.
     */
    private SelectedCategoryList selectedCategoryList;
    /**
     * Resource Loader passed to the category chooser dialog.
     */
    private AbstractResourceLoader loader;

    /**
     * Constructs a GroupAction object giving it references to the
     * treePanel, a selectedCategoryList object to
     * warehouse the category lists for the policy, and the resourceLoader.
     * @param treePanel the panel showing the tree that the action is used on.
     * @param loader the Resource Loader passed to the category chooser dialog.
     * @param selectedCategoryList the SelectedCategoryList used to store the
     * selected category list.
     */
    public GroupAction(TreePanel treePanel,
                       AbstractResourceLoader loader,
                       SelectedCategoryList selectedCategoryList) {
        this.treePanel = treePanel;
        this.loader = loader;
        this.selectedCategoryList = selectedCategoryList;

        // Mnemonic, tooltip and name all come from resource keys. The name gets an ellipsis
        // because the action opens a dialog.
        SwingUtils.setMnemonic(this, "UI.GroupAction.Mnemonic");

        putValue(SHORT_DESCRIPTION,
                 I18n.get("GUI", "UI.GroupAction.Tooltip"));
        putValue(NAME, I18n.getWithEllipse("GUI", "UI.GroupAction.Name"));
    }

    /**
     * Called when the Group menu item is selected, causing the Group dialog
     * to be shown.
     * @param actionEvent The Group ActionEvent.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        //Display Category Chooser dialogue for this set of policies
        CategoryChooserDialog chooser =
            new CategoryChooserDialog(selectedCategoryList,
                                      SwingUtils.getTopLevelAncestorAsFrame(treePanel),
                                      loader,
                                      treePanel.getPolicy());
        // The close status is read as soon as setVisible returns. The dialog therefore has to
        // block until it is closed for the user's choice to be seen.
        chooser.setVisible(true);
        // Any other status leaves both the stored category list and the tree unchanged.
        if (chooser.getCloseStatus() == JOptionPane.OK_OPTION) {
            //Dialog was accepted
            //Set the selected category list for these policies
            selectedCategoryList.setList(chooser.getCategoryList());
            //Recategorize the tree with the new specified category list
            treePanel.categorizeTree();
        }
    }
}
