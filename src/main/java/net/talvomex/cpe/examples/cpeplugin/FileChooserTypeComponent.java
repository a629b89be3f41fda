package net.talvomex.cpe.examples.cpeplugin;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

/**
 * A TypeComponent that allows the user to browse for a file.
 * 
 * It provides a text field for entering the path manually, or for
 * displaying the path selected using a JFileChooser dialog.
 */
public class FileChooserTypeComponent extends TypeComponent {
  /**
   * Assigned only in createComponent(), and setValue() and getValue() use it directly. The
   * component must therefore be built before either is called.
   */
  JTextField textField;

  /**
   * Creates a new TypeComponent instance and ties it to a model.
   *
   * @param instance the instance to which the component is tied
   *
   */
  public FileChooserTypeComponent(TypeInstance instance) {
    super(instance);
  }

  /**
   * Creates a new TypeComponent instance and ties it to a model.  The tracker
   * is not used.
   * 
   * @param    instance    the instance to which the component is tied
   * @param    tracker      a place to register the component for tracking
   * 
   */
  public FileChooserTypeComponent(TypeInstance instance, ErrorTracker tracker) {
    // The tracker is dropped. Validation is wired only through the focus listener that
    // createComponent() registers.
    this(instance);
  }

  /**
   * Constructs the visual component.  This method is called when the first building of
   * the visual component must be performed.
   *
   */
  protected void createComponent() {
    // Tell the panel that it needs a horizontal BoxLayout

    getPanel().setLayout(new BoxLayout(getPanel(), BoxLayout.X_AXIS));

    // Add the text area and the File Open button to the panel

    getPanel().add(createTextArea());
    // A fixed 10-pixel gap along the X axis keeps the button from touching the text field.
    getPanel().add(Box.createHorizontalStrut(10));
    getPanel().add(createButton());

    // Be sure to register the text field for validation when appropriate

    textField.addFocusListener((FocusListener)getValidationListener());
  }

  /**
   * Creates the text area that will display the path to a selected file.
   * 
   * @return    a visual component that bears the text
   * 
   */
  private Component createTextArea() {
    // Twenty columns sets only the preferred width. BoxLayout may still stretch the field.
    textField = new JTextField(20);
    
    return textField;
  }
  
  /**
   * Creates the button that handles the browsing for a file
   * 
   * @return    a visual component for the button
   * 
   */
  private Component createButton() {
    String    title = I18n.appendEllipse(relatedInstance.getI18nValue(".browse"));    // Localized button title, followed by an ellipsis
    
    return new JButton(new AbstractAction(title) {

      /**
       * Shows a dialog when the button is clicked.
       * 
       * @param    evt    event that represents the action
       * 
       */
      public void actionPerformed(ActionEvent evt) {
        // A new chooser is made on every click, so the dialog opens at the default directory, not
        // at the last folder used.
        JFileChooser    fileChooser = new JFileChooser();
        int          retVal;
        
        // Show a dialog for browsing to the default location/a file.  Accept any type
        
        retVal = fileChooser.showOpenDialog(null);
        
        // Unless the dialog was cancelled, set the selected file's path in the text field
        
        if (retVal != JFileChooser.CANCEL_OPTION)
          fileChosen(fileChooser.getSelectedFile());
      }
    });
  }
  
  /**
   * Set the text in the text area to the fully qualified path of the file.
   *
   * @param   file    the file that was chosen
   *
   */
  private void fileChosen(File file) {
    try {
      // The view is set before the model, so the field shows the path even if the model then
      // rejects it. Both get the canonical form, with "." and ".." resolved.
      setValue(file.getCanonicalPath());
      relatedInstance.setValue(file.getCanonicalPath());
    } catch (IOException e) {
    } catch (ValidationException f) {
    }
  }

  /**
   * Causes the component to show a given value.
   *
   * @param   value   value to be shown through the view component
   *
   */
  public void setValue(Object value) {
    // Needs a String. A null value leaves the field empty.
    textField.setText((String)value);
  }

  /**
   * Gets the value that the view component is tied to.
   *
   * @return   value of the visual component
   *
   */
  public Object getValue() {
    // Returns the text as typed, not canonicalized, so a manually entered path may be relative.
    return textField.getText();
  }
}
