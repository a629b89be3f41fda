package net.talvomex.cml.cam;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomException;
import net.talvomex.cpe.api.dom.PolicyDomListenerAdapter;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.testdata.TestXmlUtils;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.SimpleTypeFactory;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.cpe.view.MappedComboValue;
import net.talvomex.cpe.view.NullErrorTracker;
import net.talvomex.cpe.view.SwingUtils;

/**
 * Combo box (drop-down list) editor for choosing the compliance
 * policy, with a button to reset the checks to the policy values.
 *
 */
public class ComplianceComboTypeComponent extends TypeComponent {

    /**
     * The combo being used for this editor.
     */
    protected JComboBox valuesCombo;
    protected JButton resetButton;
    protected JButton clearButton;
    protected JButton enableButton;
    protected JLabel headerLabel;
    private PolicyDomListenerAdapter policyListener;
    
    /**
     * The values managed by the combo. These values (never the DisplayableValues) are
     * set into the TypeInstance.
     */
    protected List values;
    protected List displayValues;
    
	/**
	 * Attribute and child element names that the listener reads and writes in the policy DOM.
	 */
	private static final String ENABLED = "Enabled";
	private static final String CHECKID = "checkId";
	private static final String ISUSEROVERRIDE = "isUserOverride";
	private static final String POLICYCHILDNAME = "PolicyList";
	private static final String POLICYID = "uCompPolicyId";
	private static final String XPUMERGECONTROL = "XpuMergeControl";
	private static final String RUNXFCHECKS = "bRunXForceChecks";
	
    /**
     * Fully qualified name of the check table; the suffixes below are i18n keys.
     */
    private static final String CHECKTABLE = ".policy.CheckList.Check" ;
    private static final String RESET_TOOLTIP = ".resetToolTip";
    private static final String RESET_LABEL = ".resetLabel";
	private static final String COMBOBOX_TOOLTIP = ".policyToolTip";
	private static final String COMBOBOX_LABEL = ".policyLabel";

    /**
     * Create a component to technically 'edit' a value using a combo box.
     *
     * This combo is made up of values which are the SAME as the value set
     * into the TypeInstance and 'displayableValues' which is how these
     * elements should be displayed to the user.
     */
    public ComplianceComboTypeComponent (TypeInstance theRelatedInstance,
                                         ErrorTracker aParentErrorTracker,
                                          List theValues,
                                          List theDisplayValues,
                                         final String theListParentName)
    {

        super(theRelatedInstance, aParentErrorTracker);
		
		// save for later
        values = theValues;
        displayValues = theDisplayValues;
        

        // When the selected policy changes (or a reset is requested), apply the
        // policy's enabled state to the checks and mark customized checks.
		this.relatedInstance.addListener(policyListener = new PolicyDomListenerAdapter () {
			
			// Applies the selected policy to every row of the check table.
			public void itemChanged() {
				try {
					// Stays "" when no PolicyList row exists, which selects the fallback policy
					// below.
					String policyId = "";
					PolicyDomElement parentElement = relatedInstance.getPolicyDomPolicy().getPolicyDomElement (theListParentName);
					boolean changedPolicy = false;
					// Read once at the start. It is cleared only at the end of a pass that throws
					// nothing, so a failed pass leaves the reset pending.
					boolean resetPolicy = CompliancePolicyListSimpleType.resetButton;
					
					if (parentElement != null) {
						List listElements = parentElement.getChildren (POLICYCHILDNAME);
						if (listElements != null) {
							for (Iterator it = listElements.iterator(); it.hasNext();) {
								PolicyDomElement rowElement = (PolicyDomElement) it.next();
								// With several PolicyList rows, the id from the last row wins.
								policyId = rowElement.getAttribute (POLICYID).getValue();
							}
						}
					}
					
					// The fallback is "100" (default policy mode) when defaults are on, otherwise
					// "0". It never counts as a policy change.
					if (policyId.equals("")) {
						if (GlobalUseDefaultsFlagTypeInstance.shouldUseDefaults()) {
							policyId = "100";	// Default policy mode
						} else {
							policyId = "0";
						}
						
						CompliancePolicyListSimpleType.currentPolicy = policyId;
					} else {
						// "-1" means no policy has been seen yet. The first real id is adopted
						// without counting as a change, so customized checks keep their values.
						if (CompliancePolicyListSimpleType.currentPolicy.equals("-1")) {
							CompliancePolicyListSimpleType.currentPolicy = policyId;
						} else if (!CompliancePolicyListSimpleType.currentPolicy.equals(policyId)) {
							// A change forces every check, customized or not, back to the new
							// policy's values.
							changedPolicy = true;
						}
					}
					
					// policy 0 turns the defaults off, any other policy turns them on
					boolean useDefaults = GlobalUseDefaultsFlagTypeInstance.shouldUseDefaults();
					Boolean newDefaultsValue = useDefaults;
					if (policyId.equals ("0") && useDefaults) {
						newDefaultsValue = false;
					} else if (!policyId.equals ("0") && !useDefaults) {
						newDefaultsValue = true;
					}
					
					// XpuMergeControl rows are touched only when the policy crosses between "0"
					// and non-zero. Rows with an empty bRunXForceChecks stay empty.
					if (useDefaults != newDefaultsValue.booleanValue()) {
						List listElements = parentElement.getChildren (XPUMERGECONTROL);
						if (listElements != null) {
							for (Iterator it = listElements.iterator(); it.hasNext();) {
								PolicyDomElement rowElement = (PolicyDomElement) it.next();
								if (!rowElement.getAttribute (RUNXFCHECKS).getValue().equals("")) {
									rowElement.getAttribute (RUNXFCHECKS).setValue(newDefaultsValue.toString());
									synchronizeModelAndValidate();
								}
							}
						}
					}
					
									
					// Updated before the rows are applied, so the next event compares against this
					// policy.
					CompliancePolicyListSimpleType.currentPolicy = policyId;
					
					ListPolicyElement checkPE = (ListPolicyElement) relatedInstance.getElementByFullyQualifiedName(CHECKTABLE);
										
					for (Iterator it = checkPE.getDisplayableElements(); it.hasNext();) {
						CompositePolicyElement rowElem = (CompositePolicyElement) it.next();
						String checkId = rowElem.getPolicyDomElement().getAttribute(CHECKID).getValue();
						String isEnabled = rowElem.getPolicyDomElement().getAttribute(ENABLED).getValue();
						String isUserOverride = rowElem.getPolicyDomElement().getAttribute(ISUSEROVERRIDE).getValue();
						boolean isOverridden = isUserOverride.equals("true");
                        CheckEvent ce = null;
						
// If there was a policy change or a check Reset, set the entry in the CheckTable to the policy value
						if (!isOverridden || changedPolicy || resetPolicy) {
							// "0" disables every check and "1" enables every check. "100", or an
							// id that no record defined, uses each check's own default. Any other
							// id enables exactly its member checks.
							if (policyId.equals("0")) {
								if (isEnabled.equals("true")) {
									rowElem.getPolicyDomElement().getAttribute(ENABLED).setValue("false");
								}
							} else if (policyId.equals("1")) {
								if (isEnabled.equals("false")) {
									rowElem.getPolicyDomElement().getAttribute(ENABLED).setValue("true");
								}
							} else if (policyId.equals("100") || CheckPolicyMembership.isDefinedPolicy(policyId).equals("false")) {
                                ce = (CheckEvent)CheckEventDOMBuilder.s_checkMap.get (checkId);
                                rowElem.getPolicyDomElement().getAttribute(ENABLED).setValue(ce.getEnabled());							
                            } else {
                                CheckPolicyMembership cpm = (CheckPolicyMembership)CheckEventDOMBuilder.s_policiesMap.get (checkId);
								if (cpm != null) {
									rowElem.getPolicyDomElement().getAttribute(ENABLED).setValue(cpm.isPolicyMember (policyId));																	
                                } else {
									// Under a defined policy, a check without a membership record
									// is disabled.
									rowElem.getPolicyDomElement().getAttribute(ENABLED).setValue("false");
                                }
                            }
						}
		                        
// Record in the DOM whether the check is customized.
						if (CheckEvent.elementIsCustomized(rowElem.getPolicyDomElement())) {
							isOverridden = true;
						} else {
							isOverridden = false;
						}
						
						if (isOverridden) {

							rowElem.getPolicyDomElement().getAttribute(ISUSEROVERRIDE).setValue("true");
							
						} else {

							rowElem.getPolicyDomElement().getAttribute(ISUSEROVERRIDE).setValue("false");
							
						}
					}					
					// With the flag cleared, the next pass leaves customized checks alone unless
					// the policy changes.
					CompliancePolicyListSimpleType.resetButton = false;
					
				} catch (ValidationException e) {
					// Errors are only printed; rows already updated keep their new values.
					e.printStackTrace();
				} catch (PolicyDomException e) {
					System.out.println("ERROR: PolicyDomException");
					e.printStackTrace();
				}
				
			} 
			
		});	
	}
    
    protected void createComponent()
    {
        // The combo, the buttons and the label must exist before the panel adds them.
        createCombo (values, displayValues);
        createButtons();
		createLabels();
		
		JPanel jPanel = new JPanel ();
		jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.Y_AXIS));
		
		JPanel policyPanel = new JPanel();
		policyPanel.setLayout (new BoxLayout(policyPanel, BoxLayout.X_AXIS));
		policyPanel.add (headerLabel);
		policyPanel.add(Box.createHorizontalStrut(5));
		policyPanel.add (valuesCombo);
		policyPanel.add(Box.createHorizontalStrut(5));
		policyPanel.add (resetButton);
		
		jPanel.add (policyPanel);
		getPanel().add(jPanel);
     }
		

    
    protected void createCombo ( 
        List values,
        List displayValues
    )
    {
        valuesCombo = createComboBox (values, displayValues);
        
        valuesCombo.setName ("ComboBox");
        valuesCombo.addActionListener (new ActionListener ()
        {
            public void actionPerformed (ActionEvent e)
            {
				// updating the model state, and validating
					synchronizeModelAndValidate();
            }

        });

		// the validation listener is expected to be a FocusListener.
		valuesCombo.addFocusListener ((FocusListener)getValidationListener());


    }
    
    protected void createButtons()
    {
		resetButton = createResetButton();
		resetButton.setName ("Button");
		resetButton.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent e)
			{
				// Flag a reset so the policy values are applied again
				// to every check, including customized ones.

				CompliancePolicyListSimpleType.resetButton = true;
				policyListener.itemChanged();

			}

		});
		
		// the validation listener is expected to be a FocusListener.
		resetButton.addFocusListener ((FocusListener)getValidationListener());
    }   
    
    protected void createLabels()
    {
		headerLabel = new JLabel(relatedInstance.getI18nValue(COMBOBOX_LABEL));
		headerLabel.setName ("Label");
    }   
    
    protected JComboBox createComboBox (List values, List displayValues)
    {
        MappedComboBox combo = new MappedComboBox (values, displayValues);

        combo.setRenderer(new DefaultListCellRenderer()
        {
            public Component getListCellRendererComponent(JList list,
                Object value, int index, boolean isSelected,
                boolean cellHasFocus)
            {
				// super call is to set fore/back-ground color stuff
				super.getListCellRendererComponent (list, value, index, isSelected, cellHasFocus);
				
				String value1 = value.toString();
				if (value instanceof MappedComboValue) {
					value1 = ((MappedComboValue) value).getValue();
				}
								
				return this;
			}
		});

		combo.setColumns (SwingUtils.getWidthInCharacters (this));
		combo.setToolTipText (relatedInstance.getI18nValue(COMBOBOX_TOOLTIP));
        return combo;
    }
    
    /**
     * Return a Reset button
     */
    protected JButton createResetButton()
    {
        JButton button = new JButton (relatedInstance.getI18nValue(RESET_LABEL));
        button.setToolTipText (relatedInstance.getI18nValue(RESET_TOOLTIP));
        return button;
    }


    /**
     * Update the inline representation based on externally supplied (without GUI)
     * value.
     */
    public void setValue (Object value)
    {
 		// The value must be a non-null String. "-1" maps to the same fallback as the listener:
 		// "100" or "0", chosen by the defaults flag.
 		if (value.equals("-1")) {

			if (GlobalUseDefaultsFlagTypeInstance.shouldUseDefaults()) {
				value = "100";	// From policy mode value
			} else {
				value = "0";
			}
			
		}
        ((MappedComboBox)valuesCombo).setSelectedModelItem ((String)value);

    }

    /**
     * Based on whatever state the data collection GUI is in the value for
     * the underlying data must be returned (Note, this may NOT be the same as the
     * displayable values in the combo box so the MappedComboBox class was created.)
     */
    public Object getValue()
    {
        // Returns the model value, never the displayed text.
        return ((MappedComboBox)valuesCombo).getSelectedModelItem();
    }

    /**
     * Can a combo box be displayed inline with the title.
     */
    public boolean isEditableInline()
    {
        return true;
    }

    /**
     * When editing individually, show a combo box (somewhat poor UI).
     */
    protected Component createListCellEditComponent()
    {
        return valuesCombo;
    }


    /**
     * Manual test harness. The test element's type must create this component, or the cast throws
     * ClassCastException.
     */
    public static void main (String [] args) throws Exception
    {
        SimpleTypeFactory stFactory = new SimpleTypeFactory(true);

        SimpleType simpleType =
            stFactory.create (TestXmlUtils.getTestDataElement(
                ComplianceComboTypeComponent.class, "boundedIntTest"),
                TestXmlUtils.getSchemaHeader());
        ComplexTypeAttribute attribute =
            new ComplexTypeAttribute("boundedIntTest", simpleType, null, null);

        TypeInstance instance = new TypeInstance(null, attribute, "http://www.talvomex.net/cpe/test:testComplexType");

        ComplianceComboTypeComponent biTypeComp = (ComplianceComboTypeComponent)instance.createTypeComponent(NullErrorTracker.INSTANCE);

        JFrame frame = new JFrame ();
        frame.getContentPane().setLayout (new FlowLayout ());
        frame.getContentPane().add (biTypeComp.getPanel());
        frame.getContentPane().add (new JCheckBox ("Something else: "));
        frame.setSize (400, 400);
        frame.setVisible (true);
    }
}
