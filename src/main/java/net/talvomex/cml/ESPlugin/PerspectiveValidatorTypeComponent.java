package net.talvomex.cml.ESPlugin;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

/**
 * This class represents the Perspective field of the PortConfig component of the policy.
 * 
 * It watches the Perspective attributes of all ports so the duplicate check can run
 * when any of them changes.
 */
public class PerspectiveValidatorTypeComponent extends TypeComponent implements KeyListener {

	private TypeInstance relatedInstance;
	private List<PolicyDomAttribute> listenerArray = new ArrayList<PolicyDomAttribute>();
	/**
	 * One listener is shared by every sibling Perspective attribute, so a change in any port
	 * re-checks all ports.
	 */
	private PerspectiveValidatorListener dependencyListener;

	public PerspectiveValidatorTypeComponent(TypeInstance instance, ErrorTracker errorTracker) {
		super(instance, errorTracker);
		
		this.relatedInstance = instance;
		
		initListeners();
	}
	
	public void initListeners() {
		dependencyListener = new PerspectiveValidatorListener(this, relatedInstance); 
		
		// Every child of the parent must have a "Perspective" attribute.
		List IpList = relatedInstance.getPolicyDomAttribute().getParent().getChildren();
		
		for(int inx =0;inx<IpList.size();inx++) {
			PolicyDomElement element = (PolicyDomElement) IpList.get(inx);
		
			PolicyDomAttribute perspectiveAttr = element.getAttribute("Perspective");
			perspectiveAttr.addListener(dependencyListener);
			// Recorded so dispose can detach the same listener from each attribute.
			listenerArray.add(perspectiveAttr); 
		}
	}

	/** Remove any listeners when this component is disposed.
	 * 
	 * This is mandatory.
	 */
	public void dispose() {
		Iterator it = listenerArray.iterator();
		PolicyDomAttribute policyDomAttr;
		
		while(it.hasNext()) {
			policyDomAttr = (PolicyDomAttribute) it.next();
			policyDomAttr.removeListener(dependencyListener);
		}
		super.dispose();
	}
	
	//these are mandatory for KeyListener and are bypassed
	//for this implementation
	public void keyTyped(KeyEvent event) {
	}
	public void keyPressed(KeyEvent event) {
	}
	public void keyReleased(KeyEvent event) {
	}
	
	/**
	 * Validation of the Perspective field; every value is accepted.
	 * 
	 * @param text, which is the Perspective field's text.
	 * @return always true
	 */
	public static boolean validate(String text) {
		// Uniqueness is checked through the listener, not here.
		return true;
	}

	/**
	 * This component holds no value of its own.
	 * 
	 * @return null
	 */
	// this is mandatory
	@Override
	public Object getValue() {
		return null;
	}

	/**
	 * Re-runs the perspective check whenever a value is set.
	 */
	// this is mandatory
	@Override
	public void setValue(Object value) {
		// The value is not stored; the check re-reads every port's current Perspective from the
		// DOM.
		dependencyListener.itemChanged();
	}
	
	/**
	 * No Swing content is built for this field.
	 */
	protected void createComponent() {
	}
}
