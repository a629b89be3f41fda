package net.talvomex.cpe.plugins;

import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.PolicyDescriptor;

/**
 *
 * A listener which can hear about events related to an external document.
 *
 */
public interface ExternalDocumentListener {

    /**
     * Check to see whether or not the other panel is ok with the state
     * of the external document.
     */
    public void checkExternalDocument();

    /**
     * @return the PolicyDescriptor for the external document.
     */
    public PolicyDescriptor getPolicyDescriptor();

    /**
     * @return the foreign CpePanel.
     */
    public CpePanel getCpePanel();
}
