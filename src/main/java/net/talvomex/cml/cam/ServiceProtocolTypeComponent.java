package net.talvomex.cml.cam;

import java.awt.Component;
import java.awt.event.FocusListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

/**
 * Swing editor for a service protocol that builds one of two widgets. When the related instance is
 * noDelete, it shows a disabled, non-editable text field; otherwise it shows a combo box offering
 * UDP and TCP. The panel and inline cell editing both go through createGuiComponent, so they make
 * the same choice. setValue and getValue check the combo box field before the text field, and
 * actions on either widget run synchronizeModelAndValidate.
 */
public class ServiceProtocolTypeComponent extends TypeComponent {
	
	protected JComboBox comboBox = null;
	protected JTextField textField = null;
	/**
	 * The order must match ServiceProtocolTypeInstance.returnIndex, which maps UDP to index 0 and
	 * every other value to 1.
	 */
	String[] protocols = {"UDP", "TCP"};
	

	public ServiceProtocolTypeComponent(TypeInstance theRelatedInstance,
			ErrorTracker aParentErrorTracker) {
		super(theRelatedInstance, aParentErrorTracker);

	}
	
	protected void createComponent() {
		Component component = createGuiComponent();
		getPanel().add(component);
	}
	
    protected Component createListCellEditComponent() {
		return createGuiComponent();
	}
    
    private Component createGuiComponent() {
		// The cast holds only for instances created by ServiceProtocolSimpleType.
		ServiceProtocolTypeInstance snti = (ServiceProtocolTypeInstance)relatedInstance;
		Component component;
		if(snti.isNoDelete()){
			component = createTextField();
		} else {
			component = createComboBox();
		}
		return component;
	}

	protected JTextField createTextField() {
		textField = null;
		textField = new JTextField(20);
		textField.setName("TextField");
		textField.setEditable(false);
		textField.setEnabled(false);
		textField.setOpaque(false);
		textField.setFocusable(false);
		textField.setVisible(true);
		// getValue finds this new field still empty and so falls back to the instance's stored
		// value, unless a combo box field was set by an earlier build.
		textField.setText((String)getValue());
		textField.addActionListener(new java.awt.event.ActionListener() {
			
		    public void actionPerformed(java.awt.event.ActionEvent e) {
		    	ServiceProtocolTypeComponent.this.synchronizeModelAndValidate();
		    }
		});
	    textField.addFocusListener((FocusListener) getValidationListener());
		return textField;
		
	}

	protected JComboBox createComboBox() {
		comboBox = null;
		comboBox = new JComboBox(protocols);
		comboBox.setName("ComboBox");
		comboBox.setEditable(false);
		comboBox.setVisible(true);
		comboBox.setOpaque(false);
		comboBox.setFocusable(true);
		comboBox.setEnabled(true);
		ServiceProtocolTypeInstance snti = (ServiceProtocolTypeInstance)relatedInstance;
		// A stored value other than "UDP" selects index 1, TCP.
		comboBox.setSelectedIndex(snti.returnIndex());
		comboBox.addActionListener(new java.awt.event.ActionListener() {
			
		    public void actionPerformed(java.awt.event.ActionEvent e) {
		    	ServiceProtocolTypeComponent.this.synchronizeModelAndValidate();
		    	
		    }
		});
		comboBox.addFocusListener((FocusListener) getValidationListener());
		return comboBox;
	}

	public void setValue(Object value) {
		
		try {
			// The model is written first. For a noDelete instance the write is dropped, so the
			// text field then shows the unchanged model value.
			relatedInstance.setValue(value);
			if(comboBox != null){
				// An empty value does not select an item; it runs synchronizeModelAndValidate
				// instead.
				if(value.equals("")){
					synchronizeModelAndValidate();
				} else{
					comboBox.setSelectedItem(value);
				}
			} else if(textField != null){
				textField.setText((String)relatedInstance.getValue());
			}
		} catch (ValidationException exp) {
			// On a validation failure the message is only printed and the widget keeps its
			// previous display.
			System.out.println("ValidationException in setValue for ServiceProtocol");
		}
		
	}


	public Object getValue() {
		String value = "";
		if(comboBox != null){
			value = (String)comboBox.getSelectedItem();
		} else if(textField != null){
			value = textField.getText();
		}
		// An empty widget value, such as a blank text field, falls back to the instance's stored
		// value.
		if(value.equals("")){
			value = (String)relatedInstance.getValue();
		}
		return value;
	}

	public boolean isEditableInline() {
		return true;
	}

	
	
}
