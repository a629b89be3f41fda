/*
 * A schema simple type whose editor is a combo box listing every time zone id the JVM reports,
 * each prefixed with its raw GMT offset in whole hours. Only the schema-element constructor builds
 * the list, once, and each created combo component receives that same vector. validate accepts any
 * value.
 */
package net.talvomex.cpe.plugins;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Vector;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.ComboTypeComponent;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class TimeZoneListSimpleType extends SimpleType
{
    private Vector timeZones;
    private SimpleDateFormat dateFormat;

    public TimeZoneListSimpleType(String aName)
    {
        super(aName);
    }

    public TimeZoneListSimpleType(Element simpleTypeDef, SchemaHeader header) throws
        InvalidSchemaException
    {
        super(simpleTypeDef, header);

        this.timeZones = new Vector();

        this.dateFormat = new SimpleDateFormat();

        String[] ids = TimeZone.getAvailableIDs();
        for(int i=0; i<ids.length; i++)
        {
            TimeZone timeZone = TimeZone.getTimeZone(ids[i]);

            String zoneInfo;
            // The raw offset is in milliseconds and ignores daylight saving. Integer division by
            // 3,600,000 drops minutes, so -12,600,000 (−3:30) shows as "(GMT-3)" and 19,800,000
            // (+5:30) as "(GMT+5)". Zero takes the else branch and shows "(GMT+0)".
            int gmtOffset = timeZone.getRawOffset();
            if(gmtOffset < 0)
            {
                zoneInfo = "(GMT-" + Math.abs(gmtOffset) / 3600000 + ")   " + ids[i];
            }
            else
            {
                zoneInfo = "(GMT+" + gmtOffset / 3600000 + ")   " + ids[i];
            }

            this.timeZones.add(zoneInfo);
        }
    }

    public void validate(Object proposedValue) throws ValidationException
    {
    }

    public TypeComponent createTypeComponent(TypeInstance anInstance, ErrorTracker
                                             aParentErrorTracker)
    {
        return new ComboTypeComponent(anInstance, aParentErrorTracker, timeZones);
    }
}
