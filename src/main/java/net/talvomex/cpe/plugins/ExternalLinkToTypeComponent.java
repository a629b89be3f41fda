/*
 * Renders a link to an external document as a button inside the component's panel, and carries no
 * value of its own. createComponent asks the related instance, which must be an
 * ExternalLinkToTypeInstance, for its CpePanel, and that request may load the external document.
 * Without a panel, it only logs a message and leaves the panel empty.
 */
package net.talvomex.cpe.plugins;

import javax.swing.Box;
import javax.swing.JButton;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.apache.log4j.Logger;

    /**
     * Renders to self as a button, that
     * when pressed, will display another document in the form of another CpePanel.
     *
     */

    public class ExternalLinkToTypeComponent extends TypeComponent {
        /**
         * Stays null when no external panel was available at creation.
         */
        private JButton linkButton;

        public ExternalLinkToTypeComponent(final TypeInstance instance) {
            super(instance);
        }


        public ExternalLinkToTypeComponent(final TypeInstance instance,
                                       final ErrorTracker errorTracker) {
            this(instance);
        }


        protected void createComponent() {
            // The cast throws ClassCastException for any other instance type; getCpePanel may
            // trigger the lazy load of the external document.
            if (((ExternalLinkToTypeInstance) relatedInstance).getCpePanel() ==  null) {
                Logger logger = Logger.getLogger("net.talvomex.cpe");
                logger.info(new StringBuffer()
                            .append("Could not render a full ExternalLinkToTypeComponent for [")
                            .append(relatedInstance.getFullyQualifiedName())
                            .append("].  No external document available.")
                            .toString());
             } else {
                linkButton = createLinkToButton();
                // A 5-pixel horizontal strut separates the button from what precedes it in the
                // panel.
                getPanel().add(Box.createHorizontalStrut(5));
                getPanel().add(linkButton);
            }
        }

        /**
         * Subclasses can override this factory to supply a different button for the same instance.
         */
        protected ExternalLinkToButton createLinkToButton() {
            return new ExternalLinkToButton(relatedInstance);
        }


        public void setValue(final Object value) {
            // Not applicable.
        }

        /**
         * Always null, since the link holds no data.
         */
        public Object getValue() {
            // Not applicable.
            return null;
        }


        protected void internalSetEnabled(final boolean enabled) {
            super.internalSetEnabled(enabled);
        }

    }
