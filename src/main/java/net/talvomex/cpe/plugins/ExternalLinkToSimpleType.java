/*
 * Schema simple type for a link to another document. Its constructor reads the target document's
 * name, namespace, schema version, target element and tab navigation style from cpe-namespace
 * attributes of the simpleType node, and the getters expose them. Validation accepts every value.
 * createTypeComponent and createTypeInstance pair the type with ExternalLinkToTypeComponent and
 * ExternalLinkToTypeInstance, and the instance reads these getters through its attribute type to
 * build a PolicyDescriptor and startup parameters for the external document.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * Declares a link to an external document.
 *
 * At runtime this element renders as a button that may be clicked.  This will cause a dialog box
 * to be opened and another cpe document will be displayed.
 *
 */

    public class ExternalLinkToSimpleType extends SimpleType {
        private String documentName;
        private String namespace;
        private String schemaVersion;
        private String targetElement;
        private String tabbedNavigation;

        public ExternalLinkToSimpleType(final Element simpleTypeNode, final SchemaHeader header) {
            super(simpleTypeNode, header);
            // JDOM returns null for any of these attributes that is missing from the node, except
            // tabbedNavigation, which falls back to "TOP" through the three-argument form.
            documentName = simpleTypeNode.getAttributeValue("document", header.getCpeNs());
            namespace = simpleTypeNode.getAttributeValue("namespace", header.getCpeNs());
            schemaVersion = simpleTypeNode.getAttributeValue("schemaVersion", header.getCpeNs());
            tabbedNavigation = simpleTypeNode.getAttributeValue("tabbedNavigation",
                                                                header.getCpeNs(),
                                                                "TOP");
            // Null when the node has no targetElement attribute; the instance and button then skip
            // selecting a node in the external panel.
            targetElement = simpleTypeNode.getAttributeValue("targetElement", header.getCpeNs());

        }

        /**
         * Never throws, so any user value passes.
         */
        public void validate(final Object userValue) throws ValidationException {
            // A link is not validated.
        }

        /** {@inheritDoc} */
        public TypeComponent createTypeComponent(final TypeInstance instance,
                                                 final ErrorTracker errorTracker) {
            return new ExternalLinkToTypeComponent(instance, errorTracker);
        }

        /** {@inheritDoc} */
        public TypeInstance createTypeInstance(final PolicyElement parent,
                                               final ComplexTypeAttribute desiredAttribute,
                                               final String xPath,
                                               final String pluginParameter) throws InvalidSchemaException {
            // The plugin parameter is not passed on, and the xPath becomes the instance name.
            return new ExternalLinkToTypeInstance(parent, desiredAttribute, xPath);
        }

        /**
         * Together with getNamespace and getSchemaVersion, this value forms the PolicyDescriptor
         * that ExternalLinkToTypeInstance builds to load the other document.
         */
        public String getDocumentName() {
            return documentName;
        }

        public String getNamespace() {
            return namespace;
        }

        public String getSchemaVersion() {
            return schemaVersion;
        }

        public String getTargetElement() {
            return targetElement;
        }

        /**
         * Copied into the cloned startup parameters used when the external panel is loaded.
         */
        public String getTabbedNavigation() {
            return tabbedNavigation;
        }

    }
