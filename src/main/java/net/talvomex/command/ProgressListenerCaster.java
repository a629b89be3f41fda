/*
 * Sends each progress event to two listeners and builds longer chains as nested pairs: add wraps
 * two non-null listeners in a new node, and remove walks the nesting, rebuilding only the branches
 * that change. Each node calls first and then second. Listeners are matched by identity (==), not
 * by equals.
 */
package net.talvomex.command;

import java.util.List;

/**
 * Casts an progress event to 2 or more progress listeners
 */
public class ProgressListenerCaster implements ProgressListener {
    private final ProgressListener first;
    private final ProgressListener second;

    private ProgressListenerCaster(ProgressListener first, ProgressListener second) {
        this.first = first;
        this.second = second;
    }

    public void startAllProgress(List keys) {
        first.startAllProgress(keys);
        second.startAllProgress(keys);
    }

    public void finishAllProgress() {
        first.finishAllProgress();
        second.finishAllProgress();
    }

    public void updateProgress(String key, CommandStatus status, Float percentComplete) {
        first.updateProgress(key, status, percentComplete);
        second.updateProgress(key, status, percentComplete);
    }

    public void updateProgress(String key, CommandStatus status, Float percentComplete,
                               String text) {
        first.updateProgress(key, status, percentComplete, text);
        second.updateProgress(key, status, percentComplete, text);
    }

    /**
     * With null on one side the other listener comes back unwrapped, so add(null, null) is null.
     * add(add(a, b), c) nests as ((a, b), c), so events reach a, then b, then c.
     */
    public static ProgressListener add(ProgressListener first, ProgressListener second) {
        return first == null ? second : (second == null ? first : new ProgressListenerCaster(first,
            second));
    }

    public static ProgressListener remove(ProgressListener list, ProgressListener remove_me) {
        // Removing the whole list, or removing from null, leaves null.
        if ((list == remove_me) || (list == null)) {
            return null;
        } else if (!(list instanceof ProgressListenerCaster)) {
            return list;
        } else {
            return ((ProgressListenerCaster) list).remove(remove_me);
        }
    }

    private ProgressListener remove(ProgressListener remove_me) {

        if (remove_me == first) {
            return second;
        } else if (remove_me == second) {
            return first;
        } else {
            ProgressListener newFirst = remove(first, remove_me);
            ProgressListener newSecond = remove(second, remove_me);

            // Example: removing a from ((a, b), c) gives newFirst = b and newSecond = c, so the
            // result is add(b, c). When nothing below changes, the same node comes back.
            return (newFirst == first && newSecond == second ? this : add(newFirst, newSecond));
        }
    }
}
