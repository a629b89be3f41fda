/*
 * Shows a type instance's value as text in a JLabel, which createComponent places in an inner
 * panel on the base panel. setValue casts its argument to String, so a value of any other type
 * throws ClassCastException. getValue returns the label's current text.
 */
package net.talvomex.cml.cam;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;

/**
 * 
 * Used to render a Label on the screen
 */
public class LabelTypeComponent extends TypeComponent
{

    private JPanel thePanel = new JPanel();
    private JLabel theLabel = new JLabel();
    
	public LabelTypeComponent(TypeInstance aRelatedInstance) 
	{
		super(aRelatedInstance);
	}

    protected void createComponent()
    {
        thePanel.add( theLabel );
        getPanel().add( thePanel );
    }
    
    @Override
    public void setValue(Object value)
    {
    	theLabel.setText( (String)value ) ;
    }
    
    @Override
    public Object getValue()
    {
    	return theLabel.getText();
    }
    
    /**
     * The label and inner panel are detached and then nulled before the base class disposes.
     */
    @Override
    public void dispose()
    {
        // Remove components
        if (theLabel != null){
            thePanel.remove( theLabel );
        }
        
        if (thePanel != null){
            getPanel().remove( thePanel );
        }
        
        theLabel = null;
        thePanel = null;
        
        super.dispose();
    }

}
