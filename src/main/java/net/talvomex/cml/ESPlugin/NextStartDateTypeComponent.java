package net.talvomex.cml.ESPlugin;

import java.awt.event.FocusListener;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.cml.ESPlugin.I18n.I18nStringResolver;
import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomException;
import net.talvomex.cpe.api.dom.PolicyDomListener;
import net.talvomex.cpe.api.dom.PolicyDomVetoException;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

/**
 * this class represents a next start date field of the next start date type
 */
public class NextStartDateTypeComponent
	extends
	TypeComponent
	implements
		PolicyDomListener {

	/**
	 * Created only in addContentPanel. Until then itemChanged reads the cycle attributes but
	 * returns before touching the label.
	 */
	private JLabel label;
	/**
	 * Stays "" when the attribute name matches neither next start date name. Then no cycle or flag
	 * attributes are watched, and itemChanged keeps both values empty.
	 */
	String type = "";
	
	// Attributes
	private static final String DISCOVERY = SchemaConstants.DISCOVERY;
	private static final String DISCOVERY_NEXT_START_DATE = SchemaConstants.DISCOVERY_NEXT_START_DATE;
	private static final String DISCOVERY_CYCLE_DATE = SchemaConstants.DISCOVERY_CYCLE_DATE;
	private static final String DISCOVERY_CYCLE_DURATION = SchemaConstants.DISCOVERY_CYCLE_DURATION;
	
	private static final String ASSESSMENT = SchemaConstants.ASSESSMENT;
	private static final String ASSESSMENT_NEXT_START_DATE = SchemaConstants.ASSESSMENT_NEXT_START_DATE;
	private static final String ASSESSMENT_CYCLE_DATE = SchemaConstants.ASSESSMENT_CYCLE_DATE;
	private static final String ASSESSMENT_CYCLE_DURATION = SchemaConstants.ASSESSMENT_CYCLE_DURATION;
	
	// Labels
	public String NOT_AVAILABLE = "";
	public String DAY_ABBREVATION = "";
	public String WEEK_ABBREVATION = "";
	public String MONTH_ABBREVATION = "";
	public String NOT_IN_SCAN_CYCLE;
	
	private TypeInstance relatedInstance;
	/**
	 * Holds only the flag attributes given to the discovery or assessment listener. The cycle date
	 * and duration attributes that receive this component are not recorded here.
	 */
	private List<PolicyDomAttribute> listenerArray = new ArrayList<PolicyDomAttribute>();
	/**
	 * Holds the cycle date and duration attributes that receive this component.
	 */
	private List<PolicyDomAttribute> cycleListenerArray = new ArrayList<PolicyDomAttribute>();
	private AssessmentListener assessmentListener = null;
	private DiscoveryListener discoveryListener = null;

	/**
	 * Constructor for the NextStartDateTypeComponent class.
	 * 
	 * @param instance
	 * 	  the TypeInstance associated with this component.
	 * @param errorTracker
	 *    a container to pass to the parent constructor
	 */
	public NextStartDateTypeComponent(TypeInstance instance,
			ErrorTracker errorTracker) {
		super(instance, errorTracker);
		
		// initialize all the labels
		I18nStringResolver resolver = new I18nStringResolver(instance);

		NOT_AVAILABLE = resolver.getString(PropertyConstants.NOT_AVAILABLE);
		
		if(instance.getPolicyDomAttribute().getName().equals(DISCOVERY_NEXT_START_DATE)) type = DISCOVERY;
		else if(instance.getPolicyDomAttribute().getName().equals(ASSESSMENT_NEXT_START_DATE)) type = ASSESSMENT;

		// Must be assigned before initListeners, which reads it for every lookup.
		relatedInstance = instance;
		
		// set the listeners from this component to attributes that affect its content
		initListeners();
	}

	/**
	 * Initialize listeners that watch attributes that affect this next start date component.
	 */
	public void initListeners() {
		// first set the listeners for attributes that directly affect this component's value
		if(type.equals(DISCOVERY)) {
			// The cycle date and duration are siblings of this attribute under the same parent
			// element. A missing sibling is simply not watched.
			PolicyDomAttribute attr = relatedInstance.getPolicyDomAttribute().getParent()
					.getAttribute(DISCOVERY_CYCLE_DATE);
			// add this component
			if(attr != null) { attr.addListener(this); cycleListenerArray.add(attr); }
			
			attr = relatedInstance.getPolicyDomAttribute().getParent()
					.getAttribute(DISCOVERY_CYCLE_DURATION);
			if(attr != null) { attr.addListener(this); cycleListenerArray.add(attr); }
		}
		else if(type.equals(ASSESSMENT)) {
			PolicyDomAttribute attr = relatedInstance.getPolicyDomAttribute().getParent()
					.getAttribute(ASSESSMENT_CYCLE_DATE);
			if(attr != null) { attr.addListener(this); cycleListenerArray.add(attr); }
			
			attr = relatedInstance.getPolicyDomAttribute().getParent()
					.getAttribute(ASSESSMENT_CYCLE_DURATION);
			if(attr != null) { attr.addListener(this); cycleListenerArray.add(attr); }
		}
		
		// The flags are looked up by full dotted path from the policy root, not from the parent
		// element. A failed lookup becomes an InvalidSchemaException.
		try {			
			if(type.equals(DISCOVERY)) {
				// monitor the discovery flag to enable/disable the cycle date/duration
				discoveryListener = new DiscoveryListener(this, relatedInstance);
				PolicyDomAttribute discoveryDomAttr =
					relatedInstance.getPolicyDomPolicy().getPolicyDomAttribute(
							SchemaConstants.DISCOVERY_FLAG);
				discoveryDomAttr.addListener(discoveryListener);
				listenerArray.add(discoveryDomAttr);
			}
			else if(type.equals(ASSESSMENT)) {
				// monitor the assessment flag to enable/disable the cycle date/duration
				assessmentListener = new AssessmentListener(this, relatedInstance);
				PolicyDomAttribute assessmentDomAttr = 
					// get the same element but from a different branch of the tree (policy)
					relatedInstance.getPolicyDomPolicy().getPolicyDomAttribute(
							SchemaConstants.ASSESSMENT_FLAG);
				assessmentDomAttr.addListener(assessmentListener);
				listenerArray.add(assessmentDomAttr);
				
				// also need to set a listener to watch the wait to flag as well
				PolicyDomAttribute waitDomAttr = 
					// get the same element but from a different branch of the tree (policy)
					relatedInstance.getPolicyDomPolicy().getPolicyDomAttribute(
							SchemaConstants.WAIT_FLAG);
				// The wait flag goes to the same assessment listener, so a change to either flag
				// re-evaluates the enabled status.
				waitDomAttr.addListener(assessmentListener);
				listenerArray.add(waitDomAttr);
			}		
		} catch (PolicyDomException e) {
			throw new InvalidSchemaException(e, getExceptionMessage("Unable to find attribute in policy"));
		}
	}
	
	/**
	 * The argument fills the placeholder of the localized ".ERROR.InvalidDependency" pattern.
	 */
	private String getExceptionMessage(String dependsOnAttr) {
		return MessageFormat.format(
				relatedInstance.getI18nValue(".ERROR.InvalidDependency"),
				dependsOnAttr);
	}

	/**
	 * Remove any listeners when this component is disposed.
	 * 
	 * This is mandatory.
	 */
	public void dispose() {
		// At most one of the two listeners is non-null, because type selects one branch in
		// initListeners. Each recorded attribute loses whichever listener was added.
		Iterator it = listenerArray.iterator();
		PolicyDomAttribute policyDomAttr;
		
		while(it.hasNext()) {
			policyDomAttr = (PolicyDomAttribute) it.next();
			
			if(discoveryListener != null) {
				policyDomAttr.removeListener(discoveryListener);
			}
			if(assessmentListener != null) {
				policyDomAttr.removeListener(assessmentListener);
			}
		}
		for (PolicyDomAttribute cycleAttr : cycleListenerArray) {
			cycleAttr.removeListener(this);
		}
		// Runs after this class's own listeners are detached.
		super.dispose();
	}
	
	/**
	 * Creates this component's panels: a horizontal main panel holding
	 * the content panel.
	 * 
	 * This is mandatory.
	 */
	protected void createComponent() {

		// create the main parent panels first
		JPanel mainPanel = getPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
		
		// now add the child panels		
		addContentPanel(mainPanel);
		
		// Now update the component from the type instance
		setValue(relatedInstance.getValue());
		
		// add focus listeners
		label.addFocusListener((FocusListener)getValidationListener());
		
	}
	
	/*
	 * Creates the content panel holding the next start date label.
	 */
	private void addContentPanel(JPanel mainPanel) {
		
		JPanel panel = new JPanel();
		// BoxLayout must be given the same panel it lays out, or layout fails at runtime.
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		// create the label and add it to the panel
		label = new JLabel(NOT_AVAILABLE);
		panel.add(label);		
		mainPanel.add(panel);

		// set the initial value of this component
		itemChanged();
		
		// let the assessment listener set the initial enabled/disabled status
		if(assessmentListener != null) {
			// Runs after itemChanged so the enabled status applies to the label text just set.
			assessmentListener.updateEnabledStatus();
		}
		
		// now do the same for the descovery flag
		if(discoveryListener != null) {
			discoveryListener.updateEnabledStatus();
		}
	}
	
	/** 
	 * This component is notified of an upcoming add event in the schema; nothing
	 * to do here.
	 */
	// this is mandatory
	public void aboutToAdd(PolicyDomElement element) throws PolicyDomVetoException {
	}

	/**
	 * This component is notified of an upcoming edit event in the schema; nothing
	 * to do here.
	 */
	// this is mandatory
	public void aboutToEdit(PolicyDomElement element, int elementNumber)
			throws PolicyDomVetoException {
	}

	/**
	 * This component is notified of an upcoming edit event in the schema; nothing
	 * to do here.
	 */
	// this is mandatory
	public void aboutToEdit(PolicyDomElement element, List list, int[] value)
			throws PolicyDomVetoException {
	}

	/**
	 * This component is notified about an upcoming remove event in the schema.
	 */
	public void aboutToRemove(PolicyDomElement element) {
	}

	/**
	 * This component is notified when the schema item changes so that it
	 * can update its content. In this case, it will compute the next start
	 * date value and display it.
	 */
	// this is mandatory
	public void itemChanged() {
		
		// check that the cycle date is not the empty string - if so, then
		// show not available in this field
		String startDate = "";
		String amountDuration = "";
		
		if(type.equals(DISCOVERY)) {
			startDate = getSiblingValue(DISCOVERY_CYCLE_DATE);
			amountDuration = getSiblingValue(DISCOVERY_CYCLE_DURATION);
		}
		else if(type.equals(ASSESSMENT)) {
			startDate = getSiblingValue(ASSESSMENT_CYCLE_DATE);
			amountDuration = getSiblingValue(ASSESSMENT_CYCLE_DURATION);
		}
		
		// nothing to display until the label has been created
		if(label == null) return;

		// An empty cycle date means no cycle is scheduled, so nothing can be computed.
		if(startDate.equals("")) {
			label.setText(NOT_AVAILABLE);
			return;
		}

		// get the calendar at the cycle start date
		DateCalculator date = new DateCalculator(startDate);
		// get the calendar at current date and time
		DateCalculator todaysDate = new DateCalculator(new Date().toString());

		// get the Amount and duration unit
		String amountString = DurationTypeComponent.getAmount(amountDuration);
		// An empty amount or an amount of "0" stops here. A zero step would never move the date
		// past now, so the stepping loop could not end.
		if (amountString.equals("") || amountString.equals("0")) {
			label.setText(NOT_AVAILABLE);
			return;
		}
		// The amount must parse as an int, otherwise a NumberFormatException is thrown.
		int amount = new Integer(amountString).intValue();
		String duration = DurationTypeComponent.getDuration(amountDuration);
		// Only a cycle date at or before now is advanced; a future cycle date is shown as it is.
		// Example: a start 10 days ago with amount 7 and unit D is 3 days past after one step and
		// 4 days ahead after two, and that date is shown.
		if (date.getTimeInMillis() <= todaysDate.getTimeInMillis()) {
			// step forward one cycle at a time until the date is in the future
			do {
				if (duration.equals("H"))
					date.addHour(amount);
				if (duration.equals("D"))
					date.addDay(amount);
				else if (duration.equals("W"))
					date.addWeek(amount);
				else if (duration.equals("M"))
					date.addMonth(amount);
			} while (date.getTimeInMillis() <= todaysDate.getTimeInMillis());
		}
		// Minutes and seconds are printed as literal zeros, so only the hour of the computed date
		// shows. The zone name is that of the default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:00:00 zzz");
		String displayDate = dateFormat.format(date.getTime());
		label.setText(displayDate);
		
	}
	
	/*
	 * Returns the value of the named sibling attribute, or "" when it is missing.
	 */
	private String getSiblingValue(String name) {
		PolicyDomAttribute attr = relatedInstance.getPolicyDomAttribute().getParent().getAttribute(name);
		return attr == null ? "" : attr.getValue();
	}

	/**
	 * This is a method defined by the mother class so it needs to be implemented here.
	 * Since this component does not actually set anything in the schema, it is safe
	 * to leave this method empty.
	 */
	// this is mandatory
	@Override
	public void setValue(Object value) {
	}

	/**
	 * This is an implemented method (declared abstract in the mother class).
	 * This component does not contain a value at
	 * a schema element level so we just return an emtpy string.
	 */ 
	@Override
	public Object getValue() {
		// Nothing is written to the schema from this component.
		return "";
	}

}
