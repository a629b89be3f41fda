package net.talvomex.cpe.model;

import java.util.Collections;
import java.util.List;

import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.view.Visitor;

import org.jdom.Element;

/** A facade for a schema which references an element defined in another
 * schema document. 
 *
 */
public class LinkPolicyElement extends PolicyElement {
    public final String linkReference;
    private SchemaHeader header;


    public LinkPolicyElement (PolicyElement parent,
            String linkReferenceId, SchemaHeader header) {
        // The element name is prefixed, e.g. the id "rules" gives the name "linkTo:rules".
        super (parent, "linkTo:" + linkReferenceId);

        linkReference = linkReferenceId;
        this.header = header;
    }

    public void accept (Visitor visitor) {
        visitor.visit (this);
    }

    public void setInitialValuesFromParent (Element errElement) {
        // Treat like any other default attribute and copy externally 
        // (from my parent).
        setValuesFromParent (errElement);
    }

    /** No Op-> do nothing external to my XML dom */
    public void setValuesFromParent (Element errElement) {
    }

    /**
     * Always true, so the element holding a link is always forced to be a leaf.
     */
    public boolean shouldForceParentToBeLeaf () {
        return true;
    }

    /**
     * A link exposes no type instances of its own.
     */
    public List collectVisibleTypeInstances () {
        return Collections.EMPTY_LIST;
    }

    /**
     * A link defines no GUI properties, so every key gives null.
     */
    public String getGuiProperty (String aPropertyKey) {
        return null;
    }

    protected SchemaHeader getSchemaHeader () {
        return header;
    }

}
