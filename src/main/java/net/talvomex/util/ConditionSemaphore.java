package net.talvomex.util;

/*
	Holds a boolean state shared between threads. Threads can set it, read it,
	or block until it reaches a wanted value.

	example usage:
	ConditionSemaphore cond1 = new ConditionSemaphore(false);
	sets:
	cond1.set(true);
	gets:
	if( cond1.get() == true) { do something }
	blocks/requires:
	cond1.waitFor(state, timeoutMs)
	ex:
	cond1.waitFor(true, 1000)
	- it would wait, for a condition of true, for 1 second before a timeout exception
	example:

	public void run() {
		try {
		while(true) {
			cond.waitFor(true, 100000);
			//do something
			cond.set(false);
		}
		} catch (Exception e) {}
	}
*/

public class ConditionSemaphore{

	private boolean state;

	public ConditionSemaphore(boolean state) {
		this.state = state;
	}

	/**
	 * notifyAll wakes every waiter so each one re-checks its own trigger state.
	 */
	public synchronized void set(boolean state)   {
		this.state = state;
        notifyAll();
    }

	public synchronized boolean get()  {
		return state;
    }

	//will throw if not matching for timeout millis; a timeout of 0 returns at once
	public synchronized void waitFor(boolean triggerState, long timeout ) throws Exception {

        if ((timeout == 0L) || (state == triggerState)) {
            return;
		}

        // The deadline is fixed once, so wakeups that do not reach the wanted state never extend
        // the total wait.
        long expires = System.currentTimeMillis() + timeout;
        while (state != triggerState) {
            long remaining = expires - System.currentTimeMillis();
            if (remaining <= 0) {
                throw new Exception("Timed out.");
			}
			// wait releases the monitor so set() can run. remaining is always positive here,
			// because wait(0) would block with no limit.
			wait(remaining);
		}
	}
}
