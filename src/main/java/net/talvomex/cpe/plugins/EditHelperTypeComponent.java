/*
 * Edits a free-text value with a text field and an arrow button whose popup menu appends fixed
 * placeholder tokens, such as <HostName>, to the text. createComponent lays out the field, a
 * 10-pixel gap and the button, then hooks the inherited validation listener to the field's focus
 * events. Each click on the button builds a fresh popup whose labels come from the EditHelper
 * resource bundle. Choosing an item hands its token to insertText, which updates both the field
 * and the bound instance. setValue and getValue read and write the field text directly.
 */
package net.talvomex.cpe.plugins;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicArrowButton;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

/**
 * EditHelper
 * <p>
 * Text field with a pulldown menu that appends placeholder tokens to the text.
 */
public class EditHelperTypeComponent extends TypeComponent {

    /**
     * Holds the value; getValue and setValue use its text directly, and insertText appends to it.
     */
    JTextField textField;
    /**
     * Anchor for the popup, which is positioned relative to this button.
     */
    BasicArrowButton menuButton;

    /**
     * Loaded once when the class is initialised, so a missing bundle stops the class from loading.
     * A missing key throws MissingResourceException each time the popup is built.
     */
    private static final ResourceBundle editHelperResourceBundle = ResourceBundle.getBundle("net.talvomex.cpe.plugins.EditHelper");


    /**
     * @param instance
     * @param errorTracker
     */
    public EditHelperTypeComponent(TypeInstance instance, ErrorTracker errorTracker) {
        super(instance, errorTracker);

    }

    /*
     * (non-Javadoc)
     * @see net.talvomex.cpe.typecomponent.TypeComponent#createComponent()
     */
    protected void createComponent() {
        // A pulldown next to a text component
        getPanel().setLayout(new BoxLayout(getPanel(), BoxLayout.X_AXIS));
        // Left to right in the panel: text field, 10-pixel strut, arrow button.
        getPanel().add(createTextArea());
        getPanel().add(Box.createHorizontalStrut(10));
        getPanel().add(createMenuButton());
        // Must follow createTextArea, which creates the field. The cast requires the inherited
        // validation listener to be a FocusListener.
        textField.addFocusListener((FocusListener) getValidationListener());
    }


    private Component createTextArea() {
        // Twenty columns set only the preferred width; they do not limit how much text can be
        // entered.
        textField = new JTextField(20);
        return textField;
    }

    private Component createMenuButton() {
        menuButton = new BasicArrowButton(BasicArrowButton.EAST);
        menuButton.setAction(new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                // A new popup is built on every click, so the bundle is read each time and no menu
                // is cached.
                JPopupMenu popup = createPopupMenu();
                // Shown 15 pixels right of the button's left edge and level with its top, in the
                // button's coordinates.
                popup.show(menuButton, 15, 0);
            }
        });
        return menuButton;
    }


    /**
     * Create the pulldown menu that pops when the button is hit.
     */
    private JPopupMenu createPopupMenu() {
        // Each item pairs a localized label from the bundle with a fixed token. The tokens are not
        // localized, so only the visible labels change with the locale.
        JPopupMenu popup = new JPopupMenu();
        // Use Items from EditHelper.properties
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.action")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<Action>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.alertDateTime")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<AlertDateTime>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.alertName")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<AlertName>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.alertType")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<AlertType>");
            }
        });
        // Token names do not always follow the key: label.antispamsender inserts <Sender>,
        // label.firewallagentName <AgentName> and label.updateoperation <Operation>.
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.antispamsender")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<Sender>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.antispamrecipient")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<Recipient>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.antispamsubject")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<Subject>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.count")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<Count>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.destinationIpAddress")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<DestinationIPAddress>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.destinationMACAddress")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<DestinationMACAddress>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.destinationPort")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<DestinationPort>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.destinationPortName")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<DestinationPortName>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.firewallName")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<FirewallName>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.firewallagentName")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<AgentName>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.firewallvpnName")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<VpnName>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.hanodeName")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<HANodeName>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.hostname")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<HostName>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.icmpCode")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<ICMPCode>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.icmpType")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<ICMPType>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.message")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<Message>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.priority")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<Priority>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.protocol")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<Protocol>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.protocolName")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<ProtocolName>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.sensorIpAddress")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<SensorIPAddress>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.sensorName")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<SensorName>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.sourceIpAddress")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<SourceIPAddress>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.sourceMACAddress")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<SourceMACAddress>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.sourcePort")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<SourcePort>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.sourcePortName")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<SourcePortName>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.updateoperation")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<Operation>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.virusName")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<VirusName>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.webfilterurl")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<URL>");
            }
        });
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.webfiltercategory")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<Category>");
            }
        });
        // Separators set the generic <OtherParameters> item and the newline item apart from the
        // named field tokens.
        popup.addSeparator();
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.otherArguments")) {
            public void actionPerformed(ActionEvent ae) {
                insertText("<OtherParameters>");
            }
        });
        popup.addSeparator();
        popup.add(new AbstractAction(editHelperResourceBundle.getString("label.newlineCharacter")) {
            public void actionPerformed(ActionEvent ae) {
                // The Java literal "\\n" is a backslash followed by n, so these two characters are
                // written into the text, not a line break.
                insertText("\\n");
            }
        });
        return popup;
    }


    /**
     * Insert the specified string into the model, and also into our text area.
     *
     * @param text
     */
    private void insertText(String text) {
        // Change string value of the text area to include this element
        String value = textField.getText();
        // A space always goes before the token: "Alert on" plus "<HostName>" gives "Alert on
        // <HostName>", and an empty field gives " <HostName>" with a leading space. The token is
        // added at the end of the text, not at the caret.
        value = value + " " + text;
        // Updating the field first keeps the new text on screen even if the model rejects it
        // below.
        setValue(value);
        try {
            // A rejected value raises no error here; the field keeps the new text either way.
            relatedInstance.setValue(value);
        } catch (ValidationException ve) {
            // Validation errors are ignored here.
        }
    }


    /*
     * (non-Javadoc)
     * @see net.talvomex.cpe.typecomponent.TypeComponent#setValue(java.lang.Object)
     */
    public void setValue(Object value) {
        // Expects a String; JTextField.setText treats null as clearing the field. Unlike
        // insertText, this does not update the model.
        textField.setText((String) value);
    }

    /*
     * (non-Javadoc)
     * @see net.talvomex.cpe.typecomponent.TypeComponent#getValue()
     */
    public Object getValue() {
        // Returns the field's live text, not a value cached from the model.
        return textField.getText();
    }

}
