/*
 * Provides the one-line text entry for a string TypeInstance. createTextField creates a
 * JPasswordField when the GUI property masked is true, otherwise a JTextField. It sizes the field
 * through SwingUtils with the optional maxLength and display width, then adds it to the panel. A
 * set maxLength also stops the field from stretching in grid layouts. main shows a sample
 * regular-expression type field with maxLength 15 in a frame.
 */
package net.talvomex.cpe.typecomponent;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.testdata.TestXmlUtils;
import net.talvomex.cpe.type.RegExSimpleType;
import net.talvomex.cpe.type.SimpleTypeFactory;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.cpe.view.SwingUtils;

public class SingleLineStringTypeComponent extends AbstractStringTypeComponent {

    /**
     * -1 means no limit was given; getFill treats any value of 0 or more as set.
     */
    protected int maxLength = -1;

    public SingleLineStringTypeComponent(TypeInstance ti) {
        super(ti);
    }

    public SingleLineStringTypeComponent(TypeInstance ti, int maxLength) {
        this(ti);
        this.maxLength = maxLength;
    }

    public SingleLineStringTypeComponent(TypeInstance ti, ErrorTracker errorTracker) {
        this(ti); // -- error tracker is ignored
    }

    public SingleLineStringTypeComponent(TypeInstance ti, int maxLength, ErrorTracker errorTracker) {
        this(ti, maxLength); // -- error tracker is ignored
    }


    /**
     * Creates a plain or masked text field limited to maxLength
     */
    protected void createTextField() {
        // The width is read before the field exists and is passed to SwingUtils together with
        // maxLength.
        int displayLen = SwingUtils.getWidthInCharacters(this);

        createOptionallyMaskedField();
        // The cast holds because both branches create a JTextField or its subclass JPasswordField.
        SwingUtils.setTextFieldToMaxLength((JTextField) entryField, maxLength, displayLen);
        getPanel().add(entryField);
    }


    private void createOptionallyMaskedField() {
        // Boolean.valueOf is true only for "true" in any letter case, so a missing property or any
        // other text gives an unmasked field.
        boolean masked = Boolean.valueOf(getGuiProperty("masked"));

        if (masked) {
            entryField = new JPasswordField();
        } else {
            entryField = new JTextField();
        }
    }

    public int getFill() {
        // if maxlength is set then this type must not stretch with multiple fields
        // per panel
        if (maxLength >= 0) {
            // NONE keeps the field at its natural size for any set limit, e.g. 0 or 15; with -1
            // the inherited fill applies.
            return GridBagConstraints.NONE;
        }

        return super.getFill();
    }


    public static void main(String[] args) throws Exception {
        RegExSimpleType t = (RegExSimpleType)
        		(new SimpleTypeFactory(true)).create(
                        TestXmlUtils.getTestDataElement(
                            SingleLineStringTypeComponent.class,
                            "valListTest"), TestXmlUtils.getSchemaHeader());

        ComplexTypeAttribute cta = new ComplexTypeAttribute("valListTest", t, null, null);
        TypeInstance ti = new TypeInstance(null, cta, "testComplexType");

        SingleLineStringTypeComponent tc = new SingleLineStringTypeComponent(ti, 15);

        JFrame frame = new JFrame();

        frame.getContentPane().setLayout(new FlowLayout());
        frame.getContentPane().add(tc.getComponent());
        frame.getContentPane().add(new JCheckBox("Something else: "));

        frame.setSize(400, 400);
        frame.setVisible(true);
    }
}
