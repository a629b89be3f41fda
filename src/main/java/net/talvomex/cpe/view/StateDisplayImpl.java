/*
 * Turns a state map keyed by StateTracker names into an icon pair and tooltips for one policy
 * element. The error, mixed, added and removed flags are read once at construction, while
 * isInState and getStates use the map directly. The mixed icon stands for mixed, added or removed.
 * Tooltips prefer a state's own message only when that state belongs to this element.
 */
package net.talvomex.cpe.view;

import java.util.Map;

import javax.swing.Icon;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.gui.CompoundIcon;
import net.talvomex.gui.ToolTipIcon;
import net.talvomex.util.StringUtil;

public class StateDisplayImpl implements StateDisplay {
    private Map states;
    protected PolicyElement policyElement;

    private boolean inError;
    private boolean isMixed;
    private boolean isAdded;
    private boolean isRemoved;
    
    protected StateDisplayImpl(Map states, PolicyElement pe) {
        this.states = states;
        this.policyElement = pe;
        
        inError =  isInState(StateTracker.ERROR);
        isMixed =  isInState(StateTracker.MIXED);
        isAdded =  isInState(StateTracker.ADDED);
        isRemoved =  isInState(StateTracker.REMOVED);
    }
    
    public Icon getDisplayIcon(boolean includeSpacer) {
        Icon mixedIcon = getMixedIcon(includeSpacer);
        Icon errorIcon = getErrorIcon(includeSpacer);
        
        Icon displayIcon;

        // Without an error the mixed slot is placed last; with an error the error icon is placed
        // last, after the mixed slot.
        if (!isError()) {
            displayIcon = CompoundIcon.getIcon(new Icon[] { errorIcon, mixedIcon });
        } else {
            displayIcon = CompoundIcon.getIcon(new Icon [] { mixedIcon, errorIcon });
        }
        
        return displayIcon;
    }

    protected Icon getMixedIcon(boolean includeSpacer) {
        Icon mixedIcon;
        
        if (isMixed() || isAdded() || isRemoved()) {
            mixedIcon = new ToolTipIcon(getMixedToolTip(), IconManager.mixedIcon);
        } else {
            // With includeSpacer, a blank spacer keeps the slot occupied; otherwise null leaves it
            // empty.
            mixedIcon = includeSpacer ? IconManager.spacerIcon : null;
        }
        
        return mixedIcon;
    }

    protected Icon getErrorIcon(boolean includeSpacer) {
        Icon errorIcon;
        
        if (isError()) {
            errorIcon = new ToolTipIcon(getErrorToolTip(), IconManager.errorIcon);
        } else {
            errorIcon = includeSpacer ? IconManager.spacerIcon : null;
        }
        
        return errorIcon;
    }

    public String getErrorToolTip() {
        StateObject stateObject = (StateObject)states.get(StateTracker.ERROR);
        String toolTip;
        
        if (useLocalMessage(stateObject)) {
            toolTip = stateObject.getMessage();
        } else {
            toolTip = I18n.getEx("StatusPanel.ErrorTooltip");
        }
        
        return toolTip;
    }

    public String getMixedToolTip() {
        // Only the MIXED entry supplies a message. For states {added}, this lookup returns null
        // and the generic I18n text is used.
        StateObject stateObject = (StateObject)states.get(StateTracker.MIXED);
        String toolTip;
        
        if (useLocalMessage(stateObject)) {
            toolTip = stateObject.getMessage();
        } else {
            toolTip = I18n.getEx("StatusPanel.MixedTooltip");
        }
        
        return toolTip;
    }
    
    public boolean isInState(String state) {
        return states.containsKey(state);
    }
    
    public boolean isError() {
        return inError;
    }
    
    public boolean isMixed() {
        return isMixed;
    }
    
    public boolean isAdded() {
        return isAdded;
    }
    
    public boolean isRemoved() {
        return isRemoved;
    }
   
    public Map getStates() {
        return states;
    }

    private boolean useLocalMessage(StateObject stateObject) {
        // A local message is used only when the state exists, its message is non-empty, and its
        // trackable's original trackable is this very element. A state posted for another element
        // falls back to the generic text.
        return stateObject != null &&
                !StringUtil.isNullOrEmpty(stateObject.getMessage()) &&
                                stateObject.getStateTrackable().getOriginalTrackable() == policyElement;
    }
}
