package net.talvomex.cml.ESPlugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomListenerAdapter;
import net.talvomex.cpe.domadapter.CompositePolicyElementDomAdapter;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;

/**
 * Keeps Perspective values unique among enabled ports, remembering each port's accepted value in a
 * map keyed by the port's policy element.
 */
public class PerspectiveValidatorListener extends PolicyDomListenerAdapter {

	public static final String PERSPECTIVE = "Perspective";
	
	private TypeInstance instance;
	
	/**
	 * One map for each listener, so each policy keeps its own ports' values. Entries follow the
	 * ports themselves, whatever their positions.
	 */
	Map<Object, String> originalPerspectiveMap = new HashMap<Object, String>();
	
	PerspectiveValidatorListener(TypeComponent typeComponent, TypeInstance typeInstance) {
		this.instance = typeInstance;
	}

	/** 
	 * This is called when a ScannerIp component in the schema is changed via
	 * code or by the user. 
	 */
	public void itemChanged() {
		// Every child is expected to carry "Enabled" and "Perspective" attributes.
		List ipList = instance.getPolicyDomAttribute().getParent().getChildren();

		for (int inx = 0; inx < ipList.size(); inx++) {
			PolicyDomElement element = (PolicyDomElement) ipList.get(inx);
			Object port = ((CompositePolicyElementDomAdapter) element).getCompositePolicyElement();
			
			// get the enabled flag
			String enabledPort = element
				.getAttribute("Enabled").getValue();
			
			// If the IP address is enabled, check for another enabled IP address
			// that uses the same Perspective. If duplication is found, warn the
			// user and clear the Perspective value.
			if (enabledPort.equals("true")) {
				
				// get the current perspective value of this IP address
				String perspective = element
						.getAttribute("Perspective").getValue();
				
				// get this IP address's stored perspective value
				String originalPerspective = originalPerspectiveMap.get(port);
				
				// check for duplication of this perspective value among the
				// other IP addresses
				if (isInMap(perspective, inx)) {
					// if duplication is found, tell the user and reset the perspective
					// value to an empty string
					JOptionPane.showMessageDialog(null, 
							"The same perspective cannot be assigned to more than one port.  Choose a different perspective.", 
							"Invalid Perspective", JOptionPane.ERROR_MESSAGE);		
					// The entry is dropped so the cleared port no longer counts as holding that
					// value when the other ports are checked.
					try {
						originalPerspectiveMap.remove(port);
						element.getAttribute("Perspective").setValue("");
					} catch (ValidationException ve) {
						// ignored
					}
				} else {
					// if the user is overwriting the existing value set giving
					// them a warning notice
					if (originalPerspective != null && !originalPerspective.equals("")
						&& !perspective.equals("") && !perspective.equals(originalPerspective)) {
						int option = JOptionPane.showConfirmDialog(null, 
								"You are about to change the perspective of a port which may be in use.  Are you sure you want to do this?", 
								"Changing Perspective", JOptionPane.OK_CANCEL_OPTION);
						if (option == JOptionPane.OK_OPTION) {
							// On confirmation the new value becomes the stored original for later
							// comparisons.
							originalPerspectiveMap.put(port, perspective);
						} else {
							try {
								// if user chose not to overwrite original perspective value
								// we re-set the attribute to its original value
								originalPerspectiveMap.put(port, originalPerspective);
								element.getAttribute("Perspective").setValue(originalPerspective);
							} catch (ValidationException e) {
								JOptionPane.showMessageDialog(null, e.getMessage(),
										"Change Perspective", JOptionPane.ERROR_MESSAGE);
							}
						}	
					// if the perspective is either previously unassigned or is blank, but now
					// the user has assigned a non-blank value - set the perspective in the
					// map
					} else if (!perspective.equals("") ){
						// A first non-empty value is recorded without asking, since no earlier
						// value could be in use.
						originalPerspectiveMap.put(port, perspective);
					}
				}
			} else {
				// if enabled flag is false, then remove this IP address if it exists
				// from the map
				originalPerspectiveMap.remove(port);
			}
		}
	}

	/* This method determines if a perspective value is already in use.
	 * It loops through all the instances of scan ports and compares the proposed
	 * passed value to the stored value of each port while skipping the port at the given index.
	 * 
	 * @param item is the Perspective value
	 * @param index is the index of this component
	 * @return true if this perspective value is already used by a different IP address
	 * and false if it is not yet used.
	 */
	public boolean isInMap(String item, int index) {
		boolean inMap = false;
		// When no entries are stored, no scan is made and no duplicate is
		// reported.
		if (originalPerspectiveMap.isEmpty()) {
			return inMap;
		}
		List ipList = instance.getPolicyDomAttribute().getParent().getChildren();

		for (int inx = 0; inx < ipList.size(); inx++) {
			// The port's own entry is skipped so an unchanged value is not reported as its own
			// duplicate.
			if (inx != index) {
				String itemFound = originalPerspectiveMap.get(
					((CompositePolicyElementDomAdapter) ipList.get(inx)).getCompositePolicyElement());
				if (itemFound != null && itemFound.equals(item)) {
					inMap = true;
					break;
				}
			}
		}
		
		return inMap;
	}

}
