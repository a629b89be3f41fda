/*
 * Swing component that shows a timestamp as a plain label inside a horizontal BoxLayout panel. The
 * label text comes from getValue, which formats the current time with the pattern MM-dd-yyyy
 * H:m:s:S. The label therefore shows the moment the component was built.
 */
package net.talvomex.cml.cam;

import java.awt.event.FocusListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

public class TimeStampTypeComponent extends TypeComponent {

	/*
	 * The JLabel to be displayed
	 */
	JLabel text; 
	
	public TimeStampTypeComponent(TypeInstance instance,
			ErrorTracker errorTracker) {
		super(instance, errorTracker);
	}

	protected void createComponent() {
		 JPanel mainPanel = getPanel();
         mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
         addContentPanel(mainPanel);
         
         setValue(relatedInstance.getValue());
         
         // The label must already exist here; addContentPanel creates it.
         text.addFocusListener((FocusListener) getValidationListener());
         
         synchronizeModelAndValidate();		
	}

	private void addContentPanel(JPanel mainPanel) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		// The text is taken once, when the label is created.
		text = new JLabel(String.valueOf(getValue()));
		panel.add(text);
		mainPanel.add(panel);
	}
	
	/*
	 * value will be a string in the format
	 * MM-dd-yyyy H:m:s:S.
	 */
	public static boolean validate(String value) {
		return true;
	}

	public void setValue(Object value) {
	}

	public Object getValue() {
		// A new formatter is made on each call. Single-letter fields are not padded, so a time
		// part of 14:07:09 with 42 ms formats as 14:7:9:42.
		DateFormat m_dateFormat=new SimpleDateFormat("MM-dd-yyyy H:m:s:S");
		return m_dateFormat.format(new Date());
	}
}
