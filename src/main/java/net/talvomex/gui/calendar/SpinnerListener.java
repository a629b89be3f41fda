package net.talvomex.gui.calendar;

import java.util.EventListener;

/**
 * Told when the value of a {@link Spinner} changes.
 */
public interface SpinnerListener extends EventListener {

    /**
     * @param newValue the spinner's new value
     */
    public void spinnerValueChanged(int newValue);
}
