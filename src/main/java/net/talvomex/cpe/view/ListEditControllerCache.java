/*
 * Hands out a list row's controller and the controller chosen for editing within it.
 */
package net.talvomex.cpe.view;

public interface ListEditControllerCache {
    PolicyElementController getRowController();
    PolicyElementController getEditController();
}
