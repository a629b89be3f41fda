/*
 * Combo-box list attribute chooser component for lists kept in an external document, adding no
 * behaviour of its own. Each constructor forwards to the superclass with either a LinkToBar or a
 * read-only flag, and the ErrorTracker variants drop the tracker.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.view.ErrorTracker;

/**
 * A ListAttributeChooserTypeComponentComboImpl for lists defined in an external document.
 *
 */
    public class ExternalLacAndLinkTypeComponent extends ListAttributeChooserTypeComponentComboImpl {

        public ExternalLacAndLinkTypeComponent(final ListAttributeChooserTypeInstance instance,
                                             final LinkToBar linkToBar) {
            super(instance, linkToBar);
        }


    public ExternalLacAndLinkTypeComponent(final ListAttributeChooserTypeInstance instance,
        final boolean readOnly) {
        super(instance, readOnly);
    }


    public ExternalLacAndLinkTypeComponent(final ListAttributeChooserTypeInstance instance,
                                        final ErrorTracker errorTracker, final LinkToBar linkToBar) {
        // The error tracker is discarded; only the instance and the link bar reach the superclass.
        this(instance, linkToBar);
    }


    public ExternalLacAndLinkTypeComponent(final ListAttributeChooserTypeInstance instance,
        final ErrorTracker errorTracker, final boolean readOnly) {
        // The error tracker is discarded here too; the read-only flag is passed through unchanged.
        this(instance, readOnly);
    }

}
