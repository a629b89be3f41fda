package net.talvomex.cml.cam;

import java.util.Iterator;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.SingleLineStringTypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

/**
 * Editor of the id of a new network service row: a text field that starts with the next free id,
 * one above the highest id among the services NetworkServicesDOMBuilder has loaded or added.
 */
public class NetworkServicesProcessorTypeComponent extends SingleLineStringTypeComponent {

    /**
     * @param instance the id of the new service row
     * @param errorTracker not used
     */
    public NetworkServicesProcessorTypeComponent(TypeInstance instance, ErrorTracker errorTracker) {
        super(instance, errorTracker);
    }

    /**
     * An empty value is replaced by the next free id.
     */
    public void setValue(Object value) {
        if (value == null || value.toString().length() == 0) {
            value = Integer.toString(getNextFreeId());
        }
        super.setValue(value);
    }

    private static int getNextFreeId() {
        int highest = 0;
        for (Iterator it = NetworkServicesDOMBuilder.getServiceMap().values().iterator(); it.hasNext();) {
            highest = Math.max(highest, Integer.parseInt(((NetworkService) it.next()).getId()));
        }
        return highest + 1;
    }
}
