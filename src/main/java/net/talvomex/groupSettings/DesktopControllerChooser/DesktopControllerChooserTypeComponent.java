/*
 * Editing component for a controller value: a text field shows the value and, when the instance
 * found controllers, a button opens the chooser. Choosing a controller parses its XML and pushes
 * it into the parent policy element. It then refreshes every type component under the enclosing
 * MaxWidthPanel so that they show the new values.
 */
package net.talvomex.groupSettings.DesktopControllerChooser;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JTextField;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.typecomponent.ValidationListenerFocusImpl;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.cpe.view.MaxWidthPanel;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class DesktopControllerChooserTypeComponent extends TypeComponent {

	private JTextField controllerField;

	public DesktopControllerChooserTypeComponent(TypeInstance instance,
			ErrorTracker errorTracker) {
		super(instance, errorTracker);
	}

	protected void createComponent() {
		controllerField = new JTextField();		
		// Raises the field's minimum width to at least 140 pixels and keeps its minimum height.
		Dimension preferredSize = controllerField.getMinimumSize();
		preferredSize.width = Math.max( 140, preferredSize.width );
		controllerField.setMinimumSize( preferredSize );
		controllerField.addFocusListener((ValidationListenerFocusImpl)getValidationListener());
        getPanel().add( controllerField );
        
		// The chooser button is added only when the controller map is non-empty, so the chooser is
		// not offered with an empty list.
		if (((DesktopControllerChooserTypeInstance)(relatedInstance)).getControllerMap().size() > 0) {
			getPanel().add( Box.createHorizontalStrut(5));
	        getPanel().add( new JButton( new DesktopControllerChooserAction( this, relatedInstance.getI18nValue("UI.ChooserTitle"))));
		}
	}

	public int getFill() {
		return GridBagConstraints.BOTH;
	}

	/**
	 * Writes to the parent element before refreshing, so the refreshed components read the new
	 * model values.
	 */
	public void setController( String controllerXml ) {
		setValueOnParent( controllerXml );
        updateGui();
	}

    public void setValue(Object value) {
        String controllerXml = "";
        if (value != null) {
        	controllerXml = value.toString();
        }
        controllerField.setText(controllerXml);
    }//END setValue()

	public Object getValue() {
        return controllerField.getText();
    }//END getValue()

	public String convertValueToXml(String value) {
		return relatedInstance.convertToXml( value );
	}

	public HashMap getControllerMap() {
		return ((DesktopControllerChooserTypeInstance)relatedInstance).getControllerMap();
	}
	
    /**
     * XML that fails to parse is ignored and leaves the parent unchanged, yet setController still
     * runs updateGui afterwards.
     */
    private void setValueOnParent( String info ) {
        PolicyElement parent = relatedInstance.getParent();
        Document doc = null;
        
        try {
        	SAXBuilder builder = new SAXBuilder();
			doc = builder.build( new StringReader( info ) );
		} catch (JDOMException e) {
			// ignore
		} catch (IOException e) {
			// ignore
		}
        if (doc != null) {
            parent.setValuesFromParent( doc.getRootElement() );
        }
    }//END setValueOnParent()
    
    private void updateGui() {
        Container panel = getControllingPanel();
        if (panel != null) {
	        // Every TypeComponent the panel's controller iterates over, this one included,
	        // re-reads its model; other entries are skipped.
	        Iterator iterator = ((MaxWidthPanel)panel).getController().guiComponentIterator();
	        while (iterator.hasNext()) {
	            Object tc = iterator.next();
	            if (tc instanceof TypeComponent) {
	                ((TypeComponent)tc).refreshFromModel();
	            }
	        }
        }
    }//END updateGui()

	/**
	 * Walks up the parent chain from this component's panel to the first MaxWidthPanel. It returns
	 * null if none encloses it, in which case updateGui does nothing.
	 */
	private Container getControllingPanel() {
        Container panel = this.getPanel();
        while (panel != null && 
	           	!( panel instanceof MaxWidthPanel )) {
	        panel = panel.getParent();
        }
        return panel;
    }//END getControllingPanel()
}
