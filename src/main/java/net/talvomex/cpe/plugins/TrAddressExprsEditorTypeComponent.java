package net.talvomex.cpe.plugins;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

/**
 * List editor for a rule's address symbol: a list of address expressions plus a Not flag, stored
 * in the model as one symbol string.
 */
public class TrAddressExprsEditorTypeComponent extends TypeComponent
{
    private ListButtonPanel editorPanel;
    private String editorPanelLabel;

    private TrafficRuleParser trParser;

    static protected final ResourceBundle resources;
    /**
     * Loaded once per class. A missing bundle fails class initialisation with
     * MissingResourceException.
     */
    static
    {
        resources = ResourceBundle.getBundle("net.talvomex.cpe.plugins.TrafficRuleEditor");

    }

    public TrAddressExprsEditorTypeComponent(TypeInstance aRelatedInstance)
    {
        super(aRelatedInstance);
    }

    /**
    * Class constructor
    */
    public TrAddressExprsEditorTypeComponent(TypeInstance aRelatedInstance,
                                             ErrorTracker aParentErrorTracker)
    {
        super(aRelatedInstance, aParentErrorTracker);
    }

    protected void createComponent()
    {
        //Instantiate the 'parser'
        this.trParser = new TrafficRuleParser();

        getPanel().setLayout(new BoxLayout(getPanel(), BoxLayout.X_AXIS));
        getPanel().add(this.create());
    }

    /**
     * Left empty so the list and its buttons stay usable whatever enabled state is requested.
     */
    protected void internalSetEnabled(boolean b)
    {
        // We do not enable/disable contents of Address editor/panels
    }

    /**
    * Returns the component's rule symbol. (i.e., local-address,remote-address)
    *
    * @returns Object
    */
    public Object getValue()
    {
        //Get the csv list of addresses
        String csvList = this.editorPanel.getItemsCsv();

        //Get the not 'checkbox' value.
        boolean not = this.editorPanel.getNot();

        //Forward to 'parser' for rule symbol formatting.
        return this.trParser.getSymbol(csvList, not);
    }

    /**
    * Parses the rule symbol [value] into 'Not' and a csv address value list.
    * Then sends the components values to the editor to create a gui
    *
    * @param value Object
    */
    public void setValue(Object value)
    {
        //Remove previous items from gui list box.
        this.editorPanel.removeAllItems();

        //Use the parser to parse the rule symbol.
        TrParsedSymbol parsedSymbol = trParser.parseSymbol((String) value);

        //Send the address values to the editor to create the gui.
        this.editorPanel.setItemsCsv(parsedSymbol.csvList);

        //Also set 'not' checkbox (if checked).
        this.editorPanel.setNot(parsedSymbol.not);
    }

    /**
    * Creates the address editor GUI.
    *
    */
    public Component create()
    {
        //Create the button actions.
        Action addAction = new AbstractAction(resources.getString("label.addButton"))
        {
            // The actions read editorPanel when clicked, not when they are built, so it can be
            // assigned after them.
            public void actionPerformed(ActionEvent e)
            {
                handleAdd(editorPanel);
            }
        };

        Action notAction = new AbstractAction(resources.getString("label.notCheck"))
        {
            public void actionPerformed(ActionEvent e)
            {
                handleNotChange(editorPanel);
            }
        };

        Action editAction = new AbstractAction(resources.getString("label.editButton"))
        {
            public void actionPerformed(ActionEvent e)
            {
                handleEdit(editorPanel);
            }
        };

        Action removeAction = new AbstractAction(resources.getString("label.removeButton"))
        {
            public void actionPerformed(ActionEvent e)
            {
                handleRemove(editorPanel);
            }
        };

        editorPanel = new ListButtonPanel(addAction,
                                          removeAction,
                                          editAction,
                                          notAction,
                                          editorPanelLabel);

        return editorPanel;
    }

    /**
    * Handles the Not checkbox.
    *
    * @param panel ListButtonPanel
    */
    private void handleNotChange(ListButtonPanel panel)
    {
        //Just call 'updateModel'.
        this.updateModel();
    }

    private void handleRemove(ListButtonPanel panel)
    {
        //Remove the selected item.
        panel.removeSelectedItem();
        //Update the component's value in the model.
        this.updateModel();
    }

    /**
     * On cancel, neither the list item nor the model changes.
     */
    private void handleEdit(ListButtonPanel panel)
    {
        //Create an address editor for the selected item.
        TrAddressEditor editor =
            this.createEditor(panel, panel.getSelectedItem());

        int dialogSelection = editor.showEditorValidate(null,
            this.getComponent());
        //If the dialog is OK-d then update the item and
        //the model.
        if (dialogSelection == JOptionPane.OK_OPTION)
        {
            panel.setSelectedItem(editor.getText());
            this.updateModel();
        }
    }

    /**
     * The item and the model change only when the dialog returns OK.
     */
    private void handleAdd(ListButtonPanel panel)
    {
        //An empty address expression is being added.
        TrAddressEditor editor = this.createEditor(panel, "");
        editor.setText("");

        int dialogSelection = editor.showEditorValidate(null,
            this.getComponent());
        //If the dialog is OK-d then add the item and
        //update the model.
        if (dialogSelection == JOptionPane.OK_OPTION)
        {
            panel.addItem(editor.getText());
            this.updateModel();
        }
    }

    /**
    * Creates an address editor, sets the contents for  the [textToEdit]
    * and returns the created editor object.
    *
    * @param panel ListButtonPanel
    * @param textToEdit String
    * @return TrAddressEditor
    */
    private TrAddressEditor createEditor(ListButtonPanel panel, String textToEdit)
    {
        //create editor panel.
        TrAddressEditor addressEditor = new TrAddressEditor();
        // create() runs first because clauseTextUpdated, which fills the fields from the text,
        // needs them to exist.
        addressEditor.create();

        //Set the text of the entire expression.
        addressEditor.setText(textToEdit);

        //Return the created editor to the caller.
        return addressEditor;
    }

    /**
    * Updates the component's value in the model with a rule symbol
    * that is formatted from the GUI csv address list.
    *
    */
    protected void updateModel()
    {
        // Every list change writes the complete symbol back, rebuilt from the csv list and the Not
        // flag.
        try
        {
            String csvList = this.editorPanel.getItemsCsv();
            boolean not = this.editorPanel.getNot();

            relatedInstance.setValue(this.trParser.getSymbol(csvList, not));
        }
        catch (ValidationException ve)
        {
            //No need for validations in this component.
        }
    }
}
