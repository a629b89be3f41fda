/*
 * Stand-in for KL Group JClass's com.klg.jclass.util.JCListenerList (a commercial library no registry
 * serves). Written from its callers in net.talvomex.cpe.view.export; not the vendor's code.
 */
package com.klg.jclass.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A list of listeners; a null list is an empty one.
 */
public class JCListenerList {

    private final Vector listeners = new Vector();

    /**
     * @param list a list of listeners, or null
     * @return the listeners of the list, none for null
     */
    public static Enumeration elements(JCListenerList list) {
        return list == null ? Collections.enumeration(Collections.EMPTY_LIST) : list.listeners.elements();
    }
}
