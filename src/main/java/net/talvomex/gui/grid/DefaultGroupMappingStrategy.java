package net.talvomex.gui.grid;

/**
 * Group value mapping that leaves values unchanged.
 */
public class DefaultGroupMappingStrategy implements GroupValueMappingStrategy {

    /**
     * Returns the given value as is, including null.
     */
    public Object transformValue(Object valueAt) {
        return valueAt;
    }

}
