package net.talvomex.cml.ESPlugin;

import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

/**
 * Single text field whose whole text is upper-cased on every key release.
 */
public class StringToUpperCaseTypeComponent extends TypeComponent implements KeyListener {

    protected JTextField inputTextArea;

    private static final int TEXT_WIDTH = 20; //width in columns

    public StringToUpperCaseTypeComponent(TypeInstance instance,
            ErrorTracker errorTracker) {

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


        // Must run before setValue and the focus listener, because it creates inputTextArea.
        addContentPanel(mainPanel);
        setValue(relatedInstance.getValue());

        inputTextArea.addFocusListener((FocusListener) getValidationListener());
    }

    private void addContentPanel(JPanel mainPanel) {

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        inputTextArea = new JTextField(TEXT_WIDTH);
        inputTextArea.addKeyListener(this);
        panel.add(inputTextArea);

        mainPanel.add(panel);
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
        String s = inputTextArea.getText();
        // Case mapping follows the default locale, so the same input can upper-case differently on
        // machines with different locales.
        String upper = s.toUpperCase(Locale.getDefault());
        if (!upper.equals(s)) {
            int caret = inputTextArea.getCaretPosition();
            inputTextArea.setText(upper);
            inputTextArea.setCaretPosition(Math.min(caret, upper.length()));
        }

        // The model and view are synced here only when the field is empty.
        if (!validate(inputTextArea.getText())) {
            relatedInstance.getValidationListener().syncModelAndGui();
        }
    }

    /**
     * Only the empty string is rejected; a null value throws NullPointerException.
     */
    public static boolean validate(String value) {
        if (value.equals("")) {
            return false;
        }
        return true;
    }

    /**
     * Sets the value or content of the component to the given value.
     *
     * @param value the value to which to set the component's content.
     *               <p>
     *               Implements the method specified in the superclass
     */
    public void setValue(Object value) {
        // A non-String value throws ClassCastException.
        inputTextArea.setText((String) value);
    }

    /**
     * Answers the current value or content of the component.
     * <p>
     * Implements the method specified in the superclass
     *
     * @return the component's content
     */
    public Object getValue() {
        return inputTextArea.getText();
    }
}
