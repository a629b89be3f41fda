/*
 * Provides a date-time editor that shows a CalendarPopup for a schema attribute and keeps the
 * attribute's string value in step with it. createComponent builds the popup with the current date
 * and the locale's short date-time pattern as help text, and registers this object as its
 * CalendarListener. Each date change runs dateChanged and then updateModel, which writes the
 * "yyyy-MM-dd'T'HH:mm:ss" string from getValue into the related instance only when it differs.
 * setValue goes the other way: it parses a schema date-time string and shows it in the popup in
 * the short format, in GMT.
 */
package net.talvomex.cpe.plugins;

import java.awt.GridBagConstraints;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.type.SchemaDateTimeUtil;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.gui.calendar.CalendarListener;
import net.talvomex.gui.calendar.CalendarPopup;

public class NpDateTimePopupTypeComponent
    extends TypeComponent
    implements CalendarListener
{
  /**
   * Loaded once when the class initialises; in this class it is only named in the error message
   * built in createComponent.
   */
  private static final ResourceBundle resources = ResourceBundle.getBundle("net.talvomex.cpe.plugins.DateTimePopup");

  /**
   * Created in createComponent; getValue, setValue and updateModel all use it, so they depend on
   * createComponent having run first.
   */
  private CalendarPopup calendarPopup;

  /**
   * @param instance
   * @param errorTracker
   */
  public NpDateTimePopupTypeComponent(TypeInstance instance, ErrorTracker errorTracker)
  {
    super(instance, errorTracker);
  }

  /**
   * @see net.talvomex.cpe.typecomponent.TypeComponent#createComponent()
   */
  protected void createComponent()
  {
    try
    {
      boolean displayGMTOption = true;
      // The help text is the SHORT date-time pattern of the default locale, so what the user is
      // prompted to type changes with the JVM locale.
      calendarPopup = new CalendarPopup(new GregorianCalendar(), getDateTimeFormatHelpString(), displayGMTOption);
      calendarPopup.addCalendarListener(this);
      getPanel().add(calendarPopup);
    }
    catch (MissingResourceException e)
    {
      // A MissingResourceException raised while building the popup is rethrown as
      // InvalidSchemaException, with the bundle named in the message.
      throw new InvalidSchemaException( e, e.getMessage(),
                                        "Missing resource exception while parsing resource file  '" + resources.toString() + "' for resource 'GMTDisplayName'");
    }
  }

  public static String getDateTimeFormatHelpString()
  {
    // The cast relies on the standard JDK returning a SimpleDateFormat here, since toPattern is
    // only defined on that class.
    SimpleDateFormat dateFormat = (SimpleDateFormat)DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT);
    String helpString = dateFormat.toPattern();
    return helpString;
  }

  /**
   * @see net.talvomex.gui.calendar.CalendarListener#dateChanged()
   * 
   * When the date changes, update the model
   */
  public void dateChanged()
  {
    updateModel();
  }

  /**
   * @see net.talvomex.cpe.view.View#getFill()
   */
  public int getFill()
  {
    return GridBagConstraints.NONE;
  }

  /* (non-Javadoc)
   * @see net.talvomex.cpe.view.View#getValue()
   */
  public Object getValue()
  {
    Calendar cal = calendarPopup.getValue();
    // An empty popup yields the empty string, which is the same value setValue treats as clearing
    // the field.
    if (cal == null)
    {
      return "";
    }
    // Formats to whole seconds with no milliseconds and no zone offset, in the JVM default time
    // zone.
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    df.setTimeZone(TimeZone.getDefault());

    String theDate = df.format(cal.getTime());

    return theDate;
  }

  /**
   * Update the model from the view
   */
  private void updateModel()
  {
    try
    {
      // Comparing first means a listener event that leaves the text unchanged makes no setValue
      // call, so it cannot raise a ValidationException.
      String curValue = (String)relatedInstance.getValue();
      String newValue = (String)getValue();
      if (!curValue.equals(newValue))
      {
        relatedInstance.setValue(getValue());
      }
    }
    catch (ValidationException e)
    {
      // A value the model rejects surfaces as InvalidSchemaException that names the popup's
      // calendar value.
      throw new InvalidSchemaException( e, e.getMessage(), 
                                        "Validation exception for DateTimePopupTypeComponent in during updateModel to '" + calendarPopup.getValue() + "'");
    }                                          
  }                              

  /* (non-Javadoc)
   * @see net.talvomex.cpe.view.View#setValue(java.lang.Object)
   */
  public void setValue(Object aValue)
  {
    String value = (String)aValue;

    // An empty string clears the popup text rather than being parsed.
    if (value.length() == 0)
    {
      calendarPopup.setText("");
    }
    else
    {
      Calendar cal;

      try
      {
        // A string SchemaDateTimeUtil cannot parse ends in the InvalidSchemaException below, which
        // names the offending value.
        cal = SchemaDateTimeUtil.parseDateTime(value);
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        // The text shown to the user is rendered in GMT with the locale's SHORT date and time
        // pattern.
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        df.format(cal.getTime());

        calendarPopup.setText(df.format(cal.getTime()));
      }
      catch (ParseException e)
      {
        throw new InvalidSchemaException( e, e.getMessage(), 
                                          "Parse exception for DateTimePopupTypeComponent during setValue to '" + value + "'");
      }
    }
  }
}
