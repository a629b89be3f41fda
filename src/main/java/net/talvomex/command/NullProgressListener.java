package net.talvomex.command;

import java.util.List;

/**
 * A No-op progress listener which can take the place of a real
 * listener if the code in question requires one.
 */
public class NullProgressListener implements ProgressListener {
    /**
     * Every caller shares this one instance. The listener keeps no state, so sharing it is
     * harmless.
     */
    static NullProgressListener singleton = new NullProgressListener();

    /**
     * The constructor is private, so getInstance is the only source of instances.
     */
    private NullProgressListener() {
        //empty
    }

    public static NullProgressListener getInstance() {
        return singleton;
    }

    /* (non-Javadoc)
     * @see net.talvomex.command.ProgressListener#finishAllProgress()
     */
    public void finishAllProgress() {
        //empty
    }

    /* (non-Javadoc)
     * @see net.talvomex.command.ProgressListener#startAllProgress(java.util.List)
     */
    public void startAllProgress(List keys) {
        //empty
    }

    /* (non-Javadoc)
     * @see net.talvomex.command.ProgressListener#updateProgress(java.lang.String, net.talvomex.command.CommandStatus, java.lang.Float)
     */
    public void updateProgress(String key, CommandStatus status, Float percentComplete) {
        //empty
    }

    /* (non-Javadoc)
     * @see net.talvomex.command.ProgressListener#updateProgress(java.lang.String, net.talvomex.command.CommandStatus, java.lang.Float, java.lang.String)
     */
    public void updateProgress(String key, CommandStatus status, Float percentComplete, String text) {
        //empty
    }

}
