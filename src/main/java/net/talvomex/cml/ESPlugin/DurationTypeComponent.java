/*
 * Edits a duration stored as an integer amount followed by one unit letter, H, D, W or M, for
 * example "3D". An IntegerJTextField holds the amount and a combo box of localized unit names
 * holds the unit. actionPerformed maps the selected index to its letter, and getValue joins amount
 * and letter. Enabling follows the discovery or assessment scanning switches, chosen by the parent
 * element's name, and dispose detaches the listeners that initListeners registered. Key releases
 * in the amount field sync the model at once.
 */
package net.talvomex.cml.ESPlugin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import net.talvomex.cml.ESPlugin.I18n.I18nStringResolver;
import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomException;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

public class DurationTypeComponent extends TypeComponent implements KeyListener, ActionListener
{
    private IntegerJTextField inputTextArea;
    private JComboBox durationComboBox;
    /**
     * Starts as "D" to match the combo box's initial index 1 set in addContentPanel; only
     * actionPerformed changes it.
     */
    private String durationType = "D";

    private static final int TEXT_WIDTH = 3;
    /**
     * The index order Hours, Days, Weeks, Months must stay aligned with the letter mapping in
     * actionPerformed and setValue.
     */
    private String[] DURATION_TYPES = new String[4];

    private int displayLength = -1;
    private TypeInstance relatedInstance;
    private List<PolicyDomAttribute> listenerArray = new ArrayList<PolicyDomAttribute>();
    private AssessmentListener assessmentListener = null;
    private DiscoveryListener discoveryListener = null;

    public DurationTypeComponent( TypeInstance instance, ErrorTracker errorTracker )
    {
        super( instance, errorTracker );

        // Only the labels are localized; the stored letters are fixed.
        I18nStringResolver resolver = new I18nStringResolver( instance );
        DURATION_TYPES[0] = resolver.getString( "Hours" );
        DURATION_TYPES[1] = resolver.getString( "Days" );
        DURATION_TYPES[2] = resolver.getString( "Weeks" );
        DURATION_TYPES[3] = resolver.getString( "Months" );

        relatedInstance = instance;
        initListeners();
    }

    public void initListeners()
    {
        try {
	    // Discovery durations listen to one switch and Assessment durations to two; any other
	    // parent name registers nothing.
	    if( relatedInstance.getParent().getName().equals( "Discovery"  ) ) {
	        discoveryListener = new DiscoveryListener( this, relatedInstance );
                PolicyDomAttribute discoveryDomAttr =
		    relatedInstance.getPolicyDomPolicy().getPolicyDomAttribute(
                        ".policy.Config.Discovery.DiscoveryScanningEnabled" );
                discoveryDomAttr.addListener( discoveryListener );
	        listenerArray.add( discoveryDomAttr );
	    } else if( relatedInstance.getParent().getName().equals( "Assessment" ) ) {
	        assessmentListener = new AssessmentListener( this, relatedInstance );

                PolicyDomAttribute assessmentDomAttr =
		    relatedInstance.getPolicyDomPolicy().getPolicyDomAttribute(
	                ".policy.Config.Assessment.AssessmentScanningEnabled" );
                assessmentDomAttr.addListener( assessmentListener );
	        listenerArray.add( assessmentDomAttr );

                PolicyDomAttribute waitDomAttr =
		    relatedInstance.getPolicyDomPolicy().getPolicyDomAttribute(
	                ".policy.Config.Assessment.AssessmentWaitForDiscovery" );
                waitDomAttr.addListener( assessmentListener );
	        listenerArray.add( waitDomAttr );
            }
        } catch( PolicyDomException e ) {
	    // A missing switch attribute becomes an InvalidSchemaException carrying the localized
	    // dependency message.
	    throw new InvalidSchemaException( e, getExceptionMessage( "Unable to find attribute in policy" ) );
	}
    }

    private String getExceptionMessage( String dependsOnAttr )
    {
        return
	    MessageFormat.format(
               relatedInstance.getI18nValue( ".ERROR.InvalidDependency" ),
               dependsOnAttr );
    }

    /**
     * Called by the composing TypeInstance when it is time to dispose of
     * this TypeComponent.
     * Since many objects are referenced in this Object, dispose everything
     * you can.
     *
     */
    public void dispose()
    {
        Iterator i = listenerArray.iterator();
        while( i.hasNext() ) {
            PolicyDomAttribute policyDomAttr = (PolicyDomAttribute)i.next();

            // Each mode has only one listener, so one removal per attribute has an effect.
            if( discoveryListener != null ) {
	        policyDomAttr.removeListener( discoveryListener );
            }
            if( assessmentListener != null ) {
	        policyDomAttr.removeListener( assessmentListener );
	    }
        }

        super.dispose();
    }

    protected void createComponent()
    {
        JPanel mainPanel = getPanel();
        mainPanel.setLayout( new BoxLayout( mainPanel, BoxLayout.X_AXIS ) );
        addContentPanel( mainPanel );

        // Must follow addContentPanel, which creates the text field and combo box that setValue
        // writes into.
        setValue( relatedInstance.getValue() );

        // Register the get focus of the component
        inputTextArea.addFocusListener( ( FocusListener ) getValidationListener() );
        durationComboBox.addFocusListener( ( FocusListener ) getValidationListener() );
    }

    private void addContentPanel( JPanel mainPanel )
    {
        JPanel panel = new JPanel();
        panel.setLayout( new BoxLayout( panel, BoxLayout.X_AXIS ) );

	inputTextArea = new IntegerJTextField( TEXT_WIDTH, displayLength, false, false );
	inputTextArea.addKeyListener( this );

        durationComboBox = new JComboBox( DURATION_TYPES );
        // Selected before the action listener is attached, so the "D" default of durationType
        // already matches it.
        durationComboBox.setSelectedIndex( 1 );
	durationComboBox.addActionListener( this );

	panel.add( inputTextArea );
        panel.add( Box.createHorizontalStrut( 10 ) );
	panel.add( durationComboBox );
        mainPanel.add( panel );

        // Sets the initial enabled state; later switch changes arrive through the listener
        // callbacks.
        if( assessmentListener != null ) {
          assessmentListener.updateEnabledStatus();
        }
        if( discoveryListener != null ) {
          discoveryListener.updateEnabledStatus();
        }
    }

    /* This is an empty method for Key Typed Event Handling */
    public void keyTyped( KeyEvent event ) { }

    /* This is an empty method for Key Pressed Event Handling */
    public void keyPressed( KeyEvent event ) { }

    public void keyReleased( KeyEvent event )
    {
        // Each keystroke pushes the current amount and unit into the model.
        relatedInstance.getValidationListener().syncModelAndGui();
    }

    public void actionPerformed( ActionEvent ae )
    {
	int selectedIndex = durationComboBox.getSelectedIndex();

	// Index to letter: 0 is H, 1 is D, 2 is W, 3 is M. Any other index, such as -1 for no
	// selection, leaves durationType unchanged.
	switch ( selectedIndex )
	{
	   case 0:
		durationType = "H";
		break;
	   case 1:
		durationType = "D";
		break;
	   case 2:
		durationType = "W";
		break;
	   case 3:
		durationType = "M";
		break;
	   default:
		break;
	}
    }

   /**
    * Validates the passed in value string.
    *
    * @param value     a candidate value as a String.
    * @return boolean true if it is an integer amount followed by one of the
    *         duration letters H, D, W or M.
    */
    public static boolean validate( String value )
    {
        // For "12W" the amount "12" parses and the unit W is accepted. "W" fails because its empty
        // amount does not parse.
        if( value.equals( "" ) ) {
            return false;
        }

	String amount = "";
	String duration = "";

        amount = getAmount( value );
	duration = getDuration( value );

	try {
		// Used only to test parsing; the Integer itself is discarded.
		Integer i1 = new Integer( amount );
	}
        catch( NumberFormatException e ) {
		return false;
	}

	if( ( duration.equals( "H" ) == true ) ||
	    ( duration.equals( "D" ) == true )  ||
	    ( duration.equals( "W" ) == true ) ||
	    ( duration.equals( "M" ) == true ) ) {

            return true;
	}
	else {
	    return false;
        }
    }

    public static String getAmount( String value )
    {
	String amount = value;
	int length = value.length();

        if( length > 0 ) {
    	    // Drops the last character, so "12W" gives "12"; an empty string is returned as it is.
    	    amount = value.substring( 0, length - 1 );
        }

	return amount;
    }

    public static String getDuration( String value )
    {
	int length = value.length();

        if( length > 0 ) {
    	    // Returns the last character, for example "W" for "12W", or "" for an empty value.
    	    return value.substring( length-1, length );
        }
        return "";
    }

    public void setValue( Object value )
    {
	inputTextArea.setText( getAmount( (String)value ) );

	String duration = getDuration( (String)value );

        // A suffix other than H, D, W or M leaves the combo box selection as it was.
        if( duration.equals( "H" ) ) {
	    durationComboBox.setSelectedIndex( 0 );
        }

        else if( duration.equals( "D" ) ) {
	    durationComboBox.setSelectedIndex( 1 );
        }

        else if( duration.equals( "W" ) ) {
	    durationComboBox.setSelectedIndex( 2 );
        }

        else if( duration.equals( "M" ) ) {
	    durationComboBox.setSelectedIndex( 3 );
        }
    }

    public Object getValue()
    {
        String value = "";
        value += inputTextArea.getText();
	// Joins the amount text and the letter last set by actionPerformed; "12" and W give "12W".
	value += durationType;
        return value;
    }

}
