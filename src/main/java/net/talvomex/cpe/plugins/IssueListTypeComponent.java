/*
 * Combo box editor for issue values. It lists the event names from the shared map and translates
 * between the selected event and its issue identifier, so the model holds issues while the user
 * sees events.
 */
package net.talvomex.cpe.plugins;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BoxLayout;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.cpe.view.UnselectedComboBox;

public class IssueListTypeComponent extends TypeComponent {

	private TreeMap eventToIssueMap;
	UnselectedComboBox comboBox;
	
	public IssueListTypeComponent(TypeInstance instance, ErrorTracker errorTracker, TreeMap eventToIssueMap) {
		super(instance, errorTracker);
		this.eventToIssueMap = eventToIssueMap;
	}
	
	protected void createComponent() {
		getPanel().setLayout(new BoxLayout(getPanel(), BoxLayout.X_AXIS));
		getPanel().add(createComboBox());
	}
	
	private Component createComboBox() {
		comboBox = new UnselectedComboBox(eventToIssueMap.keySet().toArray());
		// Every selection change pushes the value to the model and validates it. Focus changes go
		// to the inherited validation listener.
		comboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				synchronizeModelAndValidate();
			}
		});
		comboBox.addFocusListener((FocusListener)getValidationListener());
		return comboBox;
	}
	
	/**
	 * Reverse lookup: the first event in key order whose issue equals value is selected. If none
	 * matches, the selection is left as it was.
	 */
	public void setValue(Object value) {
		
		fireStateChanged();
		Iterator i = eventToIssueMap.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry e = (Map.Entry)i.next();
			if(e.getValue().equals(value)) {
				comboBox.setSelectedItem(e.getKey().toString());
				break;
			}
		}
	}
	
	public Object getValue() {
		String issueId;
		// With nothing selected the value is the empty string. Otherwise the selected event is
		// mapped back to its issue, so selecting PortDown after a row 101,PortDown yields 101.
		String eventName = (String) comboBox.getSelectedItem();
		if(eventName == null)
			issueId = "";
		else 
			issueId = (String) eventToIssueMap.get(eventName);
		return issueId; 
		
	}
}
