package net.talvomex.gui;

import net.talvomex.util.BlockingPanelCancelListener;

/**
 * A window whose input can be blocked by a glass pane while work runs, and whose blocking can be
 * cancelled by the user (see net.talvomex.util.BlockingPanel).
 */
public interface BlockableWindow {

    /**
     * Blocks input to the window.
     *
     * @param registerListeners whether to also register the mouse and key listeners that swallow
     *        input
     */
    public void enableRootPane(boolean registerListeners);

    /**
     * Blocks input to the window, registering the input-swallowing listeners.
     */
    public void enableRootPane();

    /**
     * Lets input reach the window again.
     *
     * @param unregisterListeners whether to also remove the input-swallowing listeners
     */
    public void disableRootPane(boolean unregisterListeners);

    /**
     * Lets input reach the window again, removing the input-swallowing listeners.
     */
    public void disableRootPane();

    /**
     * @return true while input is blocked
     */
    public boolean isBlocked();

    public void addCancelListener(BlockingPanelCancelListener l);

    public void removeCancelListener(BlockingPanelCancelListener l);
}
