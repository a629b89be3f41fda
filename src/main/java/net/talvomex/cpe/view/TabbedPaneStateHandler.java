package net.talvomex.cpe.view;

import java.util.Map;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.gui.CompoundIcon;

/**
 * A StateHandler that acts on tabs
 */
public class TabbedPaneStateHandler implements StateHandler {

    private JTabbedPane tabbedPane;    	
    /**
     * The tab index is fixed when the handler is made. Tabs inserted or removed before it later
     * shift which tab gets the icon.
     */
    private int index;
    private Icon normalIcon;

    /**
     * Constructor for TabbedPaneStateHandler.
     * @param tabbedPane the tabbed pane which will get this state handler 
     * @param index the index of the tab whose icon is updated
     * @param normalIcon the tabbed pane&#39;s normal icon
     */
    public TabbedPaneStateHandler(JTabbedPane tabbedPane, int index, Icon normalIcon) {
        this.tabbedPane = tabbedPane;
        this.index = index;
        this.normalIcon = normalIcon;
    }
    
    public void setStates(Map states, PolicyElement stateSource) {
    	// With no states the tab shows its plain icon. Otherwise the state icon is combined with
    	// the plain icon, state icon first.
    	if (states.isEmpty()) {
    		tabbedPane.setIconAt(index, normalIcon);
    	} else {
        StateDisplay stateDisplay = StateDisplayFactory.create(states, stateSource);
        Icon[] icons = new Icon[] { stateDisplay.getDisplayIcon(false), normalIcon };
        tabbedPane.setIconAt(index, CompoundIcon.getIcon(icons));
       }
    }
}
