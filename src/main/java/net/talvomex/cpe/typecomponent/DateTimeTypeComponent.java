/*
 * Edits a date-time as one line of text, with a label beside the field showing the pattern string
 * supplied by the schema strategy. Incoming values are parsed by the strategy and redrawn in that
 * pattern in GMT. Outgoing text goes back through the strategy's formatter. Text that either step
 * cannot parse is kept exactly as typed.
 */
package net.talvomex.cpe.typecomponent;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.type.SchemaDateTimeStrategy;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.SimpleTypeFactory;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.cpe.view.SwingUtils;

/**
 * The DateTimeTypeComponent lets the user input values of a particular string format.
 */
public class DateTimeTypeComponent extends SingleLineStringTypeComponent {
	/**
	 * Shows the pattern string in parentheses and is kept enabled in read-only mode, so the
	 * expected layout stays readable.
	 */
	private JLabel formatHelpLabel;
	private SchemaDateTimeStrategy schemaHelper;
	
	public DateTimeTypeComponent(TypeInstance relatedInstance, SchemaDateTimeStrategy schemaHelper) {
		super(relatedInstance);
		
		this.schemaHelper = schemaHelper;
	}
	
	public DateTimeTypeComponent(TypeInstance relatedInstance, ErrorTracker errorTracker, SchemaDateTimeStrategy schemaHelper) {
		this(relatedInstance, schemaHelper); 
	}
	
	/** @see TypeComponent#getValue() */
	public Object getValue() {
		try{
			// Returns the strategy's formatted form when the typed text parses, otherwise the raw
			// text, so nothing the user typed is lost.
			return	schemaHelper
					.formatDateTime(entryField.getText());  //parses and formats with the correct string format
		}catch(ParseException pe){
			return  entryField.getText();
		}
	}
	
     public void setValue(Object value) {
		String formattedDateTime ;
		// The value must be a String; any other type fails this cast with a ClassCastException.
		String dateTime = (String) value;
		
		try{
               Calendar parsedDate =  schemaHelper.parse(dateTime) ;
               // The format help string also serves as the SimpleDateFormat pattern, so the field
               // shows the same layout the label advertises.
               DateFormat formatter = new SimpleDateFormat(schemaHelper.getFormatHelpString()) ;
               // Formatting in GMT shows the parsed instant's UTC clock time rather than shifting
               // it by the local zone offset.
               formatter.setTimeZone(TimeZone.getTimeZone("GMT") );
               formattedDateTime =  formatter.format(  parsedDate.getTime() )   ;
		}catch(ParseException pe){
			//Not a valid date, show the raw value
			formattedDateTime = dateTime ;
		}
	    entryField.setText(formattedDateTime);
     }
	
     protected void internalSetReadOnly() {
		super.internalSetReadOnly();
		// Null until createTextField has run.
		if (formatHelpLabel != null)	//keep the format help label enabled
			formatHelpLabel.setEnabled(true);
	}
	
	public int getFill() {
		// NONE keeps the fixed-width field and its label at their preferred size in a grid bag
		// layout.
		return GridBagConstraints.NONE;
	}
	
	/** Creates the entry field followed by the format help label. */
	protected void createTextField() {
		entryField = new JTextField(16);
		
		getPanel().add(entryField);
		// A 5-pixel gap separates the field from the format label.
		getPanel().add(Box.createHorizontalStrut(5));
		formatHelpLabel = new JLabel(I18n.wrapInParens(schemaHelper.getFormatHelpString()));
		SwingUtils.italicizeLabel(formatHelpLabel);
		getPanel().add(formatHelpLabel);
	}
	
	
	/**
	 * Shows the component in a frame next to a checkbox, for trying it by hand.
	 */
	public static void main(String[] args) throws Exception {
		SimpleType dateTimeType = new SimpleTypeFactory(true).getType(SimpleTypeFactory.DATETIME_TYPE_NAME);
		ComplexTypeAttribute dateTimeAttribute = new ComplexTypeAttribute("start", dateTimeType, null, null);
		TypeInstance tinstance = new TypeInstance(null, dateTimeAttribute, "testComplexType");
		DateTimeTypeComponent dttc = new DateTimeTypeComponent(tinstance, new SchemaDateTimeStrategy());
		JFrame frame = new JFrame();
		frame.getContentPane().setLayout(new FlowLayout());
		frame.getContentPane().add(dttc.getComponent());
		frame.getContentPane().add(new JCheckBox("Something else: "));
		frame.setSize(400, 400);
		frame.setVisible(true);
	}
}
