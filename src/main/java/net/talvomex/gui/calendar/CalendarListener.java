package net.talvomex.gui.calendar;

import java.util.EventListener;

/**
 * Told by a {@link CalendarValueModel} when its date changes.
 */
public interface CalendarListener extends EventListener {

    /**
     * The date (or time) of the model changed.
     */
    public void dateChanged();
}
