/*
 * Edits a confidence value on a horizontal 0 to 100 slider with a tick every 10 and labels at 0,
 * 50 and 100. setValue and getValue convert between the slider position and a string.
 * createComponent must run first, since both use the slider field.
 */
package net.talvomex.cpe.plugins;

import java.awt.Component;
import java.awt.event.FocusListener;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JSlider;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

/**
 * 
 * Example of custom UI component.
 */
public class ConfidenceLevelTypeComponent extends TypeComponent
{
    JSlider slider;
    
    final static int CONFIDENCE_MIN = 0;
    final static int CONFIDENCE_MAX = 100;
    /**
     * Loaded when the class initializes, so a missing bundle fails then rather than when the
     * slider is built.
     */
    private static final ResourceBundle resourceBundle =
        ResourceBundle.getBundle("net.talvomex.cpe.plugins.ConfidenceLevel");
    
    public ConfidenceLevelTypeComponent(TypeInstance instance, ErrorTracker errorTracker)
    {
        super(instance, errorTracker);
    }

    @Override
    protected void createComponent()
    {
        getPanel().setLayout(new BoxLayout(getPanel(), BoxLayout.X_AXIS));
        getPanel().add(createSlider());
    }

    private Component createSlider()
    {
        slider = new JSlider(JSlider.HORIZONTAL, CONFIDENCE_MIN, CONFIDENCE_MAX, CONFIDENCE_MAX);
        
        // Create the label table.
        slider.setMajorTickSpacing(10);               
        Hashtable labelTable = new Hashtable();
        labelTable.put(new Integer(0), new JLabel(resourceBundle.getString("label.tick.left")));
        labelTable.put(new Integer(50), new JLabel(resourceBundle.getString("label.tick.middle")));
        labelTable.put(new Integer(100), new JLabel(resourceBundle.getString("label.tick.right")));
        slider.setLabelTable(labelTable);
        
        slider.setPaintTicks(true);
        slider.setPaintLabels(true);
        slider.setSnapToTicks(true);
        
        // The cast requires the validation listener to implement FocusListener.
        slider.addFocusListener((FocusListener)getValidationListener());
        
        return slider;
    }

    @Override
    public void setValue(Object value)
    {
        int iVal;
        // An empty value maps to 0. Other text must parse as an integer, e.g. "70" sets position
        // 70.
        if(value.toString().length() > 0)
        {
            iVal = Integer.parseInt(value.toString());
        }else{
            iVal = 0;
        }
        slider.setValue(iVal);
    }

    @Override
    public Object getValue()
    {
        String sVal = "";
        Integer iVal = new Integer(slider.getValue());
        // While the user is still dragging, "0" is reported instead of the live position. Once
        // settled, a position of 70 comes back as "70".
        if(!slider.getValueIsAdjusting())
        {
            sVal = iVal.toString();
        }else{
            sVal = "0";
        }
        return sVal;
    }

}
