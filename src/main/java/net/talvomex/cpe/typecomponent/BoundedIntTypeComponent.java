/*
 * Numeric text entry whose field document is a NumberFieldDocument built with numDigits. Values
 * are held in schema form with '.' as the decimal separator, while the field shows the default
 * locale's separator. createComponent builds valueField and decimalSymbols, so it must run before
 * getValue, setValue or createListCellEditComponent. Focus changes run the shared validation
 * listener, which dispose detaches again.
 */
package net.talvomex.cpe.typecomponent;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.FocusListener;
import java.text.DecimalFormatSymbols;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTextField;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.SimpleTypeFactory;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.util.NumberFieldDocument;

/**
 * Type component for bounded integers and decimals.
 *
 */
public class BoundedIntTypeComponent extends TypeComponent {

    /*
     * Decimal separator used by values in the XML schema.
     */
    private static final char SCHEMA_DECIMAL_SEPARATOR = '.';

    protected JTextField valueField;
    /**
     * Taken from the default locale in createComponent and read on every conversion.
     */
    private DecimalFormatSymbols decimalSymbols;

    /**
     * Passed unchanged to NumberFieldDocument. It is 0 for the constructors that take no digit
     * count.
     */
    private final int numDigits;


    /**
     * See {@link TypeComponent#TypeComponent(TypeInstance)}
     */
    protected BoundedIntTypeComponent(TypeInstance typeInstance) {
        this(typeInstance, 0);
    }


    /**
     * Creates the component, allowing the given number of decimal digits.
     */
    protected BoundedIntTypeComponent(TypeInstance typeInstance, int numDigits) {
        super(typeInstance);
        this.numDigits = numDigits;
    }

    /**
     * See {@link TypeComponent#TypeComponent(TypeInstance, ErrorTracker)}
     */
    protected BoundedIntTypeComponent(TypeInstance typeInstance, ErrorTracker errorTracker) {
        this(typeInstance, 0, errorTracker);
    }

    /**
     * Creates the component, allowing the given number of decimal digits.
     */
    protected BoundedIntTypeComponent(TypeInstance typeInstance, int numDigits, ErrorTracker errorTracker) {
        // errorTracker is accepted for signature parity but not stored or used.
        this(typeInstance, numDigits);
    }


    protected void createComponent() {
        decimalSymbols = new DecimalFormatSymbols();
        valueField = new JTextField(10);
        valueField.setDocument(new NumberFieldDocument(numDigits));
        valueField.setName("TextField");
        valueField.addFocusListener(
                (FocusListener) getValidationListener());

        getPanel().add(valueField);
    }


    public void dispose() {
        super.dispose();
        // valueField is still null if dispose runs before createComponent.
        if (null != valueField) {
            valueField.removeFocusListener(
                    (FocusListener) getValidationListener());
        }
    }


    public Object getValue() {
        // In a locale whose separator is ',', typed "3,5" is returned as "3.5".
        return unlocalizeDecimal(valueField.getText());
    }


    public void setValue(Object value) {

        // The value must be a String, or the cast fails. "1.25" is shown as "1,25" under a ','
        // locale.
        valueField.setText(localizeDecimal((String) value));

        valueField.updateUI();
    }

    private String unlocalizeDecimal(String text) {
        // Every occurrence is replaced. Under a '.' locale both conversions leave the text
        // unchanged.
        return text.replace(decimalSymbols.getDecimalSeparator(), SCHEMA_DECIMAL_SEPARATOR);
    }

    private String localizeDecimal(String text) {
        return text.replace(SCHEMA_DECIMAL_SEPARATOR, decimalSymbols.getDecimalSeparator());
    }


    /**
     * Test driver showing the component in a frame.
     *
     * @param args Command line args
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {

        // Builds a decimal-typed attribute and instance with no policy object, then shows a
        // two-digit component next to an unrelated checkbox in a frame.
        SimpleTypeFactory stf = new SimpleTypeFactory(true);
        SimpleType decimalSt =
                stf.getType(SimpleTypeFactory.DECIMAL_TYPE_NAME);

        ComplexTypeAttribute cta =
                new ComplexTypeAttribute(
                        "number",
                        decimalSt,
                        null,
                        null);
        TypeInstance ti =
                new TypeInstance(
                        null, // policy object.
                        cta,
                        "testComplexType");
        TypeComponent tc = new BoundedIntTypeComponent(ti, 2);

        JFrame f = new JFrame();
        f.getContentPane().setLayout(new FlowLayout());
        f.getContentPane().add(tc.getComponent());
        f.getContentPane().add(new JCheckBox("Something else: "));
        f.setSize(400, 400);
        f.setVisible(true);
    }

    public boolean isEditableInline() {
        return true;
    }


    protected Component createListCellEditComponent() {
        return valueField;
    }

}
