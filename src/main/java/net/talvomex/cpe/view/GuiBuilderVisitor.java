package net.talvomex.cpe.view;

import java.util.Stack;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

import net.talvomex.cpe.RelativeUrlTranslator;
import net.talvomex.cpe.model.AbstractCompositePolicyElement;
import net.talvomex.cpe.model.ChoicePolicyElement;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.LinkPolicyElement;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.RootCompositePolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.DependencyDefinition;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.typecomponent.TypeComponent;

/**
 * Visitor which is used to traverse PolicyElements.  And produce Controllers
 * to be used by the GUI to manage interactions with the PolicyElements.
 */
public class GuiBuilderVisitor extends VisitorAdapter {

    /**
     * Translator used to resolve relative resource URLs.
     */
    private RelativeUrlTranslator translator;

    /**
     * Reference to a LinkManager.
     */
    private LinkManager linkManager;

    /**
     * Reference to a DependencyManager.
     */
    protected DependencyManager dependencyManager;

    /**
     * Stack of parent objects which can either be a TreeNode in order
     * to create a GUI tree, or it can be a PolicyElementController
     * to contain the PolicyController child.
     */
    private Stack parentObjectStack = new Stack();

    /**
     * Constructs a GuiBuilderVisitor which immediately visits
     * the PolicyElements within the Policy supplied using a new
     * LinkManager and DependencyManager.
     * @param inPolicy the Policy to visit/expand.
     * @param inTranslator the Translator to be used for image lookup.
     */
    public GuiBuilderVisitor(Policy inPolicy,
                             RelativeUrlTranslator inTranslator) {
        translator = inTranslator;
        linkManager = new LinkManager();
        dependencyManager = new DependencyManager() ;
        // This constructor builds immediately. InvalidSchemaException escapes it without a throws
        // clause, so that exception must be unchecked.
        build(inPolicy);
    }

    /**
     * Constructs a GuiBuilderVisitor using the supplied translator,
     * LinkManager and DependencyManager.
     * @param inTranslator the Translator to be used for image lookup.
     * @param inLinkManager the LinkManager to be used.
     * @param inDependencyManager the DependencyManager to be used.
     */
    public GuiBuilderVisitor(RelativeUrlTranslator inTranslator, LinkManager inLinkManager, DependencyManager inDependencyManager) {
        translator = inTranslator;
        linkManager = inLinkManager;
        // Nothing is visited here. getTreeModel stays null until visit(Policy) is called, and the
        // managers are used as given, without unloading.
        dependencyManager = inDependencyManager;
    }

    /**
     * Unloads both the LinkManager and the DependencyManager from any
     * existing links or Dependencies.  Them causes the Policy to be
     * visits/expanded and causes the Dependencies and Links to be
     * resolved.
     * @param inPolicy the Policy to visit/expand.
     */
    private void build(Policy inPolicy) throws InvalidSchemaException {
        // Old entries are unloaded first so that reused managers do not keep controllers or links
        // from an earlier build.
        dependencyManager.unloadDependencies();
        linkManager.unloadLinks();
        visit(inPolicy);
        // Dependencies and links are resolved only after the whole policy has been visited, when
        // every controller and link button is registered.
        dependencyManager.resolveDependencies(inPolicy.getRootPolicyElement());
        linkManager.resolveLinks();
    }

    /**
     * TreeModel which holds the GUI components used to show the
     * tree version of this PolicyElement.
     */
    private DefaultTreeModel treeModel;

    /**
     * Returns the TreeModel which holds the GUI components used to
     * show the tree version of this PolicyElement.  If visit(Policy)
     * has not been called, this value will be null.
     * @return Returns the treeModel.
     */
    public TreeModel getTreeModel() {
        // Null until visit(Policy) has run.
        return treeModel;
    }

    /**
     * GuiBuilderVisitor implementation of visit.  Calls
     * visitChildrenOfPolicyElement on the root of the PolicyElement.
     * @param pe The Policy to visit.
     */
    public void visit(Policy pe) throws InvalidSchemaException {
        //Set up the venue as a RootTreeNode
        createRootTreeNodeAndModel(pe);

        RootCompositePolicyElement rpe;
        rpe = pe.getRootPolicyElement();

        // The root element's help mapping is looked up too, though it gets no node of its own.
        checkForMissingHtmlHelpMapping(rpe);
        // The root node pushed by createRootTreeNodeAndModel is never popped and stays the bottom
        // venue.
        visitChildrenOfPolicyElement(rpe);
    }

    /**
     * Pushes a RootTreeNode onto the venue stack.
     * @param inPe The Policy to create a RootTreeNode for.
     * @return the new RootTreeNode created.
     */
    private RootTreeNode createRootTreeNodeAndModel(Policy inPe) {
        // The root controller wraps the Policy itself rather than its root element.
        PolicyElementController controller = new PolicyElementController(inPe, linkManager, dependencyManager);

        RootTreeNode rtn =
            createRootTreeNode(inPe.getRootPolicyElement(),
                               controller);

        //Create the model which uses the root
        treeModel = new DefaultTreeModel(rtn);

        //Tell the root it's model
        rtn.setTreeModel(treeModel);
        //Set the current parent venue to the root
        parentObjectStack.push(rtn);
        // The model is assigned before the push, so getTreeModel already returns it while the
        // children are visited.
        return rtn;
    }

    /**
     * Returns a RootTreeNode which contains the supplied
     * RootCompositePolicyElement and controller.
     * @param rpe The PolicyElement to be stored in the
     * RootTreeNode.
     * @param controller The Controller to be stored in the
     * RootTreeNode.
     * @return The RootTreeNode created based on the supplied
     * PolicyElement and controller.
     */
    protected RootTreeNode createRootTreeNode(RootCompositePolicyElement rpe,
            PolicyElementController controller) {
        return new RootTreeNode(rpe, controller);
    }

    /**
     * GuiBuilderVisitor implementation of visit which chooses which of three
     * basic CompositePolicyElement constructors to use based on whether the
     * venue parent is a TreeNode or a PolicyElementController and based on
     * the shouldNotBranch() value of the CompositePolicyElement.
     * @param pe The CompositePolicyElement to visit.
     */
    public void visit(CompositePolicyElement pe) {
        // Under a tree node, shouldNotBranch elements become components of that node instead of
        // tree children. Under a controller, hidden elements are skipped without visiting their
        // children.
        if (isNodeTopOfStack()) {
            if (pe.shouldNotBranch()) {
                createPEPChildOfTreeNode(pe);
            } else {
                createChildOfTreeNode(pe);
            }
        } else {
            if (pe.isHidden() == false) {
                //Create a PolicyElementController and continue with this
                //as the venue
                createPEPChildOfController(pe);
            }
        }
    }

    /**
     * Creates either a leaf TreeNode or an InteriorPanelTreeNode
     * depending on the shouldRenderAsLeaf value of the CompositePolicyElement.
     * This method should only be called if the venueStack contains a TreeNode.
     * Both Nodes are added to the venueStack TreeNode parent only if they
     * are not Hidden.
     * @param pe The CompositePolicyElement to be used to create the
     * TreeNode.
     */
    private void createChildOfTreeNode(CompositePolicyElement pe) {
        // The caller has already checked that the top of the stack is a tree node.
        StateHandlingTreeNode parentTreeNode = (StateHandlingTreeNode)
                parentObjectStack.peek();

        // An invisible element gets no node, but its help mapping is still looked up below.
        if (pe.isVisible()) {
            if (shouldRenderAsLeaf(pe)) {
                //This tree node is a leaf, it shouldn't contain any
                //PolicyElementTreeNodes
                makeLeafNode(pe, parentTreeNode);
            } else {
                //Continue visiting the top node and it's children
                makeInteriorNode(pe, parentTreeNode);
            }
        }
        //Missing mappings do not affect GUI.  So check for it but
        //ignore it.
        checkForMissingHtmlHelpMapping(pe);
    }

    /**
     * Returns true if this CompositePolicyElement is to be rendered
     * as a leaf in the TreeModel.
     * @param pe CompositePolicyElement to check ahead of time for
     * leaf rendering.
     * @return true if this CompositePolicyElement is to be rendered
     * as a leaf in the TreeModel.
     */
    protected boolean shouldRenderAsLeaf(CompositePolicyElement pe) {
        return pe.shouldRenderAsLeaf();
    }

    /**
     * Creates and returns a CategoryTreeNode based on the supplied
     * CompositePolicyElement, and parent TreeNode.  This Node contains
     * a PolicyElementController inside.  The TreeNode representing this
     * PolicyElement cannot contain any TreeNodes as children
     * @param pe The CompositePolicyElement to get the TreeNodes
     * info and Controller from.
     * @param parentTreeNode The TreeNode parent on top of the
     * venue stack, the newly created TreeNode will be added as a
     * child to it.
     * @return the newly created TreeNode, or null if the PolicyElement
     * is hidden.
     */
    private CategoryTreeNode makeLeafNode(CompositePolicyElement pe,
            StateHandlingTreeNode parentTreeNode) {
        // The controller is registered and its children visited before the hidden check. A hidden
        // leaf still registers its dependencies, but no node is added.
        PolicyElementController controller = createAndInitPolicyElementController(pe);
        if (pe.isHidden()) {
            //Do not render this PolicyElement its content in the Tree Model
            return null;
        }
        TrackablePolicyElementTreeNode tpetn =
            createLeafTreeNodeWithParent(pe, parentTreeNode, controller);
        //Make any components within this node resize if this treeNode is resized
        tpetn.hookupTrackableComponentListener();
        return tpetn;
    }

    /**
     * Creates and returns an InteriorPanelTreeNode based on the supplied
     * CompositePolicyElement, and parent TreeNode.  If the supplied
     * AbstractCompositePolicyElement is collapsable and empty it is not added to
     * the TreeModel, and its children are visited into the current venue instead.
     * @param pe The CompositePolicyElement to get the
     * info and Controller for this PolicyElement from.
     * @param parentTreeNode The TreeNode parent, which the newly
     * created TreeNode will be added as a child to it.
     * @return the newly created InteriorPanelTreeNode or null if the
     * PolicyElement did not have any content visible for it and it is
     * flagged as collapsable, or if it is hidden.
     */
    private CategoryTreeNode
            makeInteriorNode(AbstractCompositePolicyElement pe,
                             StateHandlingTreeNode parentTreeNode) {
        // Stays null when the element is collapsed into its parent or is hidden. Collapsing
        // requires collapseIfEmpty, no visible attributes and no branched siblings, and the
        // children are then visited into the current top of the stack.
        CategoryTreeNode categoryTreeNode = null;
        //If this compositePolicyElement is collapsable and empty,
        //render the content from this element directly into the parent element
        if (pe.getComplexTypeElement().collapseIfEmpty()
                && (pe.hasVisibleAttributes() == false)
                && (pe.hasBranchedSiblings() == false)) {

            //Does not need to render this tree element (do not
            //create InterioirPanelTreeNode), render the content directly
            //into the current venue
            visitChildrenOfPolicyElement(pe);
        } else {

            //creating the controller for the TreeModel node
            PolicyElementController controller = createPolicyElementController(pe);
            // Unlike makeLeafNode, this check comes before registration. A hidden interior element
            // registers nothing, and its children are never visited.
            if (pe.isHidden()) {
                //Do not render this PolicyElement or its content in the
                //Tree Model
                return categoryTreeNode;
            }
            dependencyManager.add(controller);
            //Creating the TreeNode associated with this PolicyElement
            InteriorPanelTreeNode interiorNode =
                createInteriorTreeNodeWithParent(pe, parentTreeNode, controller);
            // The node is attached to its parent before its children are visited, so they land
            // under it in order.
            handleDependenciesAndVisit(interiorNode, pe);
            interiorNode.hookupTrackableComponentListener();
            categoryTreeNode = interiorNode;
        }
        return categoryTreeNode;
    }

    /**
     * Creates a PolicyElementController for the supplied CompositePolicyElement
     * and adds it to the top of the venue stack unless it is hidden.
     * @param pe The CompositePolicyElement to visit.
     */
    private void createPEPChildOfTreeNode(CompositePolicyElement pe) {
        // As in makeLeafNode, a hidden element is still visited and registered; only the attach
        // step is skipped.
        PolicyElementController controller = createAndInitPolicyElementController(pe);
        if (pe.isHidden() == false) {
            addControllerToTopOfStack(controller);
        }
    }

    /**
     * Calls createAndInitPolicyElementController in order to obtain a
     * PolicyElementController which is then added as a component to
     * the PolicyElementController on top of the stack.
     * @param pe PolicyElement to visit.
     */
    private void createPEPChildOfController(CompositePolicyElement pe) {
        PolicyElementController topOfStackController =
            getTopOfStackAsController();
        //If Policy element is visible, or it is not visible but the top of the
        //stack supports non visible elements then render it.
        boolean peIsVisible = pe.isVisible();
        // An invisible element is rendered only when the controller on top of the stack accepts
        // non-visible children.
        if (peIsVisible || ((peIsVisible == false)
                            && topOfStackController.acceptsNonVisibleChildren())) {
            PolicyElementController controller = createAndInitPolicyElementController(pe);
            if (pe.isHidden() == false) {
                topOfStackController.add(controller);
            }
        }
    }

    /**
     * Creates a PolicyElementController for the supplied
     * CompositePolicyElement, and handles dependencies of the
     * supplied CompositePolicyElement while visiting its children with
     * the new controller as venue.
     * @param pe The CompositePolicyElement to get the
     * Controller for.
     * @return the newly created PolicyElementController.
     */
    public PolicyElementController createAndInitPolicyElementController(
        CompositePolicyElement pe) {
        PolicyElementController controller = createPolicyElementController(pe);
        dependencyManager.add(controller);
        handleDependenciesAndVisit(controller, pe);
        return controller;
    }


    /**
     * Creates a PolicyElementController for the supplied
     * CompositePolicyElement.
     * @param pe The CompositePolicyElement to get the
     * Controller for.
     * @return the newly created PolicyElementController.
     */
    protected PolicyElementController createPolicyElementController(AbstractCompositePolicyElement pe) {
        PolicyElementController controller = null;
        // shouldShowInTree takes precedence over shouldFlattenList when both are set.
        if (pe.shouldShowInTree()) {
            controller = new TreeListPolicyElementController(pe, linkManager, dependencyManager);
        } else if (pe.shouldFlattenList()) {
            controller = new FlatListPolicyElementController(pe, linkManager, dependencyManager);
        } else {
            controller = new PolicyElementController(pe, linkManager, dependencyManager);
        }
        return controller;
    }

    /**
     * GuiBuilderVisitor implementation of visit.  Either adds itself as a
     * leaf to the venue TreeNode parent or as a component to the venue
     * PolicyElementController.
     * @param pe The ChoicePolicyElement to visit.
     */
    public void visit(ChoicePolicyElement pe) {
        // Visibility is not checked for choice elements. They always get a controller.
        if (isNodeTopOfStack()) {
            createChildOfTreeNode(pe);
        } else {
            createChoiceChildOfController(pe);
        }
    }

    /**
     * Creates a PolicyElementController for the ChoicePolicyElement and adds
     * it to the PolicyElementController on top of the stack.
     * @param pe The pe to visit or create a Controller out of.
     */
    private void createChoiceChildOfController(ChoicePolicyElement pe) {
        PolicyElementController controller = createChoicePolicyElementController(pe);
        // The choice controller is fully built, with its children visited, before it is added to
        // its parent.
        getTopOfStackAsController().add(controller);
    }

    /**
     * Creates a leaf TreeNode holding a controller for the
     * ChoicePolicyElement under the TreeNode on top of the stack.
     * @param pe The pe to visit or create a Controller out of.
     */
    private void createChildOfTreeNode(ChoicePolicyElement pe) {
        StateHandlingTreeNode parentTreeNode = getTopOfStackAsNode();
        makeChoiceLeafNode(pe, parentTreeNode);
    }

    private void makeChoiceLeafNode(ChoicePolicyElement pe, StateHandlingTreeNode parentTreeNode) {
        // The leaf is created with a null PolicyElement and carries only the choice controller.
        TrackablePolicyElementTreeNode tpetn =
                createLeafTreeNodeWithParent(null, parentTreeNode, createChoicePolicyElementController(pe));
        //Make any components within this node resize if this treeNode is resized
        tpetn.hookupTrackableComponentListener();
    }

    protected PolicyElementController createChoicePolicyElementController(ChoicePolicyElement pe) {
        ChoicePolicyElementController choiceController = new ChoicePolicyElementController(pe, linkManager, dependencyManager);
        dependencyManager.add(choiceController);
        // The venue and dependency definition go onto this visitor's stack and manager, but the
        // children are visited by a ChoiceGuiBuilderVisitor built from this visitor.
        handleDependenciesAndVisit(new ChoiceGuiBuilderVisitor(this), choiceController, pe);
        return choiceController;
    }


    /**
     * GuiBuilderVisitor implementation of visit.  Either adds itself as a
     * list component or a as a leaf in the venue TreeNode parent.
     * Sets the list component as a PolicyElementController or sets the
     * leaf as the current parent parent.
     * @param pe The ListPolicyElement to visit.
     */
    public void visit(ListPolicyElement pe) {
        // A hidden list gets no controller and registers nothing.
        if (pe.isHidden() == false) {
            ListPolicyElementController controller = null;
            if (isNodeTopOfStack()) {
                // Under a tree node, a tree-shown or flattened list is handled as an interior
                // node. The return skips the table model setup below because makeInteriorNode
                // registers its own controller.
                if (pe.shouldShowInTree() || pe.shouldFlattenList()) {
                    //Treat this ListPolicyElement like a regular
                    //InteriorPanelTreeNode PolicyElement
                    makeInteriorNode(pe, getTopOfStackAsNode());
                    return;
                } else {
                    controller = createListPolicyElementController(pe);
                    // shouldNotBranch places the list as a component of the current node.
                    // Otherwise it gets its own leaf node.
                    if (pe.shouldNotBranch()) {
                        addControllerToTopOfStack(controller);
                    } else {
                        createLeafTreeNodeWithParent(pe, getTopOfStackAsNode(), controller);
                    }
                }
            } else {
                // A flattened list under a controller has its children visited like a composite
                // and gets no table model. Here the controller is added to its parent before its
                // children are visited.
                if (pe.shouldFlattenList()) {
                    FlatListPolicyElementController flatController =
                        new FlatListPolicyElementController(pe, linkManager, dependencyManager);
                    getTopOfStackAsController().add(flatController);
                    dependencyManager.add(flatController);
                    handleDependenciesAndVisit(flatController, pe);
                    return; //done
                } else {
                    controller = createListPolicyElementController(pe);
                    //Add the component to the PolicyElementController venue
                    getTopOfStackAsController().add(controller);
                }
            }
            //Set up the table model of the list controller
            createListTableModel(controller, pe);
            // List controllers are registered only after their table model is set.
            dependencyManager.add(controller);
        }
    }

    protected ListPolicyElementController createListPolicyElementController(ListPolicyElement pe) {
        return new ListPolicyElementController(pe, linkManager, dependencyManager);
    }

    /**
     * The supplied ListPolicyElementController's table is setup to be
     * populated for the supplied ListPolicyElement.
     * @param controller the Controler who's table is to be populated with
     * data.
     * @param pe the PolicyElement who's information will be used to populate
     * the table.
     */
    private void createListTableModel(ListPolicyElementController controller, ListPolicyElement pe) {
        controller.finishInit(new ListPolicyElementTableModel(pe, translator, linkManager, dependencyManager));
    }

    /**
     * GuiBuilderVisitor implementation of visit.  Adds itself as a component
     * to the current venue of the PolicyElement.
     * @param pe The PolicyElement to visit.
     */
    public void visit(TypeInstance pe) {
        if (pe.isHidden() == false) {
            // The component is placed in the current venue and then registered with the dependency
            // manager.
            TypeComponent tc = pe.createTypeComponent();
            addControllerToTopOfStack(tc);
            dependencyManager.add(tc);
        }
    }

    /**
     * Add a GUI GuiComponent to the top of the stack which may either be a
     * TreeNode, or a PolicyElementController.
     * @param component Controller or component to add to the top of the stack.
     */
    private void addControllerToTopOfStack(GuiComponent component) {
        // When the top is not a controller, it must be a PolicyElementControllerTreeNode, or the
        // cast throws ClassCastException.
        if (isControllerTopOfStack() == true) {
            //The current venue is a PolicyElementController,
            //so it will handle the component.
            getTopOfStackAsController().add(component);
        } else {
            //The current venue is a TreeNode, so let the TreeNode
            //add it as a component since it is not added as a leaf.
            ((PolicyElementControllerTreeNode) getTopOfStackAsNode()).add(component);
        }
    }

    /**
     * GuiBuilderVisitor implementation of visit.  Adds itself as a
     * component to the current venee of the PolicyElement and registers
     * it with the LinkManager.
     * @param pe The PolicyElement to visit.
     */
    public void visit(LinkPolicyElement pe) {
        // Links are added regardless of visibility. They are resolved only once build has visited
        // the whole policy.
        LinkButton lb = new LinkButton(pe, translator);
        addControllerToTopOfStack(lb);
        linkManager.addLink(lb);
    }

    /**
     * Returns a newly created TrackablePolicyElementTreeNode used to represent
     * a single Leaf Component within the tree model.
     * @param treeNodeParent The TreeNode which will contain the new node
     * as a child.
     * @param associatedPolicyController The PolicyElementController which will be
     * represented by the new node within the treeModel.
     * @param pe the PolicyElement used to create the controller.
     * @return The newly created TrackablePolicyElementTreeNode.
     */
    private TrackablePolicyElementTreeNode
            createLeafTreeNodeWithParent(AbstractCompositePolicyElement pe,
                                         StateHandlingTreeNode treeNodeParent,
                                         PolicyElementController associatedPolicyController) {
        TrackablePolicyElementTreeNode tpetn =
            new TrackablePolicyElementTreeNode(pe, associatedPolicyController);
        treeNodeParent.addOriginal(tpetn);
        return tpetn;
    }

    /**
     * Returns a newly created InteriorPanelTreeNode used to represent a PolicyElement
     * which may contain either other components or TreeNodes within the tree model.
     * @param pe The PolicyElement used to create the controller.
     * @param treeNodeParent The TreeNode which will contain the new node
     * as a child.
     * @param associatedPolicyController The PolicyElementController which will be
     * represented by the new node within the treeModel.
     * @return The newly created InteriorPanelTreeNode.
     */

    private InteriorPanelTreeNode
            createInteriorTreeNodeWithParent(AbstractCompositePolicyElement pe,
                                             StateHandlingTreeNode treeNodeParent,
                                             PolicyElementController associatedPolicyController) {
        InteriorPanelTreeNode interiorNode = new InteriorPanelTreeNode(pe, associatedPolicyController);
        treeNodeParent.addOriginal(interiorNode);
        return interiorNode;
    }

    /**
     * Sets the supplied venue on top of the venue stack, prior to visiting
     * children of the supplied PolicyElement.  The dependency definition of
     * the PolicyElement is pushed on the DependencyManager while its children
     * are visited.  Then venue will be removed from the stack.
     * @param visitor the VisitorAdapter to use to visit the supplied PolicyElement.
     * @param venue The venue PolicyElementController or TreeNode which will either
     * add itself to its own parent controller or tree.
     * @param pe the PolicyElement to iterate children of, and push onto the stack.
     */
    private void handleDependenciesAndVisit(VisitorAdapter visitor, Object venue, PolicyElement pe) {
        // Pushes and pops are paired in reverse order, so nested elements always see the innermost
        // venue and dependency definition.
        parentObjectStack.push(venue);

        DependencyDefinition dependencyDefinition = pe.getDependencyDefinition();
        dependencyManager.pushCompositePolicyElementDependency(dependencyDefinition);

        //Now iterate children of Policy Element
        visitor.visitChildrenOfPolicyElement(pe);

        dependencyManager.popCompositePolicyElementDependency(dependencyDefinition);
        parentObjectStack.pop();
    }

    /**
     * Sets the supplied venue on top of the venue stack, prior to visiting
     * children of the supplied PolicyElement.  Then venue will be removed from
     * the stack.
     * @param venue The venue PolicyElementController or TreeNode which will either
     * add itself to its own parent controller or tree.
     * @param pe the PolicyElement to iterate children of, and push onto the stack.
     */
    private void handleDependenciesAndVisit(Object venue, PolicyElement pe) {
        handleDependenciesAndVisit(this, venue, pe);
    }

    /**
     * Returns true is the top of the venue stack is a TreeNode.
     * @return true is the top of the venue stack is a TreeNode.
     */
    private boolean isNodeTopOfStack() {
        // peek throws EmptyStackException on an empty stack. These helpers therefore work only
        // after the root node has been pushed.
        return parentObjectStack.peek() instanceof TreeNode;
    }

    /**
     * Returns true is the top of the venue stack is a PolicyElementController.
     * @return true is the top of the venue stack is a PolicyElementController.
     */
    private boolean isControllerTopOfStack() {
        return parentObjectStack.peek() instanceof PolicyElementController;
    }

    /**
     * Returns the top of the venue stack as a StateHandlingTreeNode.
     * @return the top of the venue stack as a StateHandlingTreeNode.
     */
    private StateHandlingTreeNode getTopOfStackAsNode() {
        // Callers check isNodeTopOfStack first, and the cast throws otherwise.
        return (StateHandlingTreeNode) parentObjectStack.peek();
    }

    /**
     * Returns the top of the venue stack as a PolicyElementController.
     * @return the top of the venue stack as a PolicyElementController.
     */
    private PolicyElementController getTopOfStackAsController() {
        // Callers check the venue type first, and the cast throws otherwise.
        return (PolicyElementController) parentObjectStack.peek();
    }

    /**
     * Looks up the HTML help URL of the supplied PolicyElement so that a
     * missing mapping is noticed.  The result is not used in this context.
     * @param pe the PolicyElement to check to see if its Mapping is missing in
     * the Help Mapping.
     */
    private void checkForMissingHtmlHelpMapping(PolicyElement pe) {
        ((Policy) pe.getPolicyDomPolicy()).getHelp().getHtmlHelpUrl(pe.getFullyQualifiedNameWithoutUniqueId());
    }

    public DependencyManager getDependencyManager() {
        return dependencyManager;
    }

    public LinkManager getLinkManager() {
        return linkManager;
    }
}
