/*
 * Shows a disabled check box reflecting whether a service is customized, both in a form panel and
 * as an inline list cell. createCheckBox reads the current value once, selecting the box when it
 * equals "true", and wires action and focus events to the base class's model synchronization and
 * validation. getListCellEditPanel builds the cell panel lazily and then pushes the instance's
 * value back through setValue.
 */
package net.talvomex.cml.cam;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

public class ServiceIsCustomizedTypeComponent extends TypeComponent
{
    protected JCheckBox    				checkBox = null;
    
    public ServiceIsCustomizedTypeComponent(TypeInstance theRelatedInstance,
                                ErrorTracker aParentErrorTracker)
    {
        super(theRelatedInstance, aParentErrorTracker);
    }

    protected void createComponent() 
    {
	    JPanel checkPanel = new JPanel();
	    checkPanel.setLayout(new BoxLayout(checkPanel, BoxLayout.Y_AXIS));
	    // The checkbox is created once; createListCellRenderComponent makes its own if this one is already placed.
	    if (checkBox == null) createCheckBox();
	    checkPanel.add(checkBox);
	    this.getPanel().add(checkPanel);
    }

    public Component getListCellEditPanel() 
    {
	    if (listCellEditPanel == null && this.isEditableInline()) 
	    {
		    this.getComponent();
		
		    listCellEditComponent = this.createListCellEditComponent();
		    listCellEditPanel = (Container)listCellEditComponent;
	
		    // Writing the instance's own value back lets it recompute; a
		    // ServiceIsCustomizedTypeInstance ignores the argument and stores "true" or "false"
		    // from the element's customization state.
		    this.setValue(relatedInstance.getValue());
	    }
	    return listCellEditPanel;
    }
	
    private Component createListCellRenderComponent() 
    {
	    // A Swing component can have only one parent, so when the form panel already holds the box
	    // a fresh one is made for the cell; adding the same box here would pull it out of the
	    // form.
	    if (checkBox == null || checkBox.getParent() != null) createCheckBox();

	    JPanel panel = new JPanel();
	    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
	    panel.add(Box.createHorizontalGlue());
	    panel.add(Box.createHorizontalStrut(2));

	    checkBox.setOpaque(false);

	    panel.add(checkBox);
	    panel.add(Box.createHorizontalGlue());
	    
	    return panel;
    }

    protected Component createListCellEditComponent() 
    {
	    // A render component the base class already holds is reused as the edit component instead
	    // of building a second panel.
	    if (listCellRenderComponent == null)
	    {
	        return this.createListCellRenderComponent();
	    } 
	    else
	    {
	        return listCellRenderComponent;
	    }
    }
    
    protected void createCheckBox()
    {
    	checkBox = new JCheckBox();
        checkBox.setName("CheckBox");
    	
    	// Disabled, the box only shows the state; clicking it cannot change the value.
    	checkBox.setEnabled(false);
	    checkBox.setOpaque(true);
	    checkBox.setFocusable(true);
	    checkBox.setVisible(true);
	    
	    checkBox.setSelected(this.getValue().equals("true"));
	    
	    checkBox.addActionListener(new ActionListener() 
	    {
	        public void actionPerformed(ActionEvent e) 
	        {
	    		ServiceIsCustomizedTypeComponent.this.synchronizeModelAndValidate();
	        }
	    });
	    checkBox.addFocusListener((FocusListener)this.getValidationListener());
    }

    public void setValue(Object value) 
    {
        try 
        {
          relatedInstance.setValue(value);
        } 
        catch (ValidationException exp) 
        {
        	// A rejected value is only printed to standard output and is not reported to the error
        	// tracker.
        	System.out.println("ValidationException in setValue for ServiceIsCustomized");
        }
    }

    public Object getValue() 
    {
    	return relatedInstance.getValue();
    }
    
    public boolean isEditableInline() 
    {
        return true;
    }
}
