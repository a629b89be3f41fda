package net.talvomex.cml.ESPlugin;

import java.awt.event.FocusListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

/**
 * Editor whose value is the time at which it is read, not a stored value.
 */
public class TimeStampTypeComponent extends TypeComponent {

    JLabel text;
    
    public TimeStampTypeComponent(TypeInstance instance, ErrorTracker errorTracker) {
        super(instance, errorTracker);
    }

    /**
     * Build and initialize the component.
     * <p>
     * Implements the method specified in the superclass
     */
    protected void createComponent() {
        JPanel mainPanel = getPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));

        addContentPanel(mainPanel);
        setValue(relatedInstance.getValue());

        text.addFocusListener((FocusListener) getValidationListener());

        // Pushes a fresh timestamp to the model as soon as the component is built.
        synchronizeModelAndValidate();
    }

    private void addContentPanel(JPanel mainPanel) {

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        text = new JLabel(String.valueOf(getValue()));
        panel.add(text);

        mainPanel.add(panel);
    }

    /**
     * Accepts every value.
     */
    public static boolean validate(String value) {
        return true;
    }

    /**
     * Sets the value or content of the component to the given value.
     *
     * @param value the value to which to set the component's content.
     * <p>
     * Implements the method specified in the superclass
     */
    public void setValue(Object value) {
        
    }

    /**
     * Answers the current value or content of the component.
     * <p>
     * Implements the method specified in the superclass
     *
     * @return the component's content
     */
    public Object getValue() {
        // Hours, minutes, seconds and milliseconds are not zero-padded, so 7:05:09.042 formats as
        // 7:5:9:42. Creating the formatter per call means no SimpleDateFormat instance is shared
        // between threads.
        DateFormat m_dateFormat = new SimpleDateFormat("MM-dd-yyyy H:m:s:S");
        
        return m_dateFormat.format(new Date());
    }
}
