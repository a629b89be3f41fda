package net.talvomex.command;

import java.util.List;

/**
 * Told of the progress of a group of commands, each reporting under its progress key.
 */
public interface ProgressListener {

    /**
     * The fraction reported when a step starts; compared by reference.
     */
    Float START = new Float(0f);

    /**
     * The fraction reported when a step finishes; compared by reference.
     */
    Float FINISH = new Float(1f);

    /**
     * @param keys the progress keys of all the steps, in order
     */
    void startAllProgress(List keys);

    /**
     * All the steps are done.
     */
    void finishAllProgress();

    /**
     * @param key the step
     * @param status the state of the step's command
     * @param percentComplete START, FINISH, or the fraction done in between
     */
    void updateProgress(String key, CommandStatus status, Float percentComplete);

    /**
     * @param key the step
     * @param status the state of the step's command
     * @param percentComplete START, FINISH, or the fraction done in between
     * @param text a text describing the progress, or null
     */
    void updateProgress(String key, CommandStatus status, Float percentComplete, String text);
}
