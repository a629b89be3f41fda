package net.talvomex.cpe.view;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.PolicyElement;

/**
 * Flat List Policy Element Controller returned by a Visitor once a
 * Composite PolicyElement has been visited.
 */
public class FlatListPolicyElementController extends PolicyElementController {

    /**
     * Suffix used as a search key in a properties file to lookup an
     * association name.
     */
    private static final String FLATTENED_LIST = ".flattenedList";

    /**
     * Constructor which takes a PolicyElement, a LinkManager and a
     * DependencyManager.
     * @param inModel The PolicyElement backing this view.
     * @param inLinkManager A LinkManager which will keep track of
     * all Links visited for this model.
     * @param inDependencyManager A DependencyManager which will keep
     * track of all Dependencies and Dependent of this model.
     */
    public FlatListPolicyElementController(PolicyElement inModel,
                                           LinkManager inLinkManager,
                                           DependencyManager inDependencyManager) {
        super(inModel, inLinkManager, inDependencyManager);
    }

    /**
     * Returns a String associated with the name mapping prefix of the
     * PolicyElement, for this Controller, to be shown as a title in
     * the GUI.
     * @return the looked up title, or the lookup key if none is found.
     */
    public String toString() {
        // The key is the element's name mapping prefix plus ".flattenedList". For example, the
        // prefix "a.b" gives the key "a.b.flattenedList".
        String key =  model.getNameMappingPrefix() + FLATTENED_LIST;
        String sch = I18n.getSch(key);
        // A missing resource falls back to the raw key, so the title is never null as long as the
        // prefix lookup succeeds.
        if (sch == null) {
            sch = key;
        }
        return sch;
    }
}
