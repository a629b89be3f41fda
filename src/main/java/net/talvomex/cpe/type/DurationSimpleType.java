package net.talvomex.cpe.type;

import java.util.StringTokenizer;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.typecomponent.DurationTypeComponent;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.apache.oro.text.perl.Perl5Util;
import org.jdom.Element;

/***
* This class represents a "simple" Tunable type that based on the
*  W3C schema duration type.
* @see SimpleType
*/
public class DurationSimpleType extends SimpleType {

    /**
     * Perl5Util pattern for the part before T: P, then optional years, months and days in that
     * order. A bare "P" also matches.
     */
    private static final String SCHEMA_DURATION_DATE_PART = "/^P(\\d+Y)?(\\d+M)?(\\d+D)?$/";
    /**
     * Pattern for the part after T: optional hours, minutes and seconds, where seconds may have a
     * fraction, as in "6H45M30.5S".
     */
    private static final String SCHEMA_DURATION_TIME_PART = "/^(\\d+H)?(\\d+M)?(\\d+(\\.\\d+)?S)?$/";
    public static final String SCHEMA_DURATION_TIME_PART_PREFIX = "T";
    public static final String SCHEMA_DURATION_PREFIX = "P";

    private static final String DURATION_PROPERTY_KEYBASE = "UI.Duration.";

    public DurationSimpleType() {}

    protected DurationSimpleType(Element typeNode, SchemaHeader header) throws InvalidSchemaException
    {
        super(typeNode,header);
    }

    /***
     * Ensures that value is a valid XSD duration instance.
     *
     *
     * @throws ValidationException If the parsing fails.
     *
     * <P>Specifies a duration of time</P>
     *  <H4>
     *  The Duration Data Type
     *   </H4>
     *
     * <P>To specify a time interval, a time duration datatype is defined.
     *
     *<P>The time interval is specified in the following form
     *  "PnYnMnDTnHnMnS" where:
     *<P>
     *  <UL type='disc'>
     *  <LI type='disc'>P indicates the period (required)
     *  <LI type='disc'>nY indicates the number of years
     * <LI type='disc'>nM indicates the number of months
     * <LI type='disc'>nD indicates the number of days
     * <LI type='disc'>T indicates the start of a time section (required if you are going to specify hours, minutes, or seconds)
     * <LI type='disc'>nH indicates the number of hours
     * <LI type='disc'>nM indicates the number of minutes
     * <LI type='disc'>nS indicates the number of seconds
     *  </UL>
     *<P>
     *The following example represents a duration of 3 years, 5 months, 6 days, 6 hours, 45 minutes, and 30 seconds:
     *<P>
     * <tt>P3Y5M6DT6H45M30S</tt>
     *</P>
     */
    public void validate(Object value) throws ValidationException
    {
        String valueStr = (String) value;
        Perl5Util perl5util = new Perl5Util();

        // A trailing T must be caught here, because the tokenizer drops it and "P3DT" would
        // otherwise pass as "P3D". An empty string would make nextToken throw
        // NoSuchElementException.
        // More than one T is rejected too, since empty and extra tokens would not be checked.
        if ((valueStr.endsWith(SCHEMA_DURATION_TIME_PART_PREFIX))|| (valueStr.equals(""))
            || (valueStr.indexOf(SCHEMA_DURATION_TIME_PART_PREFIX) != valueStr.lastIndexOf(SCHEMA_DURATION_TIME_PART_PREFIX)))
            throw new ValidationException(I18n.getEx("UI.Validate.InvalidDuration",valueStr));

        // Splits on T and drops empty tokens: "P1DT2H" gives "P1D" and "2H", and "PT5M" gives "P"
        // and "5M".
        StringTokenizer tokenizer = new StringTokenizer(valueStr, SCHEMA_DURATION_TIME_PART_PREFIX);

        if (!perl5util.match(SCHEMA_DURATION_DATE_PART, tokenizer.nextToken()))
            throw new ValidationException(I18n.getEx("UI.Validate.InvalidDuration",valueStr));

        // Date-only durations such as "P3Y" end here.
        if (!tokenizer.hasMoreTokens())
            return;

        if (!perl5util.match(SCHEMA_DURATION_TIME_PART, tokenizer.nextToken()))
        throw new ValidationException(I18n.getEx("UI.Validate.InvalidDuration",valueStr));
    }


    public TypeComponent createTypeComponent(TypeInstance type,ErrorTracker errorTracker)
    {
      return new DurationTypeComponent(type,errorTracker);
    }

    public Object getRenderingValue(Object value)
    {
              String timeTypeString = "";
              String amountStr = "";
              // Delimiters are returned as tokens, so "PT45M" gives P, T, 45, M. Only the first
              // amount and unit are rendered.
              StringTokenizer durationTokenizer = new StringTokenizer(value.toString(), "PYMDTHS",true);

              // An empty value renders as an empty string.
              if (!durationTokenizer.hasMoreTokens())
                 return amountStr;

              // Skip the leading period prefix
              durationTokenizer.nextToken();

              amountStr = getNextSafeToken(durationTokenizer);

              // A leading T moves the unit key into the time section, so "PT45M" looks up
              // "UI.Duration.TM" for minutes rather than "UI.Duration.M" for months.
              if (amountStr.equals(SCHEMA_DURATION_TIME_PART_PREFIX))
              {
                  timeTypeString = SCHEMA_DURATION_TIME_PART_PREFIX;
                  amountStr = getNextSafeToken(durationTokenizer);
              }

              try
              {
                 // The amount must parse as an int, otherwise it is blanked; "PT1.5S" renders
                 // without a number.
                 Integer.parseInt(amountStr);
              }
              catch (NumberFormatException ex)
              {
                amountStr = "";
              }

              // A result that still starts with the key base is taken as a missing entry, and the
              // unit is left blank.
              String timeUnitStr = I18n.get("GUI",DURATION_PROPERTY_KEYBASE + timeTypeString + getNextSafeToken(durationTokenizer));

              if (timeUnitStr.startsWith(DURATION_PROPERTY_KEYBASE))
                  timeUnitStr = "";

             return amountStr + " " + timeUnitStr;
    }

    /**
     * Returns "" once tokens run out, so "P" renders as " " instead of throwing.
     */
    private String getNextSafeToken(StringTokenizer tokenizer)
    {
      String safeToken = "";

      if (tokenizer.hasMoreTokens())
         safeToken = tokenizer.nextToken();

      return safeToken;
    }

}
