/*
 * Offers a fixed list of values in an UnselectedComboBox. Every item event synchronizes the model
 * and validates at once, and focus changes also run the shared validation listener.
 * createComponent must run before setValue, getValue or createListCellEditComponent, because it
 * creates valuesCombo. getValue reports no selection as an empty string.
 */
package net.talvomex.cpe.typecomponent;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.testdata.TestXmlUtils;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.SimpleTypeFactory;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.cpe.view.SwingUtils;
import net.talvomex.cpe.view.UnselectedComboBox;

import org.jdom.Element;

/**
 * Type component offering a fixed list of values in a combo box.
 *
 */
public class ComboTypeComponent extends TypeComponent {

    protected JComboBox valuesCombo;
    /**
     * Kept from construction and read only when the combo is built, where it is copied into a new
     * Vector.
     */
    protected List values;

    public ComboTypeComponent(TypeInstance typeInstance, List values) {
        super(typeInstance);
        this.values = values;
    }

    public ComboTypeComponent(TypeInstance typeInstance, ErrorTracker errorTracker, List values) {
        // errorTracker is accepted but not stored or used.
        this(typeInstance, values);
    }


    /**
     * See {@link net.talvomex.cpe.typecomponent.TypeComponent#createComponent}.
     */
    protected void createComponent() {
        createCombo(values);
        getPanel().add(valuesCombo);
    }


    protected void createCombo(List values) {
        valuesCombo = createComboBox(values);
        valuesCombo.setName("ComboBox");
        valuesCombo.addItemListener(
                new ItemListener() {
                    public void itemStateChanged(ItemEvent evt) {
                        // Swing sends a DESELECTED event for the old item and a SELECTED event for
                        // the new one, so one change synchronizes twice.
                        synchronizeModelAndValidate();
                    }
                }
        );

        valuesCombo.addFocusListener(
                (FocusListener) getValidationListener());
    }


    public void dispose() {
        super.dispose();
        // valuesCombo is still null if dispose runs before createComponent.
        if (null != valuesCombo) {
            valuesCombo.removeFocusListener(
                    (FocusListener) getValidationListener());
        }
    }

    protected JComboBox createComboBox(List values) {
        UnselectedComboBox cb = new UnselectedComboBox(new Vector(values));

        cb.setColumns(SwingUtils.getWidthInCharacters(this));

        return cb;
    }


    public void setValue(Object value) {
        // The state change is fired before the selection moves. The item events raised by
        // setSelectedItem then synchronize the model.
        fireStateChanged();
        valuesCombo.setSelectedItem(value);
    }


    public Object getValue() {
        Object result = valuesCombo.getSelectedItem();
        // Nothing is selected, for example before any choice is made, so callers get "" rather
        // than null.
        if (null == result) {
            return "";
        }

        return result;
    }


    public boolean isEditableInline() {
        return true;
    }

    protected Component createListCellEditComponent() {
        // The same combo, listeners included, serves as the inline list-cell editor.
        return valuesCombo;
    }


    /**
     * Test driver showing the component in a frame.
     *
     * @param args none
     * @throws Exception overkill
     */
    public static void main(String[] args) throws Exception {

        SimpleTypeFactory stf = new SimpleTypeFactory(true);

        Element e = TestXmlUtils.getTestDataElement(ComboTypeComponent.class, "boundedIntTest");
        SchemaHeader sh = TestXmlUtils.getSchemaHeader();

        SimpleType st = stf.create(e, sh);

        ComplexTypeAttribute cta = new ComplexTypeAttribute(
                "boundedIntTest",
                st,
                null,
                null);

        //instance needed only for policy path.
        TypeInstance ti = new TypeInstance(
                null,
                cta,
                "http://www.talvomex.net/cpe/test:" + "testComplexType");

        // The cast assumes the test type produces a ComboTypeComponent.
        ComboTypeComponent tc = (ComboTypeComponent) ti.createTypeComponent();


        JFrame f = new JFrame();
        f.getContentPane().setLayout(new FlowLayout());
        f.getContentPane().add(tc.getComponent());
        f.getContentPane().add(new JCheckBox("Something else: "));
        f.setSize(400, 400);
        f.setVisible(true);
    }
}
