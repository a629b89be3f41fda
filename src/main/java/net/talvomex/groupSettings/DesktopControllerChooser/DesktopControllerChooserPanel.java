/*
 * Swing panel that lists controller display names in a scrolling list and turns the selected entry
 * back into its ControllerInfo's XML.
 */
package net.talvomex.groupSettings.DesktopControllerChooser;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DesktopControllerChooserPanel extends JPanel {

	private JList controllerList;
	private HashMap controllerMap;

	public DesktopControllerChooserPanel( HashMap controllerMap ) {
		super(new BorderLayout(5, 5));
		this.controllerMap = controllerMap;
		
		controllerList = new JList(getControllerList());
		add(new JScrollPane(controllerList), BorderLayout.CENTER);
		// Preselects the first entry so OK works without a click; JList ignores this index when
		// the list is empty.
		controllerList.setSelectedIndex(0);
	}
	
	private Object[] getControllerList() {
		ArrayList displayList = new ArrayList();
		// Labels follow the map's value iteration order, which HashMap does not fix.
		for ( Iterator ci = controllerMap.values().iterator(); ci.hasNext(); ) {
			ControllerInfo controllerInfo = (ControllerInfo)ci.next();
			displayList.add(controllerInfo.getDisplayName());
		}
		return displayList.toArray();
	}

	public String getSelectionAsXml( DesktopControllerChooserTypeComponent component ) {
		Object selectedItem = controllerList.getSelectedValue();
		// The label is looked up as a map key, so this relies on the keys being display names.
		// Null is returned when nothing is selected or no key matches.
		if ( selectedItem != null  && this.controllerMap.containsKey( selectedItem.toString() ) ) {
			return ((ControllerInfo)this.controllerMap.get( selectedItem.toString() )).toXml( component );
		}
		return null;
	}

}
