/*
 * Edits a bounded number with a JSpinner whose minimum, maximum and starting value come from the
 * given Range, stepping by one. Spinner values are doubles: getValue truncates them to an integer
 * string, and setValue parses strings back into doubles. Each spinner change immediately pushes
 * that integer string into the related instance. The same spinner is also reused as the inline
 * list-cell editor.
 */
package net.talvomex.cpe.typecomponent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.testdata.TestXmlUtils;
import net.talvomex.cpe.type.LongRange;
import net.talvomex.cpe.type.Range;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.SimpleTypeFactory;
import net.talvomex.cpe.type.ValidationException;

/**
 * Implementation of a BoundedInt type component based on a spinner.
 * 
 */
public class SpinnerBoundedIntTypeComponent extends TypeComponent {

    private Range range;
    private JSpinner spinner;

    public SpinnerBoundedIntTypeComponent(TypeInstance element, Range range) {
        super(element);
        this.range = range;
    }

    protected void createComponent() {
        createSpinner();
        getPanel().add(spinner);
    }

    public Object getValue() {
        // intValue truncates toward zero, so a spinner holding 7.0 yields "7" and 7.9 also yields
        // "7".
        return spinnerValueAsString();//convert double spinner value to int
    }

    private String spinnerValueAsString() {
        int intValue = ((Double) spinner.getValue()).intValue();
        return Integer.toString(intValue);
    }

    public void setValue(Object o) {
        String value = (String) o;
        // Text that is not a decimal number makes the Double constructor throw
        // NumberFormatException. A changed value fires the spinner's change listener, which writes
        // it to the related instance.
        spinner.setValue(new Double(value));
    }

    private JSpinner createSpinner() {
        // Because the step is a double, the model's double constructor is chosen, so its values
        // are Doubles, as the cast in spinnerValueAsString requires.
        SpinnerNumberModel snm = new SpinnerNumberModel(range.getMin(),
                range.getMin(), range.getMax(), 1d);
        spinner = new JSpinner(snm);
        //set border transparent
        JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) spinner
                .getEditor();
        editor.getTextField().setBorder(null);
        //set JTextField name
        editor.getTextField().setName("TextField");
        // Uses the look-and-feel's text field font, so the spinner text matches plain text fields.
        editor.getTextField().setFont(UIManager.getFont("TextField.font"));
        spinner.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent ce) {
                spinner.getValue();
                try {
                    // A ValidationException from the instance is swallowed, so a rejected value
                    // stays in the spinner and no exception reaches Swing's event dispatch.
                    relatedInstance.setValue(getValue());
                }
                catch (ValidationException ve) {
                    //ignore
                }
            }

        });
        return spinner;
    }

    public boolean isEditableInline() {
        return true;
    }

    protected Component createListCellEditComponent() {
        // Returns the same spinner that createComponent built, so createComponent must have run
        // first or this fails on null.
        spinner.setPreferredSize(new Dimension(0, 20));
        return spinner;
    }

    //main method for testing purposes
    public static void main(String[] args) throws Exception {
        SimpleTypeFactory sttf = new SimpleTypeFactory(true);
        SimpleType type = sttf.create(TestXmlUtils
                .getTestDataElement(SliderBoundedIntTypeComponent.class,
                        "boundedIntTest"), TestXmlUtils.getSchemaHeader());
        ComplexTypeAttribute cta = new ComplexTypeAttribute("boundedIntTest",
                type, null, null);
        TypeInstance instance = new TypeInstance(null, cta,
                "http://www.schemas.example/cpe/test:testComplexType");
        // The range is fixed at 0 to 100 here instead of being taken from the test type.
        Range range = new LongRange(0L, 100L);
        SpinnerBoundedIntTypeComponent sic = new SpinnerBoundedIntTypeComponent(instance, range);
        JFrame jf = new JFrame();
        jf.getContentPane().setLayout(new FlowLayout());
        jf.getContentPane().add(sic.getComponent());
        jf.getContentPane().add(new JCheckBox("Something else: "));
        jf.setSize(400, 400);
        jf.setVisible(true);
    }
}
