package net.talvomex.cpe.model;

import net.talvomex.cpe.schema.ComplexTypeAttribute;

/**
 * A value that must be unique in the whole policy, not only among the rows of one list: every
 * instance of the same uniqueness scope is compared with every other, wherever it sits in the
 * policy tree.
 */
public class PolicywideUniqueTypeInstance extends UniqueTypeInstance {

    /**
     * Creates an instance unique among all instances of the default scope of its policy.
     *
     * @param parent the parent in the model graph
     * @param attribute the schema attribute of this instance
     * @param domPrefix the name of the complex type that holds the attribute
     */
    public PolicywideUniqueTypeInstance(PolicyElement parent, ComplexTypeAttribute attribute, String domPrefix) {
        super(parent, attribute, domPrefix);
    }

    /**
     * Creates an instance unique among all instances of a named scope of its policy.
     *
     * @param parent the parent in the model graph
     * @param attribute the schema attribute of this instance
     * @param domPrefix the name of the complex type that holds the attribute
     * @param uniquenessScope the name of the scope, or null for the default scope
     */
    public PolicywideUniqueTypeInstance(PolicyElement parent, ComplexTypeAttribute attribute, String domPrefix,
            String uniquenessScope) {
        super(parent, attribute, domPrefix, uniquenessScope);
    }

    /**
     * The uniqueness key is taken from the root of the policy tree, so that instances in
     * different lists and elements share it. Only the parent chain is used: this runs while the
     * tree is being built, before the policy is known.
     */
    protected PolicyElement getModelReference(PolicyElement parent) {
        PolicyElement root = parent;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        return root;
    }
}
