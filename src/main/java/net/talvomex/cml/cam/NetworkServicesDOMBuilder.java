/*
 * Loads the tcp-ip-services.csv support document through the plugin context, turns each record
 * with four to seven fields into a NetworkService, and stores it in a static TreeMap by service
 * key, where a later record with the same key replaces an earlier one. loadData(ListPolicyElement)
 * runs the load and then asSupportData, which wraps every stored service as a Service element
 * under a policy root. The map is never cleared here; NetworkService and the listener read it and
 * add or remove entries as rows change.
 */
package net.talvomex.cml.cam;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.JOptionPane;

import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.schema.ListSupportDataLoader;

import org.jdom.Element;

public class NetworkServicesDOMBuilder extends ListSupportDataLoader
{
    public static final String POLICY_ELEMENT = "policy";
    public static final int MIN_FIELDS_PER_CSV_LINE = 4;
    public static final int MAX_FIELDS_PER_CSV_LINE = 7;
    static TreeMap <String, NetworkService> s_serviceMap = new TreeMap <String, NetworkService> ();
    String m_path;

    /**
     * Count of records accepted by the last load; records with a bad field count are left out, but
     * records that replaced an existing key are still counted, so this can exceed the map size.
     */
    long m_numServices;

    /**
     * Ctor - the required CPE Plugin entry point.
     *
     * @param pluginContext The parameter passed in by the CPE during Policy open.
     */
    public NetworkServicesDOMBuilder(PluginContext pluginContext)
    {
        super(pluginContext);
        m_path = "";
    }

    public void buildDataMaps() throws IOException
    {
        m_numServices = loadServicesFile();
        System.out.println("Loaded " + m_numServices + " service entries\n");
    }

    /**
     * The list element argument is not used; each call reloads the file into the same static map
     * and returns elements for every entry in it.
     */
    public Element loadData(ListPolicyElement listPolicyElement) throws IOException
    {
        buildDataMaps();
        return asSupportData();
    }

    public Element loadData()
    {
        throw new UnsupportedOperationException();
    }

    private int loadServicesFile()
    {
        int numValidServices = 0;
        InputStream is = null;
        BufferedReader br = null;
        int lineNum = 0;
        
        try {
            is = pluginContext.loadSupportDocument ("tcp-ip-services.csv", 
                                                 new Object[] {"tcp-ip-services.csv",""});
            InputStreamReader csvFile = new InputStreamReader(is);
            br = new BufferedReader (csvFile);
            CsvRecord rec = CsvReader.CsvRecordRead(br);
            if (rec != null)
                lineNum += rec.lineCount;
            while (rec != null)
                {
                // A record outside the 4 to 7 field range is reported in a modal dialog and
                // skipped, and reading continues with the next record.
                if (rec.fieldCount < MIN_FIELDS_PER_CSV_LINE ||
                    rec.fieldCount > MAX_FIELDS_PER_CSV_LINE)
                    {
                        // report the malformed line
                        JOptionPane.showMessageDialog (null,
                                                       "Line " + 
                                                       Integer.toString (lineNum) +
                                                       " in services.csv file has wrong number of fields.\n" + 
                                                       "(Expected " + 
                                                       Integer.toString (MIN_FIELDS_PER_CSV_LINE) +
                                                       "-" +
                                                       Integer.toString (MAX_FIELDS_PER_CSV_LINE) +
                                                       ", found " +
                                                       Integer.toString (rec.fieldCount) + ")",
                                                       "Error loading services file",
                                                       JOptionPane.ERROR_MESSAGE);
                    } 
                else 
                    {
                        NetworkService service = new NetworkService(rec);
                        s_serviceMap.put(service.getKey(), service);
                        numValidServices++;
                    }
                rec = CsvReader.CsvRecordRead(br);
                if (rec != null)
                    lineNum += rec.lineCount;
            }
        } catch (IOException e) {
            // A read failure ends the loop; entries stored before it stay in the map and the count
            // so far is returned.
            e.printStackTrace();
            JOptionPane.showMessageDialog (null, e.getMessage(),
                    "loadServicesFile", JOptionPane.ERROR_MESSAGE);
        } finally {
            try {
                // Closing the BufferedReader also closes the reader and stream beneath it, so the
                // stream is closed directly only when the reader was never built.
                if (br != null)
                    br.close();
                else if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return numValidServices;
    }

    /**
     * Return an Element that represents for example:
     * <policy>
     *   <Service .../>
     *   <Service .../>
     * </policy>
     * where <Service .../> is an Element that corresponds to a service in the
     * services.csv file.
     *
     * @param - none
     * @return - an Element containing the above structure.
     */
    public Element asSupportData()
    {
        Element m_rootElement = new Element(POLICY_ELEMENT,
                NetworkService.NETWORK_SERVICES_NAMESPACE);

        try
            {
                // Values come out in key order, so services are emitted sorted by their key
                // strings, e.g. "ftp:21/T" before "http:80/T".
                Collection coObjs = s_serviceMap.values();
                Iterator it = coObjs.iterator();
                while (it.hasNext())
                    {
                        NetworkService service = (NetworkService) it.next();
                        Element serviceElement = service.asElement();
                        m_rootElement.addContent(serviceElement);
                    }
            }
        catch (Exception e)
            {
                // An exception stops the loop; services already appended stay in the root, which
                // is still returned.
                String str = e.getMessage();
                JOptionPane.showMessageDialog (null, str, 
                        "asSupportData", JOptionPane.ERROR_MESSAGE);
            }
 
        return m_rootElement;
    }

    public static TreeMap <String, NetworkService> getServiceMap()
    {
        return s_serviceMap;
    }

}
