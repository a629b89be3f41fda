package net.talvomex.cpe.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.Help;
import net.talvomex.cpe.PolicyAttributeChangedListener;
import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomException;
import net.talvomex.cpe.api.dom.PolicyDomPolicy;
import net.talvomex.cpe.domadapter.GetDomItemVisitor;
import net.talvomex.cpe.schema.ComplexTypeElement;
import net.talvomex.cpe.schema.ProcessedSchemaInfo;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.schema.SchemaProcessor;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.ValidationListener;
import net.talvomex.cpe.view.BrowserFactory;
import net.talvomex.cpe.view.Visitor;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * A policy being edited: the tree of policy elements built from the schemas, read from a policy
 * document, and what belongs to the policy as a whole (its namespace and schema version, its
 * name, whether it may be saved, whether it has changed, its help and the categories its tree
 * is grouped by). It is the root of the DOM that plug-ins see, and it writes itself back as XML.
 * <p>
 * The document is not kept: once built, the policy holds everything it needs.
 */
public class Policy implements PolicyDomPolicy {

    /** The root attribute that names the schema version the policy was written for. */
    private static final String SCHEMA_VERSION_ATTRIBUTE = "schema-version";

    /**
     * Set by every change to the policy's values; cleared when the policy is saved. Observed by
     * the policy, which tells its attribute-changed listeners about every flip.
     */
    public final DirtyBit dirtyBit = new DirtyBit();

    private final SchemaProcessor processor;
    private final SchemaProcessor secondaryProcessor;
    private final Namespace namespace;
    private final Attribute schemaLocation;
    private final RootCompositePolicyElement root;
    private final SelectedCategoryList categoryList;
    private final Help help;
    private final BrowserFactory browserFactory;
    private final List attributeChangedListeners = new ArrayList(2);
    private String policyName;
    private boolean writeable = true;
    private TypeInstance unvalidatedInstance;

    /**
     * Builds the policy of a document.
     *
     * @param processor the schemas of the policy
     * @param policyDocument the policy document
     * @throws ResourceLoadingException if the policy cannot be read
     */
    public Policy(SchemaProcessor processor, Document policyDocument) throws ResourceLoadingException {
        this(processor, null, policyDocument, null);
    }

    /**
     * Builds the policy of a document compared with a second one: the second policy is laid
     * over the first, so that values that differ are marked mixed and list rows that only one
     * of them has are marked added or removed.
     *
     * @param processor the schemas of the policy
     * @param secondaryProcessorOrNull the schemas of the second policy where they differ, or null
     * @param policyDocument the policy document
     * @param supportDocLoader the loader whose policy data store holds the second policy, or null
     *            for none
     * @throws ResourceLoadingException if a policy cannot be read
     */
    public Policy(SchemaProcessor processor, SchemaProcessor secondaryProcessorOrNull, Document policyDocument,
            AbstractResourceLoader supportDocLoader) throws ResourceLoadingException {
        this.processor = processor;
        this.secondaryProcessor = secondaryProcessorOrNull;
        Element rootElement = policyDocument.getRootElement();
        namespace = rootElement.getNamespace();
        Attribute location = rootElement.getAttribute("schemaLocation",
                Namespace.getNamespace(SchemaHeader.XSI_NAMESPACE_URI));
        schemaLocation = location == null ? null : (Attribute) location.clone();

        root = processor.createRootPolicyElement(namespace, this);
        root.setValuesFromParent(rootElement);
        if (supportDocLoader != null) {
            Document secondDocument = supportDocLoader.getPolicyDataStore().getPolicyDocument();
            root.setInitialValuesFromParent(secondDocument.getRootElement());
        }
        root.setDirtyBitRefRecursively(dirtyBit);
        root.lastChanceInit();

        categoryList = new SelectedCategoryList(policyDocument, dirtyBit);
        help = new Help(getHelpBundle());
        browserFactory = new BrowserFactory(help);
        dirtyBit.addObserver(new Observer() {
            public void update(Observable observable, Object argument) {
                firePolicyAttributeChanged();
            }
        });
    }

    private ResourceBundle getHelpBundle() {
        ProcessedSchemaInfo schema = processor.getProcessedSchema(namespace);
        return schema == null ? null : schema.getRawSchemaInfo().helpMapping;
    }

    /**
     * @return the root of the element tree; never null
     */
    public RootCompositePolicyElement getRootPolicyElement() {
        return root;
    }

    /**
     * @return the namespace of the policy document's root, prefix included; its URI identifies
     *         the kind of policy
     */
    public Namespace getNamespace() {
        return namespace;
    }

    /**
     * @return the version of the schema the policy was loaded with, or, if that schema has no
     *         version, the version the policy document names
     */
    public String getSchemaVersion() {
        ProcessedSchemaInfo schema = processor.getProcessedSchema(namespace);
        String version = schema == null ? null : schema.getVersion();
        if (version == null) {
            TypeInstance versionInstance = root.getTypeInstance(SCHEMA_VERSION_ATTRIBUTE);
            if (versionInstance != null && versionInstance.getValue() != null) {
                version = versionInstance.getValue().toString();
            }
        }
        return version;
    }

    /**
     * Writes the version of the schema the policy was loaded with into the root's
     * schema-version attribute, so that a saved policy names the schema it now follows.
     * Nothing changes when the versions already agree.
     */
    public void updateSchemaVersion() {
        ProcessedSchemaInfo schema = processor.getProcessedSchema(namespace);
        TypeInstance versionInstance = root.getTypeInstance(SCHEMA_VERSION_ATTRIBUTE);
        if (schema == null || schema.getVersion() == null || versionInstance == null) {
            return;
        }
        try {
            versionInstance.setValue(schema.getVersion());
        } catch (ValidationException e) {
            // The error state is posted on the attribute; the version is written as it is.
        }
    }

    /**
     * @return the xsi:schemaLocation attribute of the loaded document, or null if it had none
     */
    public Attribute getSchemaLocation() {
        return schemaLocation;
    }

    /**
     * @return the categories the policy tree is grouped by; never null
     */
    public SelectedCategoryList getCategoryList() {
        return categoryList;
    }

    /**
     * @return the policy as XML, without an XML declaration
     */
    public String getXml() {
        syncUnvalidatedInstance();
        return new XmlSerializationVisitor(this).getXmlString();
    }

    /**
     * @return the policy as XML without its censored values, without an XML declaration
     */
    public String getCensoredXml() {
        syncUnvalidatedInstance();
        return new CensoredXmlSerializationVisitor(this).getXmlString();
    }

    /**
     * @return the policy as XML for printing, with labels, without an XML declaration
     */
    public String getPrintingXml() {
        syncUnvalidatedInstance();
        return new XmlPrintingSerializationVisitor(this).getXmlString();
    }

    /**
     * Lets a visitor visit the policy.
     *
     * @param visitor the visitor
     */
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    /**
     * @return the name of the policy, or null if none has been given
     */
    public String getPolicyName() {
        return policyName;
    }

    /**
     * Renames the policy and tells the attribute-changed listeners.
     *
     * @param policyName the new name
     */
    public void setPolicyName(String policyName) {
        this.policyName = policyName;
        firePolicyAttributeChanged();
    }

    /**
     * @return true if the policy may be saved
     */
    public boolean isWriteable() {
        return writeable;
    }

    /**
     * Sets whether the policy may be saved and tells the attribute-changed listeners.
     *
     * @param writeable true if the policy may be saved
     */
    public void setWriteable(boolean writeable) {
        this.writeable = writeable;
        firePolicyAttributeChanged();
    }

    /**
     * @param listener told whenever the name, the writeable flag or the dirty bit changes
     */
    public void addPolicyAttributeChangedListener(PolicyAttributeChangedListener listener) {
        attributeChangedListeners.add(listener);
    }

    /**
     * Tells every attribute-changed listener that the policy's attributes have changed.
     */
    public void firePolicyAttributeChanged() {
        Iterator listeners = new ArrayList(attributeChangedListeners).iterator();
        while (listeners.hasNext()) {
            ((PolicyAttributeChangedListener) listeners.next()).policyAttributeChanged(this);
        }
    }

    /**
     * @return true if no element of the policy is in the error state
     */
    public boolean isValid() {
        syncUnvalidatedInstance();
        return !root.hasErrors();
    }

    /**
     * Remembers the attribute whose editor has the focus: what is typed there is not yet in the
     * model, and is taken into it before the policy is checked or written.
     *
     * @param instance the attribute being edited
     */
    public void setUnvalidatedInstance(TypeInstance instance) {
        unvalidatedInstance = instance;
    }

    /**
     * Forgets the attribute being edited, if it is the given one.
     *
     * @param instance the attribute whose editor lost the focus
     */
    public void clearUnvalidatedInstance(TypeInstance instance) {
        if (unvalidatedInstance == instance) {
            unvalidatedInstance = null;
        }
    }

    private void syncUnvalidatedInstance() {
        if (unvalidatedInstance != null) {
            ValidationListener listener = unvalidatedInstance.getValidationListener();
            if (listener != null) {
                listener.syncModel();
            }
        }
    }

    /**
     * @param base an element type of the policy's schemas
     * @return the same element type in the schemas of the compared policy, or base when there
     *         are no such schemas or they lack it
     */
    public ComplexTypeElement getSecondaryComplexTypeElement(ComplexTypeElement base) {
        if (secondaryProcessor == null) {
            return base;
        }
        ComplexTypeElement secondary = secondaryProcessor.getMatchingComplexTypeElement(base);
        return secondary == null ? base : secondary;
    }

    /**
     * @return the help of the policy's schema; never null
     */
    public Help getHelp() {
        return help;
    }

    /**
     * @return the factory of the help browser panes
     */
    public BrowserFactory getBrowserFactory() {
        return browserFactory;
    }

    /**
     * @param fullyQualifiedName the fully qualified name of an element, such as ".policy.General"
     * @return the element
     * @throws PolicyDomException if the policy has no such element
     */
    public PolicyDomElement getPolicyDomElement(String fullyQualifiedName) throws PolicyDomException {
        return new GetDomItemVisitor(this, fullyQualifiedName).getAsElement();
    }

    /**
     * @param fullyQualifiedName the fully qualified name of an attribute, such as
     *            ".policy.General.name"
     * @return the attribute
     * @throws PolicyDomException if the policy has no such attribute
     */
    public PolicyDomAttribute getPolicyDomAttribute(String fullyQualifiedName) throws PolicyDomException {
        return new GetDomItemVisitor(this, fullyQualifiedName).getAsAttribute();
    }

    /**
     * @param typeInstance an attribute of the policy
     * @return the attribute as the DOM shows it
     * @throws PolicyDomException if the attribute is not part of the policy
     */
    public PolicyDomAttribute getPolicyDomAttribute(TypeInstance typeInstance) throws PolicyDomException {
        return new GetDomItemVisitor(this, typeInstance).getAsAttribute();
    }
}
