/*
 * Supplies a fixed list of choices for a combo-box editor. init fills the timeZones vector from
 * the "tzlist" support document, one entry per line, and createTypeComponent hands that same
 * vector to a ComboTypeComponent, so init must run before components are built or the combo starts
 * empty.
 */
package net.talvomex.cml.ESPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.swing.JOptionPane;

import net.talvomex.cpe.PluginContext;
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
    private Vector<String> timeZones = new Vector<>();

    public TimeZoneListSimpleType(String name){
        super(name);
    }

    public void init() throws InvalidSchemaException{
        PluginContext pluginContext=getContext();
        // Clearing first keeps a repeated init call from appending a second copy of the list.
        timeZones.clear();
        try (InputStream is = pluginContext.loadSupportDocument("tzlist", new Object[]{"tzlist", ""});
             BufferedReader br= new BufferedReader(new InputStreamReader(is))) {
            // Every line, blank ones included, becomes one choice, in file order.
            String entry=br.readLine();
            while (entry!=null){
                timeZones.add(entry);
                entry=br.readLine();
            }
        }
        catch (IOException e){
            // A read failure keeps whatever lines were read before it and reports the message in
            // an error dialog instead of throwing.
            e.printStackTrace();
            JOptionPane.showMessageDialog(null,e.getMessage(), "loadServicesFile", JOptionPane.ERROR_MESSAGE);
        }
    }

    public TimeZoneListSimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException {
        super(simpleTypeDef, header);

    }

    @Override
    public void validate(Object value) throws ValidationException {

    }

    public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker){
        // Passes the vector itself, so entries loaded by a later init also show in this combo.
        return new ComboTypeComponent(instance, errorTracker, timeZones);
    }
}
