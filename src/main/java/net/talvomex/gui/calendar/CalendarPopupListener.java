package net.talvomex.gui.calendar;

import java.util.EventListener;

/**
 * Told when the month popup of a {@link CalendarPopup} opens or closes.
 */
public interface CalendarPopupListener extends EventListener {

    /**
     * @param shown true when the popup opened, false when it closed
     */
    public void popupChanged(boolean shown);
}
