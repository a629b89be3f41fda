package net.talvomex.cpe.plugins;

import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SchemaDateLocalTimeStrategy;

import org.jdom.Element;

/**
 * Declares a LocalTime attribute which using a calendar popup, will enable
 * the user to supply date information where the time is local (no time zone).
 * The form of the date is dependant on the application's locale.  The underlying
 * date format must be supported by SimpleDateFormat.  Element declaration for this attribute
 * should look like:
 *
 * <pre>
 * &lt;cpe:simpleType name=&quot;EnumeratedA&quot;
                 cpe:javaClass=&quot;net.talvomex.cpe.plugins.DateLocalTimePopupSimpleType&quot;
 &gt;
 * </pre>
 *
 */
public class DateLocalTimePopupSimpleType extends DateTimePopupSimpleType {

    /**
     * Behaves exactly like the date/time popup type. Only the strategy differs, so parsing, the
     * formats and the time zone come from SchemaDateLocalTimeStrategy.
     */
    public DateLocalTimePopupSimpleType(final Element simpleTypeNode, final SchemaHeader header) {
        super(simpleTypeNode, header, new SchemaDateLocalTimeStrategy());
    }
}
