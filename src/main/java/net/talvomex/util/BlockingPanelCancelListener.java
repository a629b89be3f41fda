package net.talvomex.util;

/**
 * BlockingPanelCancelListener allows classes to attach themselves to the BlockingPanel
 * so that they can be notified and react to cancellation events.
 *
 */
public interface BlockingPanelCancelListener {
   /**
    * Called on each ctrl-c key press while the panel blocks.
    */
   public void abort();
}
