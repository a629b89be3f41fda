/*
 * Single-line string editor with an extra button that opens a file chooser. The chosen file's
 * absolute path is put into the field, and the model is then synchronised and validated.
 */
package net.talvomex.cpe.plugins;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.SingleLineStringTypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

public class SslRuleFilenameTypeComponent extends SingleLineStringTypeComponent implements ActionListener {

    private JButton btnFileChoser;
    private JFileChooser fileChooser;

    public SslRuleFilenameTypeComponent(TypeInstance instance, ErrorTracker errorTracker)
    {
        super(instance, errorTracker);
    }

    protected void createComponent()
    {
        super.createComponent();
        btnFileChoser = new JButton("Choose a file...");
        btnFileChoser.addActionListener(this);
        getPanel().add(Box.createHorizontalGlue()); 
        getPanel().add(btnFileChoser);
        // The button gets the inherited validation listener as a focus listener; the cast assumes
        // that listener also implements FocusListener.
        btnFileChoser.addFocusListener((FocusListener) getValidationListener());
    }

    public void actionPerformed( ActionEvent ae )
    {
        // The chooser is created on the first click, starting in the current working directory,
        // and is then reused for later clicks.
        if (fileChooser == null) {
            fileChooser = new JFileChooser(".");
        }
        int selection = fileChooser.showDialog(getPanel(), "Select File");
        // Cancelling or closing the dialog leaves both the field and the model unchanged.
        if (selection == JFileChooser.APPROVE_OPTION)
        {
            // The value passed is a File object rather than a String; synchronizeModelAndValidate
            // then pushes the field's content to the model and validates it.
            setValue(fileChooser.getSelectedFile().getAbsoluteFile());
            synchronizeModelAndValidate();        
        }
        
    }

}
