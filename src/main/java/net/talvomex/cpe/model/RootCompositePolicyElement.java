package net.talvomex.cpe.model;

import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.api.dom.PolicyDomPolicy;
import net.talvomex.cpe.schema.ComplexTypeElement;

import org.jdom.Element;

/**
 * The top of the element tree of a policy, built from the schema's top-level policy element.
 * Having no parent, it is the one element that knows the {@link Policy} it belongs to and the
 * plug-in context of the schemas; every other element reaches them through it.
 */
public class RootCompositePolicyElement extends CompositePolicyElement {

    private final Policy policy;
    private final PluginContext pluginContext;
    private boolean valuesSet;

    /**
     * Builds the whole tree of the policy element. The children are built before the policy and
     * the context are stored, so they cannot reach either while being built.
     *
     * @param ctEle the schema's top-level policy element
     * @param policy the policy the tree belongs to
     * @param pluginContext the plug-in context of the schemas
     */
    public RootCompositePolicyElement(ComplexTypeElement ctEle, Policy policy, PluginContext pluginContext) {
        super(null, ctEle);
        this.policy = policy;
        this.pluginContext = pluginContext;
    }

    /**
     * @return the policy this tree belongs to
     */
    public PolicyDomPolicy getPolicyDomPolicy() {
        return policy;
    }

    /**
     * @return the plug-in context of the schemas
     */
    public PluginContext getContext() {
        return pluginContext;
    }

    /**
     * Reads the values of the whole tree from the policy's root element. Once a document has been
     * read, the values of a further document (see {@link #setInitialValuesFromParent(Element)})
     * are merged into this one: lists mark rows as added or removed instead of taking them over.
     */
    public void setValuesFromParent(Element parent) {
        super.setValuesFromParent(parent);
        valuesSet = true;
    }

    /**
     * @return true once the values of a document have been read
     */
    public boolean haveValuesBeenSet() {
        return valuesSet;
    }

    /**
     * Nothing is above the root to inherit a directive from.
     */
    protected boolean getParentInheritedDirective(int directive) {
        return false;
    }

    /**
     * The root always branches: there is no parent to make it a leaf.
     */
    public boolean shouldNotBranch() {
        return false;
    }
}
