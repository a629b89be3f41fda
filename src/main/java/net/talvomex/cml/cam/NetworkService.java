/*
 * Represents one network service entry, built either from a parsed CSV record or from a policy DOM
 * row, and converts it to a JDOM Service element. Each entry is identified by a key made of name,
 * port and the first letter of the protocol. NetworkServicesDOMBuilder keeps the entries in a
 * shared TreeMap under that key, and the static helpers here look up a DOM row's key in that map
 * to decide whether the row is a locked default or differs from its default entry. Every
 * constructor draws its id from a process-wide counter.
 */
package net.talvomex.cml.cam;

import java.util.TreeMap;

import javax.swing.JOptionPane;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;

import org.jdom.Element;
import org.jdom.IllegalNameException;

public class NetworkService
{
    public static final String SERVICE = "Service";
    public static final String NETWORK_SERVICES_NAMESPACE = "http://www.talvomex.net/cml/EnterpriseScanner/networkServices";

    public static final String ID = "id";
    public static final String ENABLED = "enabled";
    public static final String NAME = "name";
    public static final String PORT = "port";
    public static final String PROTOCOL = "protocol";
    public static final String DESCRIPTION = "description";
    public static final String MAY_USE_SSL = "mayUseSsl";
    public static final String SERVICE_SCAN = "serviceScan";
    public static final String NO_DELETE = "noDelete";
    public static final String IS_CUSTOMIZED = "isCustomized";

    /**
     * Shared by all instances and read only through the synchronized getNextId, so ids start at 1
     * and rise with each construction, including instances built only to compute a key.
     */
    private static int s_nextId = 1;
    private String m_id;
    private String m_name;
    private String m_port;
    private String m_protocol;
    private String m_description;
    private String m_mayUseSsl;
    private String m_serviceScan;
    /**
     * Formed once by formKey at construction; the getters return this cached value and never
     * recompute it.
     */
    private String m_key;
    private String m_noDelete;

    /**
     * Copies the name, port, protocol, description, mayUseSsl, serviceScan and noDelete values as
     * stored on the row, with none of the defaulting or normalization the CSV constructor applies,
     * then forms the key; an empty protocol value makes formKey throw
     * StringIndexOutOfBoundsException.
     */
    NetworkService (PolicyDomElement domRec)
    {
        m_id = Integer.toString (getNextId ());
        PolicyDomAttribute attr = domRec.getAttribute (NAME);
        m_name = attr.getValue ();

        attr = domRec.getAttribute (PORT);
        m_port = attr.getValue ();

        attr = domRec.getAttribute (PROTOCOL);
        m_protocol = attr.getValue ();

        attr = domRec.getAttribute (DESCRIPTION);
        m_description = attr.getValue ();

        attr = domRec.getAttribute (MAY_USE_SSL);
        m_mayUseSsl = attr.getValue ();

        attr = domRec.getAttribute (SERVICE_SCAN);
        m_serviceScan = attr.getValue ();

        attr = domRec.getAttribute (NO_DELETE);
        m_noDelete = attr.getValue ();

        m_key = formKey (m_name, m_port, m_protocol);
    }

    /**
     * Columns are read by position: 0 port, 1 mayUseSsl, 2 name, 3 description, then optional 4
     * protocol, 5 serviceScan and 6 noDelete. Fields 0 to 3 are read unconditionally, so the
     * caller must supply at least four fields, as NetworkServicesDOMBuilder checks.
     */
    NetworkService (CsvRecord rec)
    {
        m_id = Integer.toString (getNextId ());
        m_port = rec.CsvRecordField (0);

        m_mayUseSsl = rec.CsvRecordField (1);
        // Only an empty field or exactly "0" gives "false"; any other text, including "no" or
        // "false", becomes "true".
        if (m_mayUseSsl.length () == 0 || m_mayUseSsl.equals ("0"))
            m_mayUseSsl = "false";
        else
            m_mayUseSsl = "true";

        m_name = rec.CsvRecordField (2);
        m_description = rec.CsvRecordField (3);

        // if missing, default to TCP
        if (rec.fieldCount < 5)
            m_protocol = "TCP";
        else
            {
                m_protocol = rec.CsvRecordField (4);
                // Only the one-letter forms are expanded, in any case, and an empty field means TCP.
                // Any other value, such as "tcp", is kept as written.
                if (m_protocol.length () == 0 || m_protocol.equalsIgnoreCase ("T"))
                    m_protocol = "TCP";
                else if (m_protocol.equalsIgnoreCase ("U"))
                    m_protocol = "UDP";
            }

        // if missing, default to false
        if (rec.fieldCount < 6)
            m_serviceScan = "false";
        else
            {
                m_serviceScan = rec.CsvRecordField (5);
                if (m_serviceScan.length () == 0 || m_serviceScan.equals ("0"))
                    m_serviceScan = "false";
                else
                    m_serviceScan = "true";
            }

        // if missing, default to true
        if (rec.fieldCount < 7)
            m_noDelete = "true";
        else
            {
                m_noDelete = rec.CsvRecordField (6);
                // Opposite convention from the other flags: empty or exactly "1" gives "true", and
                // anything else, such as "0" or "yes", gives "false".
                if (m_noDelete.length () == 0 || m_noDelete.equals ("1"))
                    m_noDelete = "true";
                else
                    m_noDelete = "false";
            }

        // The protocol is never empty here, since an empty or missing field was replaced by "TCP",
        // so formKey can take its first character.
        m_key = formKey (m_name, m_port, m_protocol);
    }

    public String getId()
    {
        return m_id;
    }

    public String getName()
    {
        return m_name;
    }

    public String getPort()
    {
        return m_port;
    }

    public String getDescription()
    {
        return m_description;
    }

    public String getProtocol()
    {
        return m_protocol;
    }

    public String getMayUseSsl()
    {
        return m_mayUseSsl;
    }

    public String getServiceScan()
    {
        return m_serviceScan;
    }

    public String getNoDelete()
    {
        return m_noDelete;
    }

    public String getKey()
    {
        return m_key;
    }

    /**
     * Returns "" instead of calling formKey when any of the three values is empty, which keeps
     * substring from failing on an empty protocol; no real key is ever "", because formKey always
     * inserts ":" and "/".
     */
    public static String getElementKey(PolicyDomElement element)
    {
        PolicyDomAttribute nameAttr = element.getAttribute (NAME);
        PolicyDomAttribute portAttr = element.getAttribute (PORT);
        PolicyDomAttribute protocolAttr = element.getAttribute (PROTOCOL);
        if (nameAttr.getValue ().equals ("") 
            || portAttr.getValue ().equals ("")
            || protocolAttr.getValue ().equals (""))
            return "";
        else 
            return formKey (nameAttr.getValue (), portAttr.getValue (), protocolAttr.getValue ());
    }

    /**
     * A row counts as default only when the map holds an entry under its key and that entry's
     * noDelete is exactly "true"; a matching entry flagged deletable, an empty key or an unknown
     * key all give false.
     */
    public static boolean isDefaultElement(PolicyDomElement element)
    {
        boolean ret = false;
        // see whether this is a default service and element
        TreeMap serviceMap = NetworkServicesDOMBuilder.getServiceMap ();
        NetworkService service = (NetworkService)serviceMap.get (getElementKey(element));
        if (null != service)
            {
                // we found this element, so it is default.
                // But, if it is flagged as allow-deleted, then it is
                // not currently locked.
                ret = (service.getNoDelete().equals ("true")) ? true : false;
            }
        return ret;
    }

    /**
     * Writes every field as an attribute and adds enabled "true" and isCustomized "false", the
     * enabled value that elementIsCustomized treats as unmodified.
     */
    public Element asElement()
    {
        Element service = null;
        try
            {
                service = new Element(SERVICE, NETWORK_SERVICES_NAMESPACE);
                service.setAttribute(NAME, m_name);
                service.setAttribute(PORT, m_port);
                service.setAttribute(PROTOCOL, m_protocol);
                service.setAttribute(DESCRIPTION, m_description);
                service.setAttribute(MAY_USE_SSL, m_mayUseSsl);
                service.setAttribute(SERVICE_SCAN, m_serviceScan);
                service.setAttribute(NO_DELETE, m_noDelete);
                service.setAttribute(ID, m_id);
                service.setAttribute(ENABLED, "true");
                service.setAttribute(IS_CUSTOMIZED, "false");

            }
        catch (IllegalNameException ine)
            {
                // On failure a modal error dialog is shown and the method still returns: null if
                // the Element itself could not be created, otherwise the element holding only the
                // attributes set before the failure.
                String str = ine.getLocalizedMessage();
                JOptionPane.showMessageDialog (null,
                                               "IllegalNameException loading network service: " + str,
                                               "Error loading service information",
                                               JOptionPane.ERROR_MESSAGE);
            }
        catch (Exception e)
            {
                String str = e.getLocalizedMessage();
                JOptionPane.showMessageDialog (null,
                                               "Exception loading network service: " + str,
                                               "Error loading service information",
                                               JOptionPane.ERROR_MESSAGE);
            }

        return service;
    }

    public static boolean elementIsCustomized (PolicyDomElement element)
    {
        // this methods returns true if the element specified does not
        // match its default service
        String key = getElementKey (element);

        // An element without a complete key counts as not customized here, unlike
        // elementIsCustomized2, where the "" key finds no entry and the result is true.
        if (key.equals (""))
            return false;

        TreeMap serviceMap = NetworkServicesDOMBuilder.getServiceMap ();
        NetworkService service = (NetworkService)serviceMap.get (key);
        // A complete key with no entry in the shared map is reported as customized.
        if (service == null)
            return true;
        
        PolicyDomAttribute enabledAttr = element.getAttribute (ENABLED);
        PolicyDomAttribute nameAttr = element.getAttribute (NAME);
        PolicyDomAttribute portAttr = element.getAttribute (PORT);
        PolicyDomAttribute protocolAttr = element.getAttribute (PROTOCOL);
        PolicyDomAttribute mayUseSslAttr = element.getAttribute (MAY_USE_SSL);
        PolicyDomAttribute serviceScanAttr = element.getAttribute (SERVICE_SCAN);

        // Description and noDelete are not compared, so a row differing only in description counts
        // as not customized. Example: default http:80/T with mayUseSsl "false"; a row identical
        // except for mayUseSsl "true" returns true.
        if (enabledAttr.getValue ().equals ("true") &&
            nameAttr.getValue ().equals (service.getName ()) &&
            portAttr.getValue ().equals (service.getPort ()) &&
            protocolAttr.getValue ().equals (service.getProtocol ()) &&
            mayUseSslAttr.getValue ().equals (service.getMayUseSsl ()) &&
            serviceScanAttr.getValue ().equals (service.getServiceScan ()))
            return false;
        else
            return true;
    }

    /**
     * Same comparison as elementIsCustomized, but with no early return for an empty key, and the
     * mayUseSsl and serviceScan checks run only when the serviceScan attribute has a non-null
     * value.
     */
    public static boolean elementIsCustomized2 (PolicyDomElement element)
    {
        // this methods returns true if the element specified does not
        // match its default service
        String key = getElementKey (element);
        TreeMap serviceMap = NetworkServicesDOMBuilder.getServiceMap ();
        NetworkService service = (NetworkService)serviceMap.get (key);
        if (service == null)
            return true;

        PolicyDomAttribute enabledAttr = element.getAttribute (ENABLED);
        PolicyDomAttribute nameAttr = element.getAttribute (NAME);
        PolicyDomAttribute portAttr = element.getAttribute (PORT);
        PolicyDomAttribute protocolAttr = element.getAttribute (PROTOCOL);
        PolicyDomAttribute mayUseSslAttr = element.getAttribute (MAY_USE_SSL);
        PolicyDomAttribute serviceScanAttr = element.getAttribute (SERVICE_SCAN);
        boolean elementIsCustomized = false;
        if (!enabledAttr.getValue().equals("true"))
            elementIsCustomized = true;
        else if (!nameAttr.getValue().equals (service.getName ()))
            elementIsCustomized = true;
        else if (!portAttr.getValue().equals (service.getPort ()))
            elementIsCustomized = true;
        else if (!protocolAttr.getValue().equals (service.getProtocol ()))
            elementIsCustomized = true;
        else if (serviceScanAttr.getValue() != null && !mayUseSslAttr.getValue().equals (service.getMayUseSsl ()))
            elementIsCustomized = true;
        else if (serviceScanAttr.getValue() != null && !serviceScanAttr.getValue().equals (service.getServiceScan ()))
            elementIsCustomized = true;
        return elementIsCustomized;           
    }

    /**
     * Judges one row of a multi-row edit: the key, name, port and protocol come from the existing
     * row, while enabled, mayUseSsl and serviceScan come from the proposed edit, so the result
     * describes the row as it would look after the edit.
     */
    public static boolean elementIsCustomizedMultiEdit (PolicyDomElement element, PolicyDomElement proposedEdit)
    {
        // this methods returns true if the element specified does not
        // match its default service
        String key = getElementKey (element);
        TreeMap serviceMap = NetworkServicesDOMBuilder.getServiceMap ();
        NetworkService service = (NetworkService)serviceMap.get (key);
        if (service == null)
            return true;

        PolicyDomAttribute enabledAttr = proposedEdit.getAttribute (ENABLED);
        PolicyDomAttribute nameAttr = element.getAttribute (NAME);
        PolicyDomAttribute portAttr = element.getAttribute (PORT);
        PolicyDomAttribute protocolAttr = element.getAttribute (PROTOCOL);
        PolicyDomAttribute mayUseSslAttr = proposedEdit.getAttribute (MAY_USE_SSL);
        PolicyDomAttribute serviceScanAttr = proposedEdit.getAttribute (SERVICE_SCAN);
        boolean elementIsCustomized = false;
        if (!enabledAttr.getValue().equals("true"))
            elementIsCustomized = true;
        else if (!nameAttr.getValue().equals (service.getName ()))
            elementIsCustomized = true;
        else if (!portAttr.getValue().equals (service.getPort ()))
            elementIsCustomized = true;
        else if (!protocolAttr.getValue().equals (service.getProtocol ()))
            elementIsCustomized = true;
        else if (serviceScanAttr.getValue() != null && !mayUseSslAttr.getValue().equals (service.getMayUseSsl ()))
            elementIsCustomized = true;
        else if (serviceScanAttr.getValue() != null && !serviceScanAttr.getValue().equals (service.getServiceScan ()))
            elementIsCustomized = true;
        return elementIsCustomized;           
    }
  
    
    /**
     * Synchronized so concurrent constructions never receive the same id; the post-increment
     * returns the current value, so the first id is 1.
     */
    private static synchronized int getNextId ()
    {
        return s_nextId++;
    }

    private static String formKey (String name, String port, String protocol)
    {
        // Uses only the first character of the protocol, with its case kept: name "http", port
        // "80", protocol "TCP" gives "http:80/T", while protocol "tcp" gives "http:80/t", a
        // different key.
        return name + ":" + port + "/" + protocol.substring(0, 1);
    }
}
