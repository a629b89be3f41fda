/*
 * Builds the state display for an element. An empty state map yields the shared NullStateDisplay;
 * otherwise the given class is instantiated by reflection.
 */
package net.talvomex.cpe.view;

import java.lang.reflect.Constructor;
import java.util.Map;

import net.talvomex.cpe.model.PolicyElement;

public class StateDisplayFactory {
    public static StateDisplay create(Map stateData, PolicyElement pe) {
        return create(stateData, pe, StateDisplayImpl.class);
    }
    
    public static StateDisplay create(Map stateData, PolicyElement pe, Class displayClass) {
        if (stateData.isEmpty()) {
            return NullStateDisplay.INSTANCE;
        }
        
        StateDisplay stateDisplay;
        try {
            // The class needs a (Map, PolicyElement) constructor, and getDeclaredConstructor also
            // finds non-public ones such as StateDisplayImpl's protected one. Any failure becomes
            // a RuntimeException.
            Constructor c = displayClass.getDeclaredConstructor(new Class[] { Map.class, PolicyElement.class });
            stateDisplay = (StateDisplay)c.newInstance(new Object[] { stateData, pe });
        } catch (Exception e) {
            throw new RuntimeException("Unable to construct state display from class: " + displayClass.getName(), e);
        }

        return stateDisplay;
    }
}
