package net.talvomex.cpe.view;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.model.SelectedCategoryList;

/**
 * TreeModelController is responsible for updating the tree models every time a new search is performed
 * or a category selection changes.
 */
public class TreeModelController
{
    /**
     * The untouched model is built once from the policy. The unfiltered model groups it by
     * category, and the filtered model is derived from the unfiltered one.
     */
    private TreeModel treeModelUntouched;
    private TreeModel filteredTreeModel;
    private TreeModel unfilteredTreeModel;
    private TreeModel hasntPerformedSearchTreeModel;
    private TreeModel noResultsTreeModel;

    private SelectedCategoryList categoryList;
    private String[] searchResults;
    private AbstractResourceLoader loader;

    public TreeModelController(Policy policy, AbstractResourceLoader loader)
    {
        this.loader = loader;

        // The category list must be set before buildTreeModels, which reads it through
        // updateBothModels.
        categoryList = policy.getCategoryList();
        buildTreeModels(policy);
        hookupPolicyErrorHandler(policy);
    }

    /**
     * buildTreeModels
     *
     * @param policy policy
     */
    private void buildTreeModels(Policy policy)
    {
        treeModelUntouched = new GuiBuilderVisitor(policy, loader).getTreeModel();

        // Hasn't performed search case.
        hasntPerformedSearchTreeModel =
                new DefaultTreeModel(new DefaultMutableTreeNode(I18n.get("GUI", "UI.HasntPerformedSearch")));
        // Empty results case
        noResultsTreeModel = new DefaultTreeModel(new DefaultMutableTreeNode(I18n.get("GUI", "UI.NoResultsSearch")));

        // The placeholder models must already exist here, because updateFilteredModel may select
        // one of them.
        updateBothModels();
    }

    private void hookupPolicyErrorHandler(Policy policy)
    {
        StateHandlingTreeNode root = (StateHandlingTreeNode)treeModelUntouched.getRoot();
    }

    /**
     * A user has performed a search. The search results contain the nodes that need to be included in the
     * filtered model; an empty array means the search found nothing.
     *
     * @param searchResults search results
     */
    public void setSearchResults(String[] searchResults)
    {
        // null and an empty array differ. null shows the not-searched placeholder, while an empty
        // array shows the no-results placeholder.
        this.searchResults = searchResults;
        updateFilteredModel();
    }

    /**
     * The search results need to be cleared
     */
    public void clearSearchResults()
    {
        this.searchResults = null;
        updateFilteredModel();
    }

    /**
     * A new model object may be returned after each search or category change, so views must fetch
     * it again.
     */
    public TreeModel getFilteredTreeModel()
    {
        return filteredTreeModel;
    }

    public TreeModel getUnfilteredTreeModel()
    {
        return unfilteredTreeModel;
    }

    private void updateFilteredModel()
    {
        if (searchResults == null)
        {
            // User has not performed a search, use the "I haven't searched" model
            filteredTreeModel = hasntPerformedSearchTreeModel;
        }
        else if (searchResults.length == 0)
        {
            // User has performed a search, with no results, use the "no results" model
            filteredTreeModel = noResultsTreeModel;
        }
        else
        {
            // Show regular search results
            filteredTreeModel = FilteredTreeFactory.get(this.unfilteredTreeModel, searchResults);
        }
    }

    /**
     * Update the category model.
     * <p/>
     * A user has selected a category and we are to apply
     * the category to the tree.
     */
    public void updateBothModels()
    {
        // Regrouping always rebuilds the filtered model too, since that model is derived from the
        // unfiltered one.
        unfilteredTreeModel = GroupTreeFactory.get(treeModelUntouched, categoryList.getCategories());
        updateFilteredModel();
    }
}
