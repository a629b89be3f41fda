package net.talvomex.cpe.plugins;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;

import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomException;
import net.talvomex.cpe.api.dom.PolicyDomListener;
import net.talvomex.cpe.api.dom.PolicyDomPolicy;
import net.talvomex.cpe.api.dom.PolicyDomVetoException;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

/**
 Special TypeComponent for displaying a checkbox,
 but using a slightly different logic for control of whether it can be selected.
 
 Code is very similar to DNSCheckbox3TypeComponent, except that the parent
 chain is different -- we have to find the ExternalInterface element and see
 if its IPAddress choice is "Static".
 
 This includes:
 <p>
 <ul>
   <li>listening to the ExternalConfig element and keeping the checkbox
   		unselected while the external IPAddress choice is Static.</li>
 </ul>
 */
public class DNSCheckbox4TypeComponent extends TypeComponent implements ItemListener
{
	JCheckBox
	checkBox;
	PolicyDomPolicy
	policy;
	PolicyDomElement
	policyElement;
	ipChoiceListener
	listener;
	boolean
	alwaysDisabled;

	public DNSCheckbox4TypeComponent(TypeInstance instance, ErrorTracker errorTracker)
	{
		super(instance, errorTracker);
	}

	protected void createComponent()
	{
		getPanel().setLayout(new BoxLayout(getPanel(), BoxLayout.X_AXIS));
		getPanel().add(createCheckBox());
	}

	private Component createCheckBox()
	{
		checkBox = new JCheckBox();
		// The listener is registered before the first state check; later programmatic deselects
		// also reach itemStateChanged when the selection actually changes.
		checkBox.addItemListener(this);
		
		//start off with disabled being false
		alwaysDisabled = false;
		
		//perform initial get of the policy element, if it exists
		setPolicyElement();

		//check the state of the policy element and set the state
		//of the checkbox accordingly (alwaysDisabled, checkbox state)
		updateCheckboxState();

		return checkBox;
	}

	private void setPolicyElement()
	{
		// The lookup succeeds at most once; until ExternalConfig is found, it is retried on every
		// call, because the policy may not exist yet when the checkbox is created.
		if (policyElement != null)
			return;

		policy = relatedInstance.getPolicyDomPolicy();
		if (policy != null)
		{
			try {
				PolicyDomElement
				policyEle = policy.getPolicyDomElement(".policy");
				List
				networkingList = policyEle.getChildren("NetworkingConfig");
				PolicyDomElement
				networkingEle = (PolicyDomElement)networkingList.get(0);
				List
				modeConfigList = networkingEle.getChildren("ModeConfig");
				PolicyDomElement
				modeConfigEle = (PolicyDomElement)modeConfigList.get(0);
				List
				routingList = modeConfigEle.getChildren("RoutingModeConfig");
				if (routingList.size() > 0)
				{
					PolicyDomElement
					routingEle = (PolicyDomElement)routingList.get(0);
					List
					externalConfigList = routingEle.getChildren("ExternalConfig");
					if (externalConfigList.size() > 0)
					{
						policyElement = (PolicyDomElement)externalConfigList.get(0);
					}
				}
			}
			catch (PolicyDomException e)
			{
				// Lookup failures are rethrown as InvalidSchemaException, which is unchecked
				// because this method declares no exceptions.
				throw new InvalidSchemaException(e, e.getMessage(), "BadSchema for DNSCheckbox4 plugin");
			}
			
			if (policyElement != null)
			{
				listener = new ipChoiceListener();
				// Registered only once; adding, removing or editing ExternalInterface calls
				// itemChanged.
				policyElement.addListener("ExternalInterface", listener);
				updateCheckboxState();
			}
		}
	}

	private void updateCheckboxState()
	{
		//disabled when there is not exactly one ExternalInterface element,
		//or when its IPAddress has a single choice that is Static
		alwaysDisabled = false;
		if (policyElement != null)
		{
			List
			externalInterfaceList = policyElement.getChildren("ExternalInterface");
			if (externalInterfaceList.size() == 0)
			{
				alwaysDisabled = true;
				//no external interface
			}
			else if (externalInterfaceList.size() > 1)
			{
				alwaysDisabled = true;
				//should not happen, error state
			}
			else
			{
				PolicyDomElement
				externalEle = (PolicyDomElement)externalInterfaceList.get(0);
				List
				ipaddressList = externalEle.getChildren("IPAddress");
				// An ExternalInterface must have at least one IPAddress child, or get(0) throws.
				PolicyDomElement
				ipaddressEle = (PolicyDomElement)ipaddressList.get(0);
				List
				choiceElements = ipaddressEle.getChildren();
				// With zero or several choices the box stays enabled.
				if (choiceElements.size() == 1)
				{
					PolicyDomElement
					choice = (PolicyDomElement)choiceElements.get(0);
					if (choice.getName().equals("Static"))
						alwaysDisabled = true;
				}
			}
		}
		
		// This only clears the selection; leaving Static does not restore an earlier tick.
		if (alwaysDisabled)
			checkBox.setSelected(false);
	}

	public void itemStateChanged(ItemEvent e)
	{
		setPolicyElement();

		// Undoes a user tick while disabled; the DESELECTED event that follows runs this method
		// again and syncs the model.
		if (alwaysDisabled && e.getStateChange() == ItemEvent.SELECTED)
			checkBox.setSelected(false);

		synchronizeModelAndValidate();
	}

	private void updateModel()
	{
		try
		{
			relatedInstance.setValue(getValue());
		} catch (ValidationException e)
		{
			throw new InvalidSchemaException(e, e.getMessage(), "Validation exception for DNSCheckboxTypeComponent in during updateModel to '" + getValue() + "'");
		}
	}

	public void setValue(Object value)
	{
		setPolicyElement();

		// Precondition: value is a non-null String; anything other than an exact "true" unselects.
		String val = (String)value;
		if (val.equals("true"))
		{
			checkBox.setSelected(true);
		}
		else
		{
			checkBox.setSelected(false);
		}
	}

	public Object getValue()
	{
		if (checkBox.isSelected())
			return "true";
		return "false";
	}

	/**
	 Changes the enabled state and synchronizes the model with the checkbox.
	 */
	protected void internalSetEnabled(boolean b)
	{
		super.internalSetEnabled( b );
		// Pushes the checkbox value back to the model whenever the enabled state changes.
		synchronizeModelAndValidate();
	}

	private class ipChoiceListener implements PolicyDomListener
	{
		public void aboutToAdd(PolicyDomElement proposedAddition) throws PolicyDomVetoException
		{
		}

		private void checkForDuplicate(PolicyDomElement proposedAddition, int currentPosition) throws PolicyDomVetoException
		{
		}

		public void aboutToRemove(PolicyDomElement proposedRemoval) throws PolicyDomVetoException
		{
		}

		private boolean isSafeToRemoveItem(PolicyDomElement proposedRemoval)
		{
			return true;
		}

		public void itemChanged()
		{
			// Re-checks the ExternalInterface count and its IPAddress choice on any change,
			// clearing the box when disabled.
			updateCheckboxState();
		}

		public void aboutToEdit(PolicyDomElement proposedEdit, List selectedElements, int[] positions) throws PolicyDomVetoException
		{
		}

		public void aboutToEdit(PolicyDomElement proposedEdit, int position) throws PolicyDomVetoException
		{
		}
	}
}
