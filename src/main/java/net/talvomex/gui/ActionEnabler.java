package net.talvomex.gui;

/**
 * A condition an {@link EnablingAction} checks each time it is enabled.
 */
public interface ActionEnabler {

    /**
     * @return true if the action may be enabled in the current state
     */
    public boolean shouldEnable();
}
