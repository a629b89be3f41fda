package net.talvomex.cpe;

/**
 * Manages non-executing Application states. Also takes
 * into account embedded mode.
 *
 */
public class ShutdownManager {

    /*
     *  Private constructor so this can not be instantiated
     */
    private ShutdownManager() {
    }

    private static boolean embeddedMode = false;

    /*
     * In embedded mode exit() releases the waiting threads instead of ending the VM.
     */

    public static void setEmbeddedMode() {
        embeddedMode = true;
    }

    /**
     * Reset the awt wait
     */
    public static void signalStart() {
        // Clears the exit flag so the next blockUntilExit() waits again instead of returning
        // immediately.
        exited = false;
    }

    /**
     * blocks execution until exit is called
     */

    private static Object lockObject = new Object();


    /**
     * Returns at once if exit() has already run since the last signalStart(). Otherwise it waits
     * until exit() calls releaseLock(). In embedded mode that is the only way out besides an
     * interrupt.
     */
    public static void blockUntilExit() {

        // return if already exited 
        try {
            synchronized (lockObject) {
                if (exited) return;
                lockObject.wait();
            }
        } catch (InterruptedException e) {
            // An interrupt is treated as a request to end with code 1. In embedded mode this only
            // wakes the other waiters and then returns here.
            exit(1); //non AWT thread, exit immediatly
        }
    }

    private static volatile boolean exited = false;

    /**
     * exits the current application, or releases the waiting threads in embedded mode
     */
    public static void exit(int exitCode) {
        // Set before the lock is released, so a thread calling blockUntilExit() afterwards returns
        // without waiting.
        exited = true;
        // Embedded mode can only be switched on. Once set, no call here ends the VM and exit()
        // returns to its caller.
        if (embeddedMode) {
            releaseLock();
        } else {
            System.exit(exitCode);
        }
    }

    private static void releaseLock() {
        synchronized (lockObject) {
            // notifyAll rather than notify, because every thread blocked in blockUntilExit() must
            // be woken.
            lockObject.notifyAll();
        }
    }

}
