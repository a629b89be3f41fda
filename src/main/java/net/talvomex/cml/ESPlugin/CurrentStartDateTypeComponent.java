/*
 * Shows, in a label, the latest start of a recurring discovery or assessment scan cycle, worked
 * out from the cycle's first date and its duration. The constructor chooses discovery or
 * assessment mode from the attribute name. It registers this component on the sibling cycle-date
 * and cycle-duration attributes, so itemChanged recomputes the label whenever either one changes.
 * It also attaches a DiscoveryListener or AssessmentListener to the scanning flags, and those
 * listeners toggle the enabled state. createComponent builds the label, then sets the first text
 * and enabled state, and dispose detaches every listener added here.
 */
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

public class CurrentStartDateTypeComponent extends TypeComponent implements PolicyDomListener {
	private JLabel label;
	/**
	 * Stays "" when the attribute name matches neither start-date name; then no listeners are
	 * added, the label shows NOT_AVAILABLE, and dispose has nothing to detach from the siblings.
	 */
	String type = "";
	private final static String DISCOVERY = "Discovery";
	private final static String DISCOVERY_CURRENT_START_DATE = "DiscoveryCurrentStartDate";
	private final static String DISCOVERY_CYCLE_DATE = "DiscoveryCycleDate";
	private final static String DISCOVERY_CYCLE_DURATION = "DiscoveryCycleDuration";
	private final static String ASSESSMENT = "Assessment";
	private final static String ASSESSMENT_CURRENT_START_DATE = "AssessmentCurrentStartDate";
	private final static String ASSESSMENT_CYCLE_DATE = "AssessmentCycleDate";
	private final static String ASSESSMENT_CYCLE_DURATION = "AssessmentCycleDuration";
	
	/**
	 * Localized texts are filled in by the constructor; NOT_AVAILABLE and NOT_IN_SCAN_CYCLE are
	 * the texts the label falls back to.
	 */
	public String NOT_AVAILABLE = "";
	public String HOUR_ABBREVATION = "";
	public String DAY_ABBREVATION = "";
	public String WEEK_ABBREVATION = "";
	public String MONTH_ABBREVATION = "";
	public String NOT_IN_SCAN_CYCLE;
	private TypeInstance relatedInstance;
	
	/**
	 * Policy attributes that carry the discovery or assessment listener, kept so dispose can
	 * detach them.
	 */
	private List listenerArray = new ArrayList();
	private AssessmentListener assessmentListener = null;
	private DiscoveryListener discoveryListener = null;		

	public CurrentStartDateTypeComponent(TypeInstance instance,ErrorTracker errorTracker) {
		super(instance,errorTracker);
		I18nStringResolver resolver = new I18nStringResolver(instance);
		NOT_AVAILABLE = resolver.getString("NotAvailable");
		HOUR_ABBREVATION = resolver.getString("HourAbbrevation");
		DAY_ABBREVATION = resolver.getString("DayAbbrevation");
		WEEK_ABBREVATION = resolver.getString("WeekAbbrevation");
		MONTH_ABBREVATION = resolver.getString("YearAbbrevation");
		NOT_IN_SCAN_CYCLE = resolver.getString("NotInScanCycle");
		if (instance.getPolicyDomAttribute().getName().equals(DISCOVERY_CURRENT_START_DATE))
		{
			type = DISCOVERY;
		}
		else if (instance.getPolicyDomAttribute().getName().equals(ASSESSMENT_CURRENT_START_DATE))
		{
			type = ASSESSMENT;
		}
		relatedInstance = instance;
		// Listeners are attached before createComponent runs, so they can fire while label is
		// still null; itemChanged guards against that.
		initListeners();
	}
	
	public void initListeners()
	{
    	if (type.equals(DISCOVERY))
    	{
    		// The cycle date and duration are sibling attributes under the same parent as this
    		// instance's attribute.
    		PolicyDomAttribute attr = relatedInstance.getPolicyDomAttribute().getParent().getAttribute(DISCOVERY_CYCLE_DATE);
    		attr.addListener(this);
    		attr = relatedInstance.getPolicyDomAttribute().getParent().getAttribute(DISCOVERY_CYCLE_DURATION);
    		attr.addListener(this);
    	}
    	else if (type.equals(ASSESSMENT))
    	{
    		PolicyDomAttribute attr = relatedInstance.getPolicyDomAttribute().getParent().getAttribute(ASSESSMENT_CYCLE_DATE);
    		attr.addListener(this);
    		attr = relatedInstance.getPolicyDomAttribute().getParent().getAttribute(ASSESSMENT_CYCLE_DURATION);
    		attr.addListener(this); 		
    	}
    	// The scanning flags are looked up by absolute path in the policy, and a missing one
    	// becomes an InvalidSchemaException.
    	try{	
    		if (type.equals(DISCOVERY))
        	{
        		discoveryListener = new DiscoveryListener(this,relatedInstance);
        		PolicyDomAttribute discoveryDomAttr = relatedInstance.getPolicyDomPolicy().getPolicyDomAttribute(".policy.Config.Discovery.DiscoveryScanningEnabled");
        	    discoveryDomAttr.addListener(discoveryListener);
        	    listenerArray.add(discoveryDomAttr);
        	}
        	else if (type.equals(ASSESSMENT))
        	{
        		assessmentListener = new AssessmentListener(this,relatedInstance);
        		PolicyDomAttribute assessmentDomAttr = relatedInstance.getPolicyDomPolicy().getPolicyDomAttribute(".policy.Config.Assessment.AssessmentScanningEnabled");
        	    assessmentDomAttr.addListener(assessmentListener);
        	    listenerArray.add(assessmentDomAttr);
        	    
        	    // The assessment listener also watches the wait flag, because its enabled rule
        	    // depends on both flags.
        	    PolicyDomAttribute waitDomAttr = relatedInstance.getPolicyDomPolicy().getPolicyDomAttribute(".policy.Config.Assessment.AssessmentWaitForDiscovery");
        	    waitDomAttr.addListener(assessmentListener);
        	    listenerArray.add(waitDomAttr);
        	}
    	}
    	catch (PolicyDomException e)
    	{
         	  throw new InvalidSchemaException(e,getExceptionMessage("Unable to find attribute in policy"));
    	}	
	}
	
	/**
	 * returns the formatted exception message for a missing branch node
	 */
	private String getExceptionMessage(String dependsOnAttr)
	{
	    return MessageFormat.format(relatedInstance.getI18nValue(".ERROR.InvalidDependency"),dependsOnAttr);
	}
	
	/**
	 * Disposes of the class (mainly removes listeners)
	 */
	public void dispose() {
		Iterator it = listenerArray.iterator();
		while(it.hasNext())
		{
			PolicyDomAttribute policyDomAttr = ((PolicyDomAttribute)it.next());
			// Only the listener matching the mode is non-null, so each stored attribute is
			// detached from the listener it actually received.
			if (discoveryListener != null)
			{
				policyDomAttr.removeListener(discoveryListener);
			}
			if (assessmentListener != null)
			{
				policyDomAttr.removeListener(assessmentListener);
			}
		}
		if (!type.equals(""))
		{
			// Detaches the same two sibling attributes that initListeners registered for this
			// mode.
			relatedInstance.getPolicyDomAttribute().getParent().getAttribute(type.equals(DISCOVERY) ? DISCOVERY_CYCLE_DATE : ASSESSMENT_CYCLE_DATE).removeListener(this);
			relatedInstance.getPolicyDomAttribute().getParent().getAttribute(type.equals(DISCOVERY) ? DISCOVERY_CYCLE_DURATION : ASSESSMENT_CYCLE_DURATION).removeListener(this);
		}
	    super.dispose();
	}	
	
	/**
	 * Helper method to create the UI component.
	 */
	protected void createComponent() {
		JPanel mainPanel = getPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
		addContentPanel(mainPanel);
		setValue(relatedInstance.getValue());
		label.addFocusListener((FocusListener)getValidationListener());
	}

	private void addContentPanel(JPanel mainPanel) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		label = new JLabel(NOT_AVAILABLE);
		panel.add(label);
		mainPanel.add(panel);
		
		// The label now exists, so the first text can be computed and the listeners can set the
		// starting enabled state.
		itemChanged();
		
		if (assessmentListener != null) {assessmentListener.updateEnabledStatus();}
		if (discoveryListener != null) {discoveryListener.updateEnabledStatus();}
	}
	
	public void aboutToAdd(PolicyDomElement e) throws PolicyDomVetoException {
	}
	
	public void aboutToEdit(PolicyDomElement e,int ndx) throws PolicyDomVetoException {
	}
	
	public void aboutToEdit(PolicyDomElement e,java.util.List p,int [] v) throws PolicyDomVetoException {
	}
	
	public void aboutToRemove(PolicyDomElement e) {
	}
	
	public void itemChanged() {
		String startDate = "";
		String amountDuration = "";
		if (type.equals(DISCOVERY))
		{
			startDate = relatedInstance.getPolicyDomAttribute().getParent().getAttribute(DISCOVERY_CYCLE_DATE).getValue();	
			amountDuration = relatedInstance.getPolicyDomAttribute().getParent().getAttribute(DISCOVERY_CYCLE_DURATION).getValue();	
		}
		else if (type.equals(ASSESSMENT))
		{
			startDate = relatedInstance.getPolicyDomAttribute().getParent().getAttribute(ASSESSMENT_CYCLE_DATE).getValue();	
			amountDuration = relatedInstance.getPolicyDomAttribute().getParent().getAttribute(ASSESSMENT_CYCLE_DURATION).getValue();		
		}
		
		// The attribute values are read first, but without a label (before createComponent)
		// nothing is displayed.
		if (label == null)
		{
			return;
		}
		
		if (startDate.equals(""))
		{
			label.setText(NOT_AVAILABLE);
			return;
		}
		
		DateCalculator date = new DateCalculator(startDate); 
		
		// Unless the current minute is 00, this string does not fit DateCalculator's hour-only
		// pattern, so todaysDate keeps the current time the calendar starts with. At minute 00 it
		// parses to the same hour.
		SimpleDateFormat todaysDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00 zzz");
		String todaysDateStr = todaysDateFormat.format(new Date());
		DateCalculator todaysDate = new DateCalculator(todaysDateStr);
		
		// An empty or zero amount means there is no repeating cycle, and the label falls back to
		// NOT_AVAILABLE.
		String amountString = DurationTypeComponent.getAmount(amountDuration);
		boolean inFuture = false;
		if (!amountString.equals("") && !amountString.equals("0"))
		{
			int amount = Integer.parseInt(amountString);
			String duration = DurationTypeComponent.getDuration(amountDuration);
			// After parsing, date has its minutes set to 0, so this string fits DateCalculator's
			// pattern again and previousDate copies the start date.
			String strDateFormat = todaysDateFormat.format(date.getTime());
			DateCalculator previousDate = new DateCalculator(strDateFormat);
			
			// step forward by the cycle length until the last occurrence before now
			if (date.getTimeInMillis() < todaysDate.getTimeInMillis())
			{
				// Steps forward one cycle at a time, remembering the last step that was not after
				// now. For example, with a start at 10:00 on day 1, a 1-day cycle and now at 15:00
				// on day 3, it steps to day 2 and then day 3 at 10:00. Day 4 passes now, so date
				// reverts to day 3 at 10:00. A step that lands exactly on now is kept.
				do
				{
					// Duration codes H, D, W and M step by hours, days, weeks and months
					// respectively.
					if (duration.equals("H"))
					{
						date.addHour(amount);
					}
					if (duration.equals("D"))
					{
						date.addDay(amount);
					}
					else if (duration.equals("W"))
					{
						date.addWeek(amount);
					}
					else if (duration.equals("M"))
					{
						date.addMonth(amount);
					}
					if (date.getTimeInMillis() > todaysDate.getTimeInMillis())
					{
						String dateDateStr = todaysDateFormat.format(previousDate.getTime());
						date = new DateCalculator(dateDateStr);
						break;
					}
					else
					{
						strDateFormat = todaysDateFormat.format(date.getTime());
						previousDate = new DateCalculator(strDateFormat);
					}
				}
				while(date.getTimeInMillis() < todaysDate.getTimeInMillis());
			}
			else
			{
				// A start date that is not before now has no occurrence yet, so NOT_IN_SCAN_CYCLE
				// is shown.
				inFuture = true;
			}
						
			String displayDate = NOT_IN_SCAN_CYCLE;
			if (!inFuture)
			{
				// The displayed occurrence is truncated to the hour.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:00:00 zzz");
				displayDate = dateFormat.format(date.getTime());
			}
			
			label.setText(displayDate);
		}
		else
		{
			label.setText(NOT_AVAILABLE);
		}	
	}

	/**
	 * Sets a value but does nothing.
	 */
	public void setValue(Object aValue) {

	}

	/**
	 * Returns an empty string.
	 */
	public Object getValue() {
		return "";
	}
}
