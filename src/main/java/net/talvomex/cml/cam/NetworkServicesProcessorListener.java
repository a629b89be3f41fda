package net.talvomex.cml.cam;

import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomListenerAdapter;
import net.talvomex.cpe.api.dom.PolicyDomVetoException;
import net.talvomex.cpe.type.ValidationException;

public class NetworkServicesProcessorListener extends PolicyDomListenerAdapter
{
    /**
     * Matches any single whitespace character anywhere in the name.
     */
    private static String REGEX_NAME = "\\s";
    /**
     * Ctor
     */
    NetworkServicesProcessorListener(PluginContext theContext)
    {
    }

    /**
     * Determines whether the name/port/protocol key of the specified element
     * is not yet present in the service map.
     *
     * @return true if no service with the same key exists
     */
    private boolean isUnique(PolicyDomElement element)
    {
        // An incomplete element yields "", which is never a map key, so it counts as unique.
        String key = NetworkService.getElementKey (element);
        TreeMap serviceMap = NetworkServicesDOMBuilder.getServiceMap ();
        NetworkService service = (NetworkService)serviceMap.get (key);
  
        return (service == null) ? true : false;
    }

    /**
     * PolicyDomListener override. Rejects names containing whitespace, empty names
     * and port 0, marks the row as customized and deletable, appends a "-n" suffix
     * to the name until the key is unique and records the service in the service map.
     */
    public void aboutToAdd(PolicyDomElement proposedAddition)
        throws PolicyDomVetoException
    {
        
        PolicyDomAttribute noDeleteAttr = proposedAddition.getAttribute (NetworkService.NO_DELETE);
        PolicyDomAttribute isCustomizedAttr = proposedAddition.getAttribute (NetworkService.IS_CUSTOMIZED);

        try
            {
                PolicyDomAttribute serviceNameAttr = proposedAddition.getAttribute(NetworkService.NAME);
                String workName = serviceNameAttr.getValue();

                // All checks run before any attribute is set, so a vetoed row is left unchanged.
                Pattern regexPattern = Pattern.compile(REGEX_NAME);
                Matcher regexMatcher = regexPattern.matcher(workName);
                if (regexMatcher.find())
                {
                    throw new PolicyDomVetoException ("White spaces are not allowed in service name.",false);
                }

                if (workName.equals(""))
                {
                    throw new PolicyDomVetoException ("Service name must not be empty.",false);
                }

                PolicyDomAttribute portAttr = proposedAddition.getAttribute(NetworkService.PORT);
                String portString = portAttr.getValue();
                // Only the exact text "0" is rejected here; any other value passes this check.
                if (portString.equals("0"))
                {
                    throw new PolicyDomVetoException ("Port number must be a value from 1 to 65535.",false);
                }

                isCustomizedAttr.setValue ("true");
                noDeleteAttr.setValue ("false");

                // check for duplicates
                int copyNum = 0;
                // Each try appends to the original name, not to the last candidate. With "ftp" and
                // "ftp-1" both taken, the name becomes "ftp-2". Port and protocol stay as they
                // are, so the same name on another port is not a duplicate.
                while (! isUnique(proposedAddition))
                {
                    copyNum++;
                    String serviceName = workName + "-" + copyNum;
                    serviceNameAttr.setValue(serviceName);
                }

                // we are adding this element -- put it into the service list
                TreeMap <String, NetworkService> serviceMap 
                    = NetworkServicesDOMBuilder.getServiceMap ();
                // Built after renaming, so the map holds the final unique key. An empty protocol
                // makes formKey throw here, which ends as an "Error adding network service" veto.
                NetworkService service = new NetworkService(proposedAddition);
                serviceMap.put (service.getKey(), service);
            }
        catch (ValidationException ve)
            {
                String msg = ve.getLocalizedMessage();
                throw new PolicyDomVetoException (
                        "Validation error adding network service:\n" + msg, false);
            }
        catch (Exception e)
            {
                String msg = e.getLocalizedMessage();
                throw new PolicyDomVetoException ("Error adding network service: " + msg, false);
            }
    }

    /**
     * PolicyDomListener override. Vetoes an edit that changes the name, port or
     * protocol of a row to a key that already exists in the service map.
     * 
     * In a multi-select edit, rows flagged NO_DELETE are checked against
     * their own existing values rather than the proposed edit, so the
     * other attributes can still be edited for them.
     */
    public void aboutToEdit(PolicyDomElement proposedEdit, List selectedElements, int[] positions)
        throws PolicyDomVetoException
    {
        boolean multiEdit = false;
        // Any count other than one, including zero, is treated as a multi-edit.
        if (selectedElements.size() != 1)
            multiEdit = true;
        Iterator selElemIter = selectedElements.iterator();

        while (selElemIter.hasNext()) 
        {
            PolicyDomElement existingElement = (PolicyDomElement) selElemIter.next();
            PolicyDomElement tempElement = proposedEdit;
            PolicyDomAttribute noDeleteAttr = existingElement.getAttribute (NetworkService.NO_DELETE);

            // Such a row is compared with itself, so it always goes on to the next element.
            if (multiEdit == true && noDeleteAttr.getValue ().equals("true"))
            {
                tempElement = existingElement;
            }

            // compare the name, port and protocol attributes
            String originalName = existingElement.getAttribute(NetworkService.NAME).getValue();
            String originalPort = existingElement.getAttribute(NetworkService.PORT).getValue();
            String originalProtocol = existingElement.getAttribute(NetworkService.PROTOCOL).getValue();

            String newName = tempElement.getAttribute(NetworkService.NAME).getValue();
            String newPort = tempElement.getAttribute(NetworkService.PORT).getValue();
            String newProtocol = tempElement.getAttribute(NetworkService.PROTOCOL).getValue();
            // Only a change to name, port or protocol is checked for uniqueness. The map still
            // holds this row under its old key. Changing only "TCP" to "Tcp" keeps that key, so
            // the row's own entry is found and the edit is vetoed.
            if (originalName.equals(newName) && originalPort.equals(newPort) &&
                originalProtocol.equals(newProtocol))
            {
                continue; // on to the next element, nothing key-related changed
            } 

            // if the name, port or protocol changed then this MUST be unique
            // in the services map
            if (! isUnique(tempElement))
            {
                throw new PolicyDomVetoException("The name, port, and protocol cannot " +
                    "match another row.",false);
            }

            // move this row's entry in the service map from its old key to its new key; in a
            // multi-edit the proposed element holds other rows' values, so it gives no row's key
            if (!multiEdit && !NetworkService.getElementKey (tempElement).equals (""))
            {
                TreeMap <String, NetworkService> serviceMap
                    = NetworkServicesDOMBuilder.getServiceMap ();
                serviceMap.remove (NetworkService.getElementKey (existingElement));
                NetworkService service = new NetworkService(tempElement);
                serviceMap.put (service.getKey(), service);
            }
        }
    }

    /**
     * PolicyDomListener override. When removing a record (service) from the
     * policy, delete it from our local service map.
     */
    public void aboutToRemove(PolicyDomElement proposedRemoval)
        throws PolicyDomVetoException
    {
        // do not allow removal of default service entries
        PolicyDomAttribute noDeleteAttr = proposedRemoval.getAttribute (NetworkService.NO_DELETE);
        // Only the exact text "true" blocks removal. The map is left untouched for a vetoed row.
        if (noDeleteAttr.getValue ().equals("true"))
            {
                PolicyDomAttribute nameAttr = proposedRemoval.getAttribute (NetworkService.NAME);
                PolicyDomAttribute portAttr = proposedRemoval.getAttribute (NetworkService.PORT);
                PolicyDomAttribute protocolAttr = proposedRemoval.getAttribute (NetworkService.PROTOCOL);
                throw new PolicyDomVetoException(nameAttr.getValue() + " (" + 
                                                 portAttr.getValue() + "/" +
                                                 protocolAttr.getValue() + ")" +
                                                 " can't be removed, because it is a default service.",
                                                 false);
            }

        TreeMap <String, NetworkService> serviceMap
            = NetworkServicesDOMBuilder.getServiceMap ();
        // Built only to derive the key, and this draws one id from the shared counter. All of the
        // element's attributes must be present.
        NetworkService service = new NetworkService(proposedRemoval);
        serviceMap.remove (service.getKey());
    }
}
