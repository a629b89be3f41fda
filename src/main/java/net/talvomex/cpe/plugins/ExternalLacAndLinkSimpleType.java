package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * Represents a ListAttributeChooser that was defined over in an external document, rather than as subelements in place.
 * Also includes links to that location.
 *
 */
public class ExternalLacAndLinkSimpleType extends ListAttributeChooserSimpleType {

    /** Constructor. */
    public ExternalLacAndLinkSimpleType(final Element simpleTypeElement, final SchemaHeader header) {
        // All parsing of the schema node is left to ListAttributeChooserSimpleType.
        super(simpleTypeElement, header);
    }

    /** {@inheritDoc} */
    protected IListAttributeChooserTypeComponent constructTypeComponent(final ListAttributeChooserTypeInstance instance,
        final ErrorTracker errorTracker, final boolean readOnly) {

        // Factory hook that supplies the external-list combo component in place of the base one.
        // The error tracker is passed along, but that constructor ignores it.
        return new ExternalLacAndLinkTypeComponent(instance, errorTracker, readOnly);
    }


    /** {@inheritDoc} */
    protected ListAttributeChooserTypeInstance constructTypeInstance(final PolicyElement parent,
                                                                     final ComplexTypeAttribute desiredAttribute,
                                                                     final String guiPropertyPrefix) {
        // Factory hook for the instance. The GUI property prefix becomes the instance name.
        return new ExternalLacAndLinkTypeInstance(parent, desiredAttribute, guiPropertyPrefix);
    }


}
