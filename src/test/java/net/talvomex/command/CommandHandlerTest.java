/*
 * The tests build CommandTemplate steps, add them to a CommandHandler, start it and join with a
 * ten second limit. They then check the order recorded in the shared values map, each step's
 * CommandStatus and the rows of a DefaultProgressDialog listening to the handler. Every Step
 * writes to that one map, so the order the handler ran them in is read from a single list after
 * the run.
 */
package net.talvomex.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;
import javax.swing.JLabel;

import org.junit.Test;

/**
 * CommandHandler runs its commands in order on its own thread, skips those whose dependency did
 * not succeed, passes failures to the exception handlers, reports each step to a
 * DefaultProgressDialog, and cancels.
 */
public class CommandHandlerTest {

    /** Appends its name to the "ran" list of the shared values, or fails when told to. */
    static class Step extends CommandTemplate {
        /**
         * Recorded in the ran list when the step runs.
         */
        final String name;
        /**
         * Thrown after the name is recorded; null lets the step succeed.
         */
        final Exception failure;

        Step(String name, Exception failure) {
            this.name = name;
            this.failure = failure;
        }

        /**
         * The first step to run creates the ran list in the shared map and later steps append to
         * it; a failing step records its name before it throws, so it still shows in the list.
         */
        protected void execute(Map values) throws Throwable {
            List ran = (List) values.get("ran");
            if (ran == null) {
                values.put("ran", ran = new ArrayList());
            }
            ran.add(name);
            if (failure != null) {
                throw failure;
            }
        }
    }

    /**
     * b depends on a and c on the failing f, so the run records a, b, f, leaves c ABORTED and
     * hands boom to the exception handler once.
     */
    @Test
    public void runsCommandsInOrderAndReportsEachStep() throws Exception {
        Exception boom = new IllegalStateException("boom");
        Step a = new Step("a", null);
        Step b = new Step("b", null);
        Step f = new Step("f", boom);
        Step c = new Step("c", null);
        b.addDependency(a);
        c.addDependency(f);

        final List handled = Collections.synchronizedList(new ArrayList());
        CommandHandler handler = new CommandHandler();
        handler.add(a, "a");
        handler.add(b, "b");
        handler.add(f, "f");
        handler.add(c, "c");
        handler.addExceptionHandler(new CommandExceptionHandler() {
            public boolean handle(Throwable t, Map values) {
                handled.add(t);
                return true;
            }

            public boolean requiresAwtThread() {
                return true;
            }
        });
        DefaultProgressDialog dialog = new DefaultProgressDialog((java.awt.Frame) null, null);
        handler.addProgressListener(dialog);
        handler.start();
        handler.join(10000);

        assertEquals(java.util.Arrays.asList(new String[] {"a", "b", "f"}), handler.getValues().get("ran"));
        assertSame(CommandStatus.SUCCESSFUL, b.getStatus());
        assertSame(CommandStatus.FAILED, f.getStatus());
        assertSame(CommandStatus.ABORTED, c.getStatus());
        assertEquals(Collections.singletonList(boom), handled);

        // the dialog's rows: result icon, then step name, for a, b, f, c
        Component[] rows = dialog.statusArea.getComponents();
        // Eight components are two per step for four steps, the icon at an even index and the name
        // right after it; c, though skipped, gets the failure icon at index 6.
        assertEquals(8, rows.length);
        assertEquals("a", ((JLabel) rows[1]).getText());
        assertResult(dialog.successIcon, rows[0]);
        assertResult(dialog.successIcon, rows[2]);
        assertResult(dialog.failureIcon, rows[4]);
        assertResult(dialog.failureIcon, rows[6]);
    }

    @Test
    public void theDialogShowsWithoutStepsAndKeepsOneRowPerStep() throws Exception {
        DefaultProgressDialog empty = new DefaultProgressDialog((java.awt.Frame) null, null);
        // Showing and removing a dialog that was given no steps must not fail.
        empty.showProgressDialog();
        empty.removeProgressDialog();

        // steps given at construction are replaced by those the handler reports
        DefaultProgressDialog dialog = new DefaultProgressDialog((java.awt.Frame) null, null, new String[] {"a", "b"});
        CommandHandler handler = new CommandHandler();
        handler.add(new Step("a", null), "a");
        handler.add(new Step("b", null), "b");
        handler.addProgressListener(dialog);
        handler.start();
        handler.join(10000);

        Component[] rows = dialog.statusArea.getComponents();
        // Four components are the two reported steps with two components each, so the two names
        // given at construction add no rows of their own.
        assertEquals(4, rows.length);
        assertResult(dialog.successIcon, rows[0]);
        assertResult(dialog.successIcon, rows[2]);
    }

    private static void assertResult(Icon expected, Component resultLabel) {
        // assertSame checks for the dialog's very icon object, not an equal one.
        assertSame(expected, ((JLabel) resultLabel).getIcon());
    }

    @Test
    public void cancelStopsTheRunningCommandAndSkipsTheRest() throws Exception {
        // The latch makes requestCancel come only after waiting is running, so next has not
        // started yet.
        final CountDownLatch started = new CountDownLatch(1);
        CommandTemplate waiting = new CommandTemplate() {
            protected void execute(Map values) throws Throwable {
                started.countDown();
                // Polls the cancel flag every 10 ms and then throws CommandAbortedException, which
                // leaves the command ABORTED.
                while (!cancelExecution) {
                    Thread.sleep(10);
                }
                throw new CommandAbortedException();
            }
        };
        Step next = new Step("next", null);
        CommandHandler handler = new CommandHandler();
        handler.add(waiting);
        handler.add(next);
        handler.start();
        started.await(10, TimeUnit.SECONDS);
        handler.requestCancel();
        handler.join(10000);

        // The command running at cancel ends ABORTED; the one never started ends CANCELED.
        assertSame(CommandStatus.ABORTED, waiting.getStatus());
        assertSame(CommandStatus.CANCELED, next.getStatus());
    }
}
