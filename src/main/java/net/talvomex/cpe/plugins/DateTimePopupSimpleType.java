package net.talvomex.cpe.plugins;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SchemaDateTimeAbstractStrategy;
import net.talvomex.cpe.type.SchemaDateTimeStrategy;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * Declares a date/time attribute which using a calendar popup, will enable
 * the user to supply date information.
 * The underlying date format must be supported by SimpleDateFormat.  Element declaration for this attribute
 * should look like:
 *
 * <pre>
 * &lt;cpe:simpleType name=&quot;EnumeratedA&quot;
                 cpe:javaClass=&quot;net.talvomex.cpe.plugins.DateTimePopupSimpleType&quot;
 &gt;
 * </pre>
 *
 */
public class DateTimePopupSimpleType extends SimpleType {

    /**
     * Provides information from the schema about how the date/time data should
     * be expressed.  Because there are some slight differences between the different types
     * of time, we do this.
     */
    private SchemaDateTimeAbstractStrategy schemaHelper;

    /**
     * This constructor skips the schema-node super constructor and only sets the strategy.
     */
    public DateTimePopupSimpleType(final SchemaDateTimeAbstractStrategy schemaHelper) {
        this.schemaHelper = schemaHelper;
    }

    public DateTimePopupSimpleType(final Element simpleTypeNode, final SchemaHeader header) {
        this(simpleTypeNode, header, new SchemaDateTimeStrategy());
    }

    public DateTimePopupSimpleType(final Element simpleTypeNode, final SchemaHeader header,
        final SchemaDateTimeAbstractStrategy schemaHelper) {
        super(simpleTypeNode, header);
        this.schemaHelper = schemaHelper;
    }


    public void validate(final Object object) throws ValidationException {
         // The value must be a String, or the cast throws. A parse failure becomes a
         // ValidationException that carries the original object.
         String val = (String) object;
         try {
             schemaHelper.parse(val);
         } catch (ParseException pe) {
             throw new ValidationException(I18n.getEx("UI.Validate.InvalidDateTime", object));

         }
    }

    public TypeComponent createTypeComponent(final TypeInstance instance, final ErrorTracker tracker) {
        return new DateTimePopupTypeComponent(instance, tracker, schemaHelper);
    }

    /**
     * All this does is take whatever format the schema desires for the date, time or datatime and
     * apply that same format to the rendering.  Values that cannot be parsed are rendered as they are.
     *
     * Note: also handles the case where the value is empty, which could occur when the user fails
     * to fill it in, and thus the tree renderer will have to render it.
     */
    @Override
    public Object getRenderingValue(final Object object) {
        String s = (String) object;
        // Null, empty and one-character strings are returned unchanged without parsing, so an
        // empty value renders as empty.
        if (s != null && s.length() > 1) {
            try {
                Calendar cal =  schemaHelper.parse(s);
                // Reformats with the format help string, the same pattern the popup editor is
                // built with, in the strategy's time zone.
                final SimpleDateFormat fmt = new SimpleDateFormat(schemaHelper.getFormatHelpString());
                fmt.setTimeZone(schemaHelper.getTimeZone());
                return fmt.format(cal.getTime());
            } catch (ParseException e) {
                // Text that cannot be parsed is shown as it is rather than failing the render.
                return object;
            }
        }
        return object;
    }

}
