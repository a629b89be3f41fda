/*
 * Tree node that registers with its composite policy element as a state handler and turns each
 * state update into a fresh StateDisplay. Updates propagate upward: the change notice climbs the
 * parent nodes. The states themselves are pushed into a parent that has no model of its own, which
 * repeats the process.
 */
package net.talvomex.cpe.view;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.cpe.model.AbstractCompositePolicyElement;
import net.talvomex.cpe.model.PolicyElement;

public class StateHandlingTreeNode extends CategoryTreeNode implements StateHandler, Cloneable {
    private boolean ignoreNodeChange;   
    protected StateDisplay stateDisplay;

    public StateHandlingTreeNode(AbstractCompositePolicyElement pe) {
        super(pe);
        installModelStateHandler(pe);
    }

    private void installModelStateHandler(AbstractCompositePolicyElement pe) { 
        if (pe != null) {
            pe.addStateHandler(this);
        }
    }

	public Object clone() {
        StateHandlingTreeNode node = (StateHandlingTreeNode)super.clone();
        
        // The clone registers itself with the same model so it also receives state updates, and it
        // starts with the ignore flag cleared.
        node.installModelStateHandler(node.model);
        node.ignoreNodeChange = false;
        
        return node;
	}

    public void setStates(Map newStates, PolicyElement pe) {
        nodeChanged();
        updateStates(newStates, pe);
        notifyParentOfState(newStates, pe);
    }
    
    protected void updateStates(Map newStates, PolicyElement pe) {
        stateDisplay = StateDisplayFactory.create(newStates, pe); 
    }
    
    private void notifyParentOfState(Map newStates, PolicyElement pe) {
        CategoryTreeNode parent = (CategoryTreeNode)getParent();
        
        // Only a grouping parent without its own model takes on the child's states. For example,
        // an error under a model-less category node gives that node an error display too. Parents
        // must be StateHandlingTreeNodes, since both this push and nodeChanged cast them.
        if (parent != null && parent.model == null) {
            StateHandlingTreeNode stParent = (StateHandlingTreeNode)parent;
            
            stParent.setStates(newStates, pe);
        }
    }
    
    public void notifyParentOfState() {
        notifyParentOfState(getStateDisplay().getStates(), model);
    }
    
    public StateDisplay getStateDisplay() {
        // Before any update, callers get NullStateDisplay instead of null.
        return stateDisplay == null ? NullStateDisplay.INSTANCE : stateDisplay;
    }
    
    protected void setIgnoreNodeChanged(boolean ignoreNodeChange) {
        this.ignoreNodeChange = ignoreNodeChange;
    }

    protected void nodeChanged() {
        if (getParent() != null && !ignoreNodeChange) {
            ((StateHandlingTreeNode)getParent()).nodeChanged();
        }
    }

	public List addGrouped(CategoryTreeNode delegate) {
		List added = super.addGrouped(delegate);
		
		for (Iterator iter = added.iterator(); iter.hasNext(); ) {
			StateHandlingTreeNode stNode = (StateHandlingTreeNode)iter.next();
			
			stNode.notifyParentOfState();
		}
		
		return added;
	}
	
	public void addOriginal(CategoryTreeNode original) {
		super.addOriginal(original);
		
		StateHandlingTreeNode stNode = (StateHandlingTreeNode)original;
			
		stNode.notifyParentOfState();
	}
}
