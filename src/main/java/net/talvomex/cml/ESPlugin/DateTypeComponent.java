/*
 * Edits a policy date attribute through a calendar popup whose text uses the pattern "yyyy-MM-dd
 * HH:00:00 zzz", and enables or disables the field from scanning switches elsewhere in the policy.
 * The constructor picks a mode from the attribute name. initListeners then attaches a
 * DiscoveryListener or an AssessmentListener to the controlling policy attributes and records
 * those attributes in listenerArray, so that dispose can detach the listeners later.
 * createComponent builds the popup, loads the model value and asks the active listener for the
 * initial enabled state. After that, dates chosen in the popup reach the model through
 * dateChanged.
 */
package net.talvomex.cml.ESPlugin;

import java.awt.event.FocusListener;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomException;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.gui.calendar.CalendarListener;
import net.talvomex.gui.calendar.CalendarPopup;

public class DateTypeComponent extends TypeComponent implements CalendarListener
{
   /**
    * Created in addContentPanel, so setValue, getValue and the focus registration in
    * createComponent need addContentPanel to have run first.
    */
   CalendarPopup calendarPopup;

   private TypeInstance relatedInstance;
   /**
    * Every policy attribute this component has put a listener on; dispose walks this list to
    * detach them.
    */
   private List<PolicyDomAttribute> listenerArray = new ArrayList<PolicyDomAttribute>();
   private AssessmentListener assessmentListener = null;
   private DiscoveryListener discoveryListener = null;
   /**
    * Stays empty when the attribute is named neither AssessmentCycleDate nor DiscoveryCycleDate;
    * initListeners then registers nothing and no enabling logic applies.
    */
   private String type = "";

   private static final String ASSESSMENT = "Assessment";
   private static final String DISCOVERY = "Discovery";

   public DateTypeComponent( TypeInstance instance, ErrorTracker errorTracker )
   {
      super( instance, errorTracker );
      relatedInstance = instance;
      if( instance.getPolicyDomAttribute().getName().equals( "AssessmentCycleDate" ) == true ) {
          type = ASSESSMENT;
      } else if( instance.getPolicyDomAttribute().getName().equals( "DiscoveryCycleDate" ) ==
		  true ) {
	  type = DISCOVERY;
      }
      // Runs after type is set, because the mode decides which listener is created.
      initListeners();
   }

   public void initListeners()
   {
      try {
          // Discovery dates depend only on the discovery scanning switch.
          if( type.equals( DISCOVERY ) == true ) {
	      discoveryListener = new DiscoveryListener( this, relatedInstance );
	      PolicyDomAttribute discoveryDomAttr =
		  relatedInstance.getPolicyDomPolicy().getPolicyDomAttribute(
                 ".policy.Config.Discovery.DiscoveryScanningEnabled" );
	      discoveryDomAttr.addListener( discoveryListener );
	      listenerArray.add( discoveryDomAttr );
          } else if( type.equals( ASSESSMENT ) == true ) {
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
	  // A missing controlling attribute is reported as a schema error, not as a runtime state.
	  throw new InvalidSchemaException( e, getExceptionMessage( "Unable to find attribute in policy" ) );
      }
   }

   private String getExceptionMessage( String dependsOnAttr )
   {
       // Inserts the given text as argument {0} of the localized InvalidDependency message.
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

          // Each mode creates only one of the two listeners, so at most one removal per attribute
          // has an effect.
          if( discoveryListener != null ) {
	      policyDomAttr.removeListener( discoveryListener );
          }
          if( assessmentListener != null ) {
	      policyDomAttr.removeListener( assessmentListener );
	  }
      }

      super.dispose();
   }

   /**
    * Adds the date GUI to the component's panel.
    */
   protected void createComponent()
   {
      JPanel mainPanel = getPanel();
      mainPanel.setLayout( new BoxLayout( mainPanel, BoxLayout.X_AXIS ) );
      addContentPanel( mainPanel );

      // The popup already shows the current time from addContentPanel; this replaces it with the
      // stored value when that value can be set.
      setValue( relatedInstance.getValue() );

      // Register the get focus of the component
      calendarPopup.addFocusListener( ( FocusListener ) getValidationListener() );
   }

   /**
    * Adds the content panel to the existing mainPanel.
    *
    * @param mainPanel   The existing mainPanel
    */
   private void addContentPanel( JPanel mainPanel )
   {
      JPanel panel = new JPanel();
      panel.setLayout( new BoxLayout( panel, BoxLayout.X_AXIS ) );

      calendarPopup = new CalendarPopup( new GregorianCalendar(),
         "yyyy-MM-dd HH:00:00 zzz", true );
      calendarPopup.addCalendarListener( this );

      DateFormat m_dateFormat =
          new SimpleDateFormat( "yyyy-MM-dd HH:00:00 zzz" );
      String currentDate = m_dateFormat.format( new Date() );

      calendarPopup.setText( currentDate );
      panel.add( calendarPopup );
      mainPanel.add(panel);

      // Sets the initial enabled state now that the popup exists; later switch changes arrive
      // through the listener callbacks.
      if( assessmentListener != null ) {
          assessmentListener.updateEnabledStatus();
      }
      if( discoveryListener != null ) {
          discoveryListener.updateEnabledStatus();
      }

   }

   /**
    * CalendarPopup callback: copies the chosen date into the model and validates it.
    */
   public void dateChanged()
   {
      synchronizeModelAndValidate();
   }

   /**
    * Validates the passed in value string.
    *
    * @param value     a candidate value as a String.
    * @return boolean true if the value is not empty.
    */
   public static boolean validate( String value )
   {
      // Only the empty string is rejected here; no date format check is made.
      if( value.equals( "" ) )
         return false;
      else
         return true;
   }

   public void setValue( Object value )
   {
      try {
          // setText throws IllegalArgumentException for text it cannot take, and the catch below
          // relies on that.
          calendarPopup.setText( ( String ) value );
      } catch( IllegalArgumentException illegalArgumentException ) {
          // A value holding only a date part is retried with a midnight time appended; if that
          // also fails, the popup keeps its earlier text.
          value = value + " 00:00:00";
          try {
              calendarPopup.setText( ( String ) value );
          } catch( IllegalArgumentException illegalArgumentException2 ) {
              // ignore this error, if we can't fix it with " 00:00:00",
              // this value just isn't valid.
          }
      }
   }

   public Object getValue()
   {
      // The model receives the popup's current text, not a Date.
      return calendarPopup.getText();
   }

}
