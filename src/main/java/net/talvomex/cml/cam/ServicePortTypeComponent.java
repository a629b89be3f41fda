/*
 * Text field editor for a service port, locked whenever the related ServicePortTypeInstance
 * reports isNoDelete. Each createTextField call replaces the field; getValue reads it and falls
 * back to the stored value on empty text, and Enter and focus events push the text to the model
 * through the base class.
 */
package net.talvomex.cml.cam;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

public class ServicePortTypeComponent extends TypeComponent
{
    protected JTextField    	textField = null;

    public ServicePortTypeComponent(TypeInstance theRelatedInstance,
                                ErrorTracker aParentErrorTracker)
    {
        super(theRelatedInstance, aParentErrorTracker);
    }

    protected void createComponent() 
    {
	    this.createTextField();
	    this.getPanel().add(textField);
    }
	
    protected Component createListCellEditComponent() 
    {
	    this.createTextField();
		return textField;
    }
	
    protected void createTextField()
    {
        textField = new JTextField(20);
        textField.setName("TextField");
        
    	// The related instance must be a ServicePortTypeInstance; any other type fails here with
    	// ClassCastException.
    	ServicePortTypeInstance snti = (ServicePortTypeInstance)relatedInstance;
    	
    	if ( snti.isNoDelete())
    	{
			textField.setEditable(false);
			textField.setEnabled(false);
			textField.setOpaque(false);
			textField.setFocusable(false);
	    }
	    else
	    {
			textField.setOpaque(true);
			textField.setFocusable(true);
		    textField.setEditable(true);
		    textField.setEnabled(true);
	    }

	    textField.setVisible(true);

	    // The fresh field is empty at this point, so getValue returns the stored port; a stored
	    // "8080" becomes the starting text.
	    textField.setText((String)this.getValue());

	    textField.addActionListener(new ActionListener() 
	    {
	        public void actionPerformed(ActionEvent e) 
	        {
	    		ServicePortTypeComponent.this.synchronizeModelAndValidate();
	        }
	    });
	    textField.addFocusListener((FocusListener)this.getValidationListener());
    }

    
    public void setValue(Object value) 
    {
        try 
        {
          relatedInstance.setValue(value);
        } 
        catch (ValidationException exp) 
        {
        	// Failures only print to standard output; the error tracker is not told.
        	System.out.println("ValidationException in setValue for ServicePort");
        }
    }

    public Object getValue() 
    {
    	String    value;
    	
    	value = textField.getText();

    	// An empty field yields the stored value, so clearing the text cannot clear the port.
    	if ( value.equals(""))
    		value = (String)relatedInstance.getValue();
    	
    	return value;
    }
    
    public boolean isEditableInline() 
    {
        return true;
    }
}
