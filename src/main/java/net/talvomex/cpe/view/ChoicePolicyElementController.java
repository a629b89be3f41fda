/*
 * Drives a choice element through a ChoicePolicyElementView that is created lazily. Each child
 * controller is first handed to the view, which wraps it in an option panel, and then passed to
 * the base add. Lazy init sets up the view with the model's mixed flag, runs the base init, and
 * then registers the view's status panel as a state handler on the model.
 */
package net.talvomex.cpe.view;

import net.talvomex.cpe.model.ChoicePolicyElement;

public class ChoicePolicyElementController extends PolicyElementController {

    /**
     * Constructs the controller.
     * 
     * @param linkManager 
     * @param dependencyManager 
     * @param model 
     */
    public ChoicePolicyElementController(ChoicePolicyElement model,
            LinkManager linkManager, DependencyManager dependencyManager) {
        super(model, linkManager, dependencyManager);
    }

    public void add(PolicyElementController controller) {
        getView().add(controller);
        super.add(controller);
    }

    public boolean acceptsNonVisibleChildren() {
        return true;
    }
    
    protected void internalLastChanceInit() {
        getView().init(model.isMixed());
        super.internalLastChanceInit();
        model.addStateHandler(getView().getStatusPanel());
    }
    
    private ChoicePolicyElementView view;

    protected MaxWidthPanel getContentPanel() {
        // The view is created once and also stored in the inherited panel field, so getView and
        // getContentPanel return the same object; createClonePanel builds a new view on every
        // call.
        if (view == null) {
            view = new ChoicePolicyElementView(this);
            panel = view;
        }
        return panel;
    }

    public MaxWidthPanel createClonePanel() {
        return new ChoicePolicyElementView(this);
    }

    protected ChoicePolicyElementView getView() {
        return (ChoicePolicyElementView)getContentPanel();
    }

    public void setReadOnly() {
        super.setReadOnly();
        getView().setReadOnly();
    }

}
