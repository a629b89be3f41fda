package net.talvomex.cpe.view;

import org.eclipse.swt.widgets.Display;

/**
 * An SwtEventThread runs the SWT event loop on a dedicated background thread,
 * so that the SWT display is driven from that thread while the rest of the
 * application continues to use Swing as the primary GUI technology.
 */
public class SwtEventThread {
	
	/**
	 * Created on the first getDisplay call. The constructor does not return until the event thread
	 * has set the display.
	 */
	private static SwtEventThread instance;
	
	private static Display display;
	
	private Object displaySetLock = new Object();
	
	public static Display getDisplay() {
		if(instance == null) {
			instance = new SwtEventThread();
		}
		return display;
	}
	
	private SwtEventThread() {
		Thread swtEventThread = new Thread(new Runnable() {
			
			public void run() {
				// The display is created on the new thread, so that thread owns it and must run
				// its event loop.
				synchronized(SwtEventThread.this.displaySetLock) {
					SwtEventThread.display = Display.getDefault();
					SwtEventThread.this.displaySetLock.notifyAll();
				}
				// The event loop is entered only when this thread is the one that owns the
				// display.
				if(Display.findDisplay(Thread.currentThread()) != SwtEventThread.display) {
					throw new RuntimeException("Not SWT event thread");
				}
				swtEventLoop();
			}	
		},"SwtEventThread");
		// The lock is taken before the thread starts, so its notifyAll cannot fire before this
		// wait begins. Waiting releases the lock, and the wait ends once the display is set.
		synchronized(displaySetLock) {
			try {
				swtEventThread.start();
				displaySetLock.wait();
			} catch(InterruptedException exc) {
				throw new RuntimeException(exc.getMessage());
			}
		}
		
	}
	
	private void swtEventLoop() {
		// Never ends. The thread sleeps whenever no SWT event is pending.
		while(true) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
}
