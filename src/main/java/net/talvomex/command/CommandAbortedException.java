package net.talvomex.command;

/**
 * Thrown by a command that stops without failing: a dependency did not succeed, or it was
 * cancelled while executing.
 */
public class CommandAbortedException extends Exception {

    public CommandAbortedException() {
        super();
    }
}
