/*
 * Type instance for a list chooser whose entries come from another document. Both constructors end
 * in the same three-argument ListAttributeChooserTypeInstance constructor.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;

/**
 * Represents a list between this object and an Element in another document.
 *
 */
public class ExternalLacAndLinkTypeInstance extends ListAttributeChooserTypeInstance {

    /** Constructor. */
    public ExternalLacAndLinkTypeInstance(final PolicyElement parent,
                                          final ComplexTypeAttribute desiredAttribute,
                                          final String name) throws InvalidSchemaException {
            super(parent, desiredAttribute, name);
    }
    public ExternalLacAndLinkTypeInstance(final PolicyElement parent,
        final ComplexTypeAttribute desiredAttribute,
        final String name, final String parameter) throws InvalidSchemaException {
// The extra parameter is not used, so construction is identical to the three-argument form.
this(parent, desiredAttribute, name);
    }


}
