package net.talvomex.cml.ESPlugin;

import java.awt.event.FocusListener;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.text.JTextComponent;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.plugins.network.SingleAndRangeJTextField;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Text field for a single value or a range, with a button beside it that offers entries for a
 * well-known topic.
 */
public class SingleLineStringAndWellKnownTypeComponent extends TypeComponent {

    /** The specified well known topic name. */
    private String wellKnownTopic;
    /* Text entry field. */
    protected JTextComponent entryField;
    /** The specified maximum allowable length to enter. */
    private int maxLength;
    boolean allowList;

    /** A length for displaying. */
    private int displayLength = -1;

    public SingleLineStringAndWellKnownTypeComponent(
            TypeInstance instance,
            ErrorTracker errorTracker,
            int aMaxLength,
            String aWellKnownTopic,
            boolean _allowList) {

        super(instance, errorTracker);
        maxLength = aMaxLength;
        wellKnownTopic = aWellKnownTopic;
        this.allowList = _allowList;
    }

    /**
     * Build and initialize the component.
     **/
    protected void createComponent() {
        // If building the list button throws IOException, the warning is logged and the panel
        // keeps only the entry field and the strut, with no button.
        try {


            entryField = new SingleAndRangeJTextField(this.maxLength, displayLength, this.allowList);
            entryField.addFocusListener((FocusListener) getValidationListener());
            entryField.setName("TextField");
            getPanel().add(entryField);
            getPanel().add(Box.createHorizontalStrut(5));
            WellKnownListButton wellKnownList = new WellKnownListButton(
                    this,
                    wellKnownTopic,
                    this.allowList);
            getPanel().add(wellKnownList);
        } catch (IOException ioe) {
            Logger.getLogger("net.talvomex.cpe").log(Level.WARN, "Can't load protocol.csv", ioe);
        }

    }

    /**
     * Sets the value or content of the component to the given value.
     *
     * @param value the value to which to set the component's content.
     **/
    public void setValue(Object value) {
        // A null value throws NullPointerException; any other object is shown in its toString
        // form.
        entryField.setText(value.toString());
    }

    /**
     * Answers the current value or content of the component.
     *
     * @return the component's content
     **/
    public Object getValue() {
        return this.entryField.getText();
    }
}
