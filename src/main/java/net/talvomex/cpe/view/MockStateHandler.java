package net.talvomex.cpe.view;

import java.util.Map;

import net.talvomex.cpe.model.PolicyElement;

/**
 * A convience state handler that saved the StateDisplay object for external 
 * inspection.
 */
class MockStateHandler
implements StateHandler
{
    public StateDisplayImpl display;
    public void setStates(Map states, PolicyElement source)
    {
        // Each call replaces the saved display, so only the latest one can be inspected.
        display = new StateDisplayImpl(states, source);
    }
}
