/*
 * Type instance that ties a link attribute to another document. It builds a PolicyDescriptor from
 * its ExternalLinkToSimpleType, asks the context to load a CpePanel for it, and caches both the
 * panel and its PolicyDomPolicy. Loading happens lazily in getListPolicyDomPolicy, which
 * lastChanceInit and getCpePanel call, and again on each refresh. checkExternalDocument mirrors
 * the external panel's validity as an error state on this instance and may mark this document
 * dirty; it runs after every load that finds a panel, on forceCheck and from primeErrors.
 */
package net.talvomex.cpe.plugins;

import java.io.IOException;

import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.I18n;
import net.talvomex.cpe.NullCpePanelProgressTracker;
import net.talvomex.cpe.PolicyDescriptor;
import net.talvomex.cpe.RefreshableComponent;
import net.talvomex.cpe.ResourceLoader;
import net.talvomex.cpe.StartupParameters;
import net.talvomex.cpe.api.dom.PolicyDomPolicy;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.ResourceLoadingException;

/**
 * An instance/tie to another document/policy.
 *
 */

    public class ExternalLinkToTypeInstance extends TypeInstance implements RefreshableComponent,
                                                                                     TargetElementMemento,
                                                                                     ExternalDocumentListener,
                                                                                     ExternalDocumentInstance {

        /**
         * Cached model of the external document. It stays null until a load finds a panel, and it
         * is reset to null when a load returns none.
         */
        private PolicyDomPolicy policyDom = null;
        /**
         * Panel for the external document; null before the first load or when loading found no
         * panel.
         */
        private CpePanel cpePanel;

        /** Constructor. */
        public ExternalLinkToTypeInstance(final PolicyElement parent,
                                             final ComplexTypeAttribute desiredAttribute,
                                             final String name) throws InvalidSchemaException {

            super(parent, desiredAttribute, name);
        }

        public ExternalLinkToTypeInstance(final PolicyElement parent,
                                          final ComplexTypeAttribute desiredAttribute,
                                          final String name, final String parameter) throws InvalidSchemaException {
            this(parent, desiredAttribute, name);
        }


        protected  PolicyDomPolicy getListPolicyDomPolicy() {
            // Loads only while nothing is cached and a context exists; with a null context this
            // returns null without loading. When a load finds no panel, both fields stay null, so
            // the next call tries again.
            if (policyDom == null && getContext() != null) {
                try {
                    loadPolicyDomFromExternalCpePanel();
                } catch (ResourceLoadingException ioe) {
                    // Checked loading failures are rethrown as InvalidSchemaException, which this
                    // method does not declare, so callers such as getCpePanel and lastChanceInit
                    // need no checked handling.
                    throw new InvalidSchemaException(ioe, ioe.getMessage());
                } catch (IOException ioe) {
                    throw new InvalidSchemaException(ioe, ioe.getMessage());
                }
            }
            return policyDom;
        }

        public CpePanel getCpePanel() {
            // The result can still be null afterwards if there is no context or no panel could be
            // loaded.
            if (cpePanel == null) {
                getListPolicyDomPolicy();
            }
            return cpePanel;
        }

        private void loadPolicyDomFromExternalCpePanel() throws ResourceLoadingException, IOException {
            cpePanel = getContext()
                .loadCpePanel(this, getPolicyDescriptor(), new NullCpePanelProgressTracker(),
                              getExternalStartUpParameters());
            if (cpePanel != null) {
                // Running the check before caching the policy means the error and dirty state
                // reflect the newly loaded panel at once.
                checkExternalDocument();
                policyDom = cpePanel.getPolicyDomPolicy();
            } else {
                policyDom = null;
            }
        }

        private StartupParameters getExternalStartUpParameters() {
            // The shared startup parameters are cloned, and only the clone gets the link's tab
            // navigation style for the external panel.
            StartupParameters sup = (StartupParameters) ((ResourceLoader) getContext().getResouceLoader())
                                        .getStartupParameters().clone();
            sup.setTabbedNavigation(((ExternalLinkToSimpleType) attribute.type).getTabbedNavigation());
            return sup;
        }

        public PolicyDescriptor getPolicyDescriptor() {
            // A new descriptor is built on each call from the type's namespace, schema version and
            // document name, so it always follows the schema attributes rather than cached state.
            ExternalLinkToSimpleType eltst =  (ExternalLinkToSimpleType) attribute.type;
            return new PolicyDescriptor(eltst.getNamespace(),
                                        eltst.getSchemaVersion(),
                                        eltst.getDocumentName());
        }

        /**
         * The pd argument is ignored; every call reloads and replaces both cached fields.
         */
        public void refresh(final PolicyDescriptor pd) {
            try {
                loadPolicyDomFromExternalCpePanel();
            } catch (ResourceLoadingException ioe) {
                throw new InvalidSchemaException(ioe, ioe.getMessage());
            } catch (IOException ioe) {
                throw new InvalidSchemaException(ioe, ioe.getMessage());
            }
        }

        /**
         * The descriptor argument is ignored; the check uses whatever panel is cached.
         */
        public void forceCheck(final PolicyDescriptor pd) {
            checkExternalDocument();
        }

        protected void primeErrors() {
            checkExternalDocument();
        }

        public void lastChanceInit() {
            super.lastChanceInit();
            // Runs after the superclass initialisation, so the external panel is loaded once this
            // instance is otherwise set up.
            getListPolicyDomPolicy(); // Loads the external panel for the link's PolicyDescriptor
        }

        public String getLabel() {
            return null;
        }

        /** {@inheritDoc} */
        protected boolean shouldNotEmitXml() {
            return true;
        }

        public String getTargetElement() {
            return ((ExternalLinkToSimpleType) attribute.type).getTargetElement();
        }

        public boolean isExternalPolicyValid() {
            // With no panel loaded, the external policy counts as valid.
            if (cpePanel == null) {
                return true;
            }
            return cpePanel.isPolicyValid();
        }

        /**
         * Check the sub document for validity and dirty state and react accordingly.
         */
        public void checkExternalDocument() {
            if (cpePanel == null) {
                return;
            }
            // The "error" state is posted or cleared on every check, so a document that becomes
            // valid again loses its error.
            if (!cpePanel.isPolicyValid()) {
                postState("error", I18n.getEx("ExternalDocument.inError"));
            } else {
                clearState("error");
            }
            // Dirtiness flows one way: a clean external panel never clears dirtyBit here. It is
            // set only when dirtyBit exists, the support document data store allows propagation,
            // and the external panel is dirty.
            if (dirtyBit != null && shouldPropagateExternalDocumentDirtiness() && cpePanel.isPolicyDirty()) {
                dirtyBit.set();
            }
        }

        private boolean shouldPropagateExternalDocumentDirtiness() {
            return getContext().getResouceLoader().getSupportDocumentDataStore()
                .shouldPropagateExternalDocumentDirtiness();
        }

        public void dispose() {
            // Removes this instance from the context's document map under a freshly built
            // descriptor before the superclass disposes of the rest.
            getContext().removeFromDocumentMap(getPolicyDescriptor(), this);
            super.dispose();
        }

        public ExternalDocumentListener getExternalDocumentListener() {
            // The instance serves as its own listener, so ExternalLinkToButton reaches the
            // external panel and descriptor through it.
            return this;
        }

    }
