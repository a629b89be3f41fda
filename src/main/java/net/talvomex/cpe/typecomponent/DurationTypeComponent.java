package net.talvomex.cpe.typecomponent;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTextField;

import net.talvomex.common.exceptions.RethrownException;
import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.type.DurationSimpleType;
import net.talvomex.cpe.type.SimpleTypeFactory;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.cpe.view.MappedComboBox;
import net.talvomex.util.NumberFieldDocument;

/**
 * The DurationTypeComponent lets the user input a duration as a number
 * followed by a unit chosen from a combo box.
 */
public class DurationTypeComponent extends TypeComponent {
	private MappedComboBox unitCombo;
	private JTextField textField;
	/**
	 * Unit codes are the combo's model values, in display order. Codes starting with T are time
	 * units, so "M" is months and "TM" is minutes.
	 */
	private static final String[] unitValues = {"Y","M","D","TH","TM","TS"};
	
	public DurationTypeComponent(TypeInstance tinstance) {
		super(tinstance);
	}
	
	public DurationTypeComponent(TypeInstance tinstance, ErrorTracker tracker) {
		this(tinstance); 
	}
	
	/**
	 * Creates the numeric text field and the unit combo box.
	 */
	protected void createComponent() {
	    textField = new JTextField(new NumberFieldDocument(0, false), "", 10);    
	    
	    textField.setName("TextField");
	    textField.addFocusListener((FocusListener)getValidationListener());
	    getPanel().add(textField);
	    
	    unitCombo = createUnitCombo();
	    unitCombo.setName("ComboBox");
	    // Every unit change writes the whole duration to the model. ValidationException is wrapped
	    // because the listener cannot throw it.
	    unitCombo.addItemListener(new ItemListener() {
	       public void itemStateChanged(ItemEvent e) {
	           try {
	                relatedInstance.setValue(getValue());
	           } catch (ValidationException ve) {
	               throw new RethrownException(ve);
	           }
	       }
	    });
	    
	    getPanel().add(unitCombo);
	}
	
	/** @see TypeInstance#dispose() */
	public void dispose() {
		super.dispose();
		
		// The field is null if createComponent never ran.
		if (textField != null)
				textField.removeFocusListener((FocusListener)getValidationListener());
	}
	
	private MappedComboBox createUnitCombo() {
		List modelValues = Arrays.asList(unitValues);
		List modelDisplayValues = new ArrayList(modelValues.size());
		for (Iterator iter = modelValues.iterator(); iter.hasNext(); ) {			
		    // Labels come from keys such as "UI.Duration.TH".
		    modelDisplayValues.add(I18n.get("GUI", "UI.Duration."+iter.next()));
        }			
		return new MappedComboBox(modelValues, modelDisplayValues);
	}
	
	/**
	 * 	Parses the text according to the "simple" Duration subset
	 * I.E.	P
	 * 		[# Years]Y
	 * 		[# Months]M
	 * 		[# Days]D
	 * 		T
	 * 		[# Hours]H
	 * 		[# Minutes]M
	 * 		[# Seconds]S
	 */
	public void setValue(Object value) {
		// On any parse failure the field keeps its current text. Only an empty field is set to
		// "0".
		try{
			parseAndSetValues((String) value);
		}catch(ParseException e){
			//invalid Duration BuiltIn SimpleType: only fill an empty text field with "0"
			if(textField.getText().equals("") || textField.getText() == null){
				textField.setText("0");
			}
		}
	}
	
	/**
	 * Parses through a string value and sets the textfield and combo box according to the value
	 * @param value
	 * @throws ParseException
	 */
	private void parseAndSetValues(String value) throws  ParseException{
		try{
			String timePrefix = "";
			// Delimiters come back as tokens, e.g. "PT5H" gives "P", "T", "5", "H".
			StringTokenizer st = new StringTokenizer(value, "PYMDTHS", true);
			String parsedValue = st.nextToken();
			//throw a ParseException if the value does not start with "P"
			//to indicate invalid "built-in" SimpleType
			if(!parsedValue.equals("P")){
				throw new ParseException("Invalid schema duration built-in simpleType", 0);
			}
			// Only the first number and unit are read, so "P1Y2M" shows 1 with unit Y.
			parsedValue = st.nextToken();
			if(parsedValue.equals("T")){
				timePrefix = "T";
				parsedValue = st.nextToken();
			}
			//Since this should be a number
			try{
				// Rejects non-digits and values above Integer.MAX_VALUE. The text is kept exactly
				// as given.
				Integer.parseInt(parsedValue);
				textField.setText(parsedValue);
			}catch(NumberFormatException e){
				//throw a ParseException to indicate it is not a correctly formatted "built-in" type
				throw new ParseException("Invalid schema duration built-in simpleType", 0);
			}
			// Rejoins the T so "PT5M" gives TM (minutes) while "P5M" gives M (months).
			String unitValue = timePrefix+st.nextToken();
			if(!isValidUnit(unitValue)){
				throw new ParseException("Invalid schema duration built-in simpleType", 0);
			}else{
				unitCombo.setSelectedModelItem(unitValue);
			}
		}catch(NoSuchElementException nsee){
			//string is incorrectly formatted
			throw new ParseException("Invalid schema duration built-in simpleType", 0);
		}
	}
	
	/**
	 * Returns true if a unit value passed in matches a valid unit
	 * @param unit
	 * @return
	 */
	private boolean isValidUnit(String unit){
		for(int counter = 0; counter < unitValues.length; counter++){
			if(unitValues[counter].equals(unit)){
				return true;
			}
		}
		return false;
	}

	
	/**
	 * The number goes after the T of time units: TH with 5 gives "PT5H", Y with 3 gives "P3Y". An
	 * empty field gives "PY".
	 */
	public Object getValue() {
		String durationPrefix = "P";
		StringBuffer sb = new StringBuffer(unitCombo.getSelectedModelItem());
		if(sb.toString().startsWith("T")){
			sb.insert(1, textField.getText());
		}else{
			sb.insert(0, textField.getText());
		}
		return new StringBuffer(durationPrefix).append(sb).toString();
	}
	
	
	/**
	 * Manual demo. Save prints the current duration string.
	 */
	public static void main(String[] args) throws Exception {
		DurationSimpleType durType = (DurationSimpleType) new SimpleTypeFactory(true).getType(SimpleTypeFactory.DURATION_TYPE_NAME);
		ComplexTypeAttribute durAttribute = new ComplexTypeAttribute("durationTest", durType, null, null);
		TypeInstance tinstance = new TypeInstance(null, durAttribute, "http://schemas.example/cpe/test" + ":" + "testComplexType");
		final DurationTypeComponent durTypeComp = (DurationTypeComponent) tinstance.createTypeComponent();
		JFrame frame = new JFrame();
		frame.getContentPane().setLayout(new FlowLayout());
		frame.getContentPane().add(durTypeComp.getComponent());
		frame.getContentPane().add(new JCheckBox("Something else: "));
		
		AbstractAction action =  new AbstractAction("Save") {
			public void actionPerformed(ActionEvent e) {
				System.out.println(durTypeComp.getValue());
			}
		};
		
		frame.getContentPane().add(new JButton(action));
		frame.setSize(400, 400);
		frame.setVisible(true);
	}
}
