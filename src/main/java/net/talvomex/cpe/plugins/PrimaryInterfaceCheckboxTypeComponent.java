/*
 * Checkbox editor that keeps a group of boolean primary-interface attributes mutually exclusive
 * within one policy. When built, each component records in the static primaryInterfaceInfo list
 * where its attribute lives and whether its element sits under a choice element. Selecting a box
 * walks that list and, for entries of the same policy, sets the matching attribute to "true" and
 * every other to "false". For a choice entry the attribute is found by scanning the choice
 * children of the recorded ancestor. Values pass between model and view as the strings "true" and
 * "false".
 */
package net.talvomex.cpe.plugins;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomException;
import net.talvomex.cpe.api.dom.PolicyDomPolicy;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

public class PrimaryInterfaceCheckboxTypeComponent
    extends TypeComponent
    implements ItemListener
{

    /**
     * Location record for one checkbox attribute; parentFQDN holds the grandparent instead of the
     * parent when choice is true.
     */
    private class piInfo
    {
        String fqdn;
        String attrName;
        String elementName;
        String parentFQDN;
        boolean                   choice;
        PolicyDomPolicy policy;
    }

    /**
     * Shared across all components and all policies, which is why itemStateChanged compares each
     * entry's policy before touching it.
     */
    static Vector primaryInterfaceInfo = new Vector();

    JCheckBox checkBox;

    PolicyDomPolicy policy;
	
	PolicyDomElement policyElement;
    PolicyDomAttribute policyAttr;
    String myAttrName;

    public PrimaryInterfaceCheckboxTypeComponent(TypeInstance instance,
                                                 ErrorTracker errorTracker)
    {
        super(instance, errorTracker);
    }

    protected void createComponent()
    {
        getPanel().setLayout(new BoxLayout(getPanel(), BoxLayout.X_AXIS));

        getPanel().add(createCheckBox());
    }

    /**
     * Create the checkbox and record where this attribute sits in the policy,
     * so that all primary interface checkboxes can be kept mutually exclusive.
     */

    private Component createCheckBox()
    {
        checkBox = new JCheckBox();
        // The listener is attached before any value is loaded, so a later setValue("true") also
        // runs the exclusivity pass.
        checkBox.addItemListener( this);

		piInfo pii = new piInfo();
		
		policy = relatedInstance.getPolicyDomPolicy();
		myAttrName = relatedInstance.getFullyQualifiedName();
		pii.fqdn = myAttrName;
		pii.policy = policy;
		pii.attrName = relatedInstance.getName();
		PolicyElement element = relatedInstance.getParent();
		pii.elementName = element.getName();
		PolicyElement parentElement = element.getParent();
		String parentName = parentElement.getName();
		// Under a choice wrapper the grandparent is recorded, because itemStateChanged finds the
		// element again among that ancestor's choice children by element name.
		if ( parentName.equals("choice") )
		{
			PolicyElement parparElement = parentElement.getParent();
			parparElement.getName();
			pii.parentFQDN = parparElement.getFullyQualifiedName();
			pii.choice = true;
		}
		else
		{
			pii.parentFQDN = parentElement.getFullyQualifiedName();
			pii.choice = false;
		}
		
        primaryInterfaceInfo.add(pii);
	
        return checkBox;
    }

    /**
     * Set the value to be checked.
     * <p>
     * @param  value  val (String)
     */

    public void setValue(Object value)
    {
		String val = (String)value;
        // Only the exact string "true" checks the box; any other string, including "", unchecks
        // it.
        if ( val.equals("true") )
        {
			// setSelected fires an ItemEvent when the state changes, so this also sets the other
			// recorded attributes of the policy to "false".
			checkBox.setSelected(true);
		}
		else
        {
			checkBox.setSelected(false);
		}
    }

    /**
     * Get the value from the selected checkbox.
     * <p>
     * @return the value as a String "true" or "false"
     */
    public Object getValue()
    {
        if ( checkBox.isSelected() )
        {
			return "true";
		}
		else
        {
			return "false";
		}
    }

    /**
     * itemStateChanged()
     * <p>
     * When this checkbox is selected, set its attribute to "true" and every
     * other recorded primary interface attribute to "false".
     * <p>
     * @param  event
     */
    public void itemStateChanged(ItemEvent event)
    {
        // Unchecking a box does nothing here; only checking one rewrites the group.
        if (event.getStateChange() == ItemEvent.SELECTED)
        {
			try
			{
				policy = relatedInstance.getPolicyDomPolicy();
				for ( int i = 0; i < primaryInterfaceInfo.size(); i++ )
				{
					piInfo pii = (piInfo)primaryInterfaceInfo.elementAt(i);
					// Policies are compared by identity, so entries recorded for another policy
					// object are skipped.
					if ( pii.policy != policy )
						continue;
					if ( !pii.choice)
					{
						policyAttr = policy.getPolicyDomAttribute(pii.fqdn);
						// Only the entry whose name equals this component's own attribute name
						// gets "true". For example, with three entries in this policy, one becomes
						// "true" and two become "false".
						if ( myAttrName.equals(pii.fqdn) )
							policyAttr.setValue("true");
						else
							policyAttr.setValue("false");
					}
					else
					{
						// Every choice child with the recorded element name has its attribute set,
						// so several matches are all written.
						List elems = policy.getPolicyDomElement(pii.parentFQDN).getAllChildren("choice");
						for ( int j = 0; j < elems.size(); j++ )
							if ( ((PolicyDomElement)elems.get(j)).getName().equals(pii.elementName))
							{
								policyAttr = ((PolicyDomElement)elems.get(j)).getAttribute(pii.attrName);
								if ( myAttrName.equals(pii.fqdn) )
									policyAttr.setValue("true");
								else
									policyAttr.setValue("false");
							}
							
					}
				}
			}
			catch (PolicyDomException e)
			{
				// Lookup and validation failures during the pass are rethrown as
				// InvalidSchemaException with a message naming this plugin.
				throw new InvalidSchemaException( e, 
											  e.getMessage(),
											  "BadSchema for PrimaryInterfaceCheckbox plugin");
			}
			catch (ValidationException e)
			{
				throw new InvalidSchemaException( e, 
											  e.getMessage(),
											  "Validation Exception for PrimaryInterfaceCheckbox plugin");
			}
		}
    }
}
