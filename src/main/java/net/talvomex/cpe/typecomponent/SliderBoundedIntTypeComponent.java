/*
 * Lets a bounded integer be edited both by typing in the inherited text field and by dragging a
 * JSlider whose limits come from the given Range. The constructor rejects ranges that do not fit
 * in an int, which is what lets createSlider cast the bounds. createComponent builds the inherited
 * panel and field first, then the slider, then the listeners, because the listeners need both
 * widgets. Slider moves write the text and synchronize the model, while text edits only move the
 * slider. A shared flag stops each side from echoing back into the other.
 */
package net.talvomex.cpe.typecomponent;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.FocusListener;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.testdata.TestXmlUtils;
import net.talvomex.cpe.type.Range;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.SimpleTypeFactory;
import net.talvomex.cpe.view.ErrorTracker;

/**
 * Helper-component to handle the case when someone can choose a bounded int through
 * a JSlider as well as through a textfield.
 * 
 */
public class SliderBoundedIntTypeComponent extends BoundedIntTypeComponent {

    private JSlider valueSlider;

    /**
     * True while one side is pushing its value into the other; both listeners skip their work
     * while it is set, so a slider change that rewrites the text is not bounced back into the
     * slider, and a typed value that moves the slider is not written back into the document.
     */
    private boolean ignoreFurtherUpdates = false;

    Range range;

    protected SliderBoundedIntTypeComponent(TypeInstance element, Range range) {
        super(element);
        this.range = range;
        // The bounds are checked before any slider exists, so an out-of-range schema fails here
        // rather than wrapping silently in the int casts of createSlider.
        if (this.range.getMax() > Integer.MAX_VALUE || this.range.getMin() < Integer.MIN_VALUE ) {
            throw new InvalidSchemaException("Invalid range ["
                    + this.range.getMin() + " - " + this.range.getMax()
                    + "] specified for JSlider component");
        }
    }

    protected SliderBoundedIntTypeComponent(TypeInstance element, Range range, ErrorTracker dis) {
        this(element, range);
    }

    protected void createComponent() {
        super.createComponent();
        createSlider();
        // Must follow createSlider, because setUpListeners registers a listener on the slider and
        // would hit a null slider if run earlier.
        setUpListeners();
        getPanel().add(valueSlider);
    }

    /**
     * Keeps the slider in step with the text field. The ignoreFurtherUpdates
     * flag stops the text field and slider listeners from triggering each other.
     */
    public void setUpListeners() {

        valueField.getDocument().addDocumentListener(new DocumentListener() {

            public void insertUpdate(DocumentEvent de) {
                doUpdate();
            }

            public void removeUpdate(DocumentEvent de) {
                doUpdate();
            }

            public void changedUpdate(DocumentEvent de) {
                doUpdate();
            }

            private void doUpdate() {
                if (!ignoreFurtherUpdates) {
                    ignoreFurtherUpdates = true;
                    setSliderFromTextField();
                    ignoreFurtherUpdates = false;
                }
            }

        });

        // The validation listener is also attached to the slider as a focus listener, so leaving
        // the slider triggers validation just as leaving the field does; dispose removes it again.
        valueSlider.addFocusListener((FocusListener) getValidationListener());
    }

    public void dispose() {
        super.dispose();
        if (valueSlider != null) {
            valueSlider.removeFocusListener((FocusListener) getValidationListener());
        }
    }

    private void createSlider() {
        //cast ok due to check in constructor
        int min = (int) range.getMin();
        int max = (int) range.getMax();
        // The slider starts at the range minimum until the text field moves it.
        valueSlider = new JSlider(min, max, min);
        valueSlider.setName("Slider");
        valueSlider.setPreferredSize(new Dimension(100, 15));
        valueSlider.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent ce) {
                if (!ignoreFurtherUpdates) {
                    ignoreFurtherUpdates = true;
                    // Writing the text raises document events, but the flag is already set, so
                    // doUpdate ignores them.
                    valueField.setText(Integer.toString(valueSlider
                            .getValue()));
                    synchronizeModelAndValidate();
                    ignoreFurtherUpdates = false;
                }
            }

        });
    }

    private void setSliderFromTextField() {
        // Empty text or a lone minus sign map to the minimum, and text that Long cannot parse maps
        // to the maximum; anything else is parsed. For example "42" becomes 42, "abc" becomes the
        // maximum, and "5000000000" narrows through double to Integer.MAX_VALUE.
        String text = (String) getValue();
        int num;
        if (text.equals("") || text.equals("-")) {
            num = valueSlider.getMinimum();
        }//text is not an empty string, or just the "-" sign by itself
        else {
            try {
                num = (int) (double) Long.parseLong(text);
            }
            catch (NumberFormatException nfe) {//if not deserialized to a number
                num = valueSlider.getMaximum();//transforms it to the max
            }
        }//if textfield contains a number
        // JSlider's default model clamps values outside its limits, so a parsed number beyond the
        // range lands on the nearest bound.
        valueSlider.setValue(num);
    }

    /**
     * For testing.
     */
    public static void main(String[] args) throws Exception {
        SimpleTypeFactory sttf = new SimpleTypeFactory(true);
        SimpleType type = sttf.create(TestXmlUtils
                .getTestDataElement(SliderBoundedIntTypeComponent.class,
                        "boundedIntTest"), TestXmlUtils.getSchemaHeader());
        ComplexTypeAttribute cta = new ComplexTypeAttribute("boundedIntTest",
                type, null, null);
        TypeInstance element = new TypeInstance(null, cta,
                "http://www.schemas.example/cpe/test:testComplexType");
        SliderBoundedIntTypeComponent ctc = (SliderBoundedIntTypeComponent) element
                .createTypeComponent();
        JFrame jf = new JFrame();
        jf.getContentPane().setLayout(new FlowLayout());
        jf.getContentPane().add(ctc.getComponent());
        jf.getContentPane().add(new JCheckBox("Something else: "));
        jf.setSize(400, 400);
        jf.setVisible(true);
    }

}
