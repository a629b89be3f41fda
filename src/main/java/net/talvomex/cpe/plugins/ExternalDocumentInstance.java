package net.talvomex.cpe.plugins;

/**
 * Represents an object that is an instance of an element which is a PolicyElement,
 * which refers to the PolicyDom which is in another panel.  The listener for that
 * external document can be accessed.
 *
 */
public interface ExternalDocumentInstance {

    /**
     * ExternalLinkToButton uses this listener to reach the external panel and its descriptor.
     */
    public ExternalDocumentListener getExternalDocumentListener();
}
