package net.talvomex.cpe.view;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.talvomex.cpe.model.StateTrackable;

/**
 * A default implementation of the <code>StateTracker</code> interface.
 * 
 */
public class StateTrackerImpl
implements StateTracker
{
    /**
     * Maps each trackable to the Set of StateObjects posted on it. Created lazily by
     * getStateObjectMap.
     */
    private Map stateObjectMap;
    
    /*
     * @see net.talvomex.cpe.view.StateTracker#postState(net.talvomex.cpe.view.StateObject)
     */
    public void postState(StateObject state)
    {
        StateTrackable concreteModel = state.getStateTrackable();       
        Set stateObjects = (Set)getStateObjectMap().get(concreteModel);
        
        if (stateObjects == null)
        {
            stateObjects = new HashSet();
            getStateObjectMap().put(concreteModel, stateObjects);
        }
        
        //remove the old one because it's internals may have changed!!!!!!!!!!
        stateObjects.remove(state);
        // Because StateObject equality is by state name only, add alone would keep the older
        // object and its message; removing first makes the new one replace it.
        stateObjects.add(state);
        
        // A state posted on a suppressed trackable is stored, but no handlers are notified.
        if (!concreteModel.isSuppressed())
        {
            notifyHandlersOfState(concreteModel);
        }
    }
    
    /*
     * @see net.talvomex.cpe.view.StateTracker#clearState(net.talvomex.cpe.view.StateObject)
     */
    public boolean clearState(StateObject stateObject)
    {
        boolean removed = false;
        
        StateTrackable concreteModel = stateObject.getStateTrackable();
        
        Set stateObjects = (Set)getStateObjectMap().get(concreteModel);
        
        if (stateObjects != null)
        {
            removed = stateObjects.remove(stateObject);
        
            // Empty sets are dropped, so a key present in the map always has at least one state.
            if (stateObjects.isEmpty())
            {
                getStateObjectMap().remove(concreteModel);
            }
            
            // Handlers are notified only when something was actually removed.
            if (removed && !concreteModel.isSuppressed())
            {
                notifyHandlersOfState(concreteModel);
            }
        }
        
        return removed;
    }  
    
    /*
     * @see net.talvomex.cpe.view.StateTracker#notifyHandlersOfState(net.talvomex.cpe.model.StateTrackable)
     */
    public void notifyHandlersOfState(StateTrackable target)
    {
        // The target's own handlers are notified first. Then each state parent is notified through
        // its own tracker, which may be a different instance, and that continues up the chain.
        target.updateStateHandlers(this);
        
        List stateParents = target.getStateParents();
        
        for (Iterator iter = stateParents.iterator(); iter.hasNext();)
        {
            StateTrackable trackable = (StateTrackable) iter.next();
            trackable.getStateTracker().notifyHandlersOfState(trackable);
        }
    }
    
    /*
     * @see net.talvomex.cpe.view.StateTracker#remove(net.talvomex.cpe.model.StateTrackable)
     */
    public void remove(StateTrackable target)
    {
        // things are only removed if the local states are not empty.
        if (!target.getLocalStates().isEmpty())
        {
            // Descendant entries are removed first and notified afterwards, so handlers already
            // see them gone.
            List orphanedStates = new ArrayList();
            
            // remove all trackables of which the removed entry is an ancestor.
            for (Iterator iter = getStateObjectMap().keySet().iterator(); 
                 iter.hasNext();)
            {
                StateTrackable trackable = (StateTrackable) iter.next();
                
                if (target.isAncestorOf(trackable))
                {
                    // Removing through the iterator is required when removing during iteration
                    // over keySet(); removing from the map directly would throw
                    // ConcurrentModificationException.
                    iter.remove();
                    orphanedStates.add(trackable);
                }
            }
            
            // send the null state sigal to the tree
            for (Iterator iter = orphanedStates.iterator(); iter.hasNext();)
            {
                notifyHandlersOfState((StateTrackable)iter.next());
            }
        }
    }
    
    /**
     * Checks the collected states of the caller for the given state.  
     * 
     * @param state to test
     * @param caller whose collected states are checked
     * @return true if the state is among the caller's collected states.
     */
    public boolean isInState(String state, StateTrackable caller)
    {
        // This goes through the caller's getCollectedStates, not this tracker's own method.
        Map states = caller.getCollectedStates();
        return states.containsKey(state);
    }
    
    /*
     * @see net.talvomex.cpe.view.StateTracker#getLocalState(net.talvomex.cpe.model.StateTrackable, java.lang.String)
     */
    public StateObject getLocalState(StateTrackable trackable, String state)
    {
        Map states = getLocalStates(trackable);   // never null!
        return (StateObject) states.get(state);
    }
    
    /*
     * @see net.talvomex.cpe.view.StateTracker#getLocalStates(net.talvomex.cpe.model.StateTrackable)
     */
    public Map getLocalStates(StateTrackable trackable)
    {
        // A null or suppressed trackable gets the shared immutable empty map, which callers must
        // not modify.
        Set stateSet = (trackable == null || trackable.isSuppressed() ) ? null : 
                                (Set) getStateObjectMap().get(trackable);
        
        return stateSet == null ? Collections.EMPTY_MAP : buildStateMap(stateSet);        
    }
    
    /*
     * @see net.talvomex.cpe.view.StateTracker#getCollectedStates(net.talvomex.cpe.model.StateTrackable)
     */
    public Map getCollectedStates(StateTrackable trackable)
    {
        // Descendant states go in first and local states are added over them, so a local state
        // overrides a descendant state of the same name. For example, descendant "error" with
        // message A and local "error" with message B yields B.
        Set stateSet = getStateObjects(trackable);
        Map map = buildStateMap(stateSet);
        map.putAll(getLocalStates(trackable));
        return map;        
    }
    
    /*
     * @see net.talvomex.cpe.view.StateTracker#getState(net.talvomex.cpe.model.StateTrackable, java.lang.String)
     */
    public StateObject getState(StateTrackable trackable, String state)
    {
        Map states = trackable.getCollectedStates();
        return (StateObject) states.get(state);
    }
    
    /**
     * @param trackable whose descendants' state objects are collected.
     * @return a Set of StateObject posted on non-suppressed descendants.
     */
    protected Set getStateObjects(StateTrackable trackable)
    {
        // a null or suppressed trackable collects no states.
        if (trackable == null || trackable.isSuppressed())
        {
            // An immutable empty set. Building a state map from it gives a new, empty HashMap.
            return Collections.EMPTY_SET;
        }
        
        // all state objects on descendants of the trackable
        // that are not suppressed.
        Set stateObjects = new HashSet();
        
        for (Iterator iter = getStateObjectMap().keySet().iterator(); iter.hasNext();)
        {
            StateTrackable currentTrackable = (StateTrackable) iter.next();
            
            // filter current & descendant paths also suppressed nodes don't pass the state to it's ancestors
            if (currentTrackable != trackable && 
                    trackable.isAncestorOf(currentTrackable) && 
                    !currentTrackable.isSuppressed())
            {
                // If two descendants carry the same state name, the set keeps only one of them,
                // because equality is by name.
                stateObjects.addAll((Set)getStateObjectMap().get(currentTrackable));
            }
        }
        
        return stateObjects;        
    }
    
    private Map buildStateMap(Set stateObjects)
    {
        Map map = new HashMap(stateObjects.size());
        
        for (Iterator iter = stateObjects.iterator(); iter.hasNext();)
        {
            StateObject stateObject = (StateObject) iter.next();
            // A later object with the same state name overwrites an earlier one in the map.
            map.put(stateObject.getState(), stateObject);
        }
        
        return map;
    }
    
    protected Map getStateObjectMap()
    {
        if (stateObjectMap == null)
        {
            stateObjectMap = new HashMap()
            {
                public Set keySet()
                {
                    return super.keySet();
                }
                
                public Collection values()
                {
                    return super.values();
                }
            };
        }
        
        return stateObjectMap;
    }
}
