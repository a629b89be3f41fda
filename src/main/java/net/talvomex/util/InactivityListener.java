/*
 * Runs a one-shot Swing timer that calls a supplied Action once a set span passes without user
 * input. The start method registers a global AWT listener with the chosen event mask. That
 * listener restarts the timer on mouse clicks, mouse presses and typed keys, but only while the
 * timer is still running. After the action fires, nothing rearms the timer until start or
 * resetInterval is called, and Alt+L fires the action at once.
 */
package net.talvomex.util;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.Action;
import javax.swing.Timer;

import org.apache.log4j.Logger;

public class InactivityListener implements ActionListener, AWTEventListener
{
    /**
     * Motion events are delivered but never reset the timer.
     */
    public static final long KEY_EVENTS = AWTEvent.KEY_EVENT_MASK;
    public static final long MOUSE_EVENTS = AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK;
    public static final long USER_EVENTS = (KEY_EVENTS) | (MOUSE_EVENTS);

    private Action action;
    private int interval;
    private long eventMask;
    /**
     * Created in the field initializer with a zero delay, so it already exists when the
     * constructors call setIntervalInMillis.
     */
    private Timer timer = new Timer(0, this);
    Logger logger = Logger.getLogger(InactivityListener.class);

    public InactivityListener(Action action)
    {
	// Defaults to one minute of inactivity.
	this(action, 1);
    }

    public InactivityListener(Action action, int interval)
    {
	this(action, interval, USER_EVENTS);
    }

    public InactivityListener(Action action, int minutes, long eventMask)
    {
	setAction(action);
	setInterval(minutes);
	setEventMask(eventMask);
    }

    public void setAction(Action action)
    {
	this.action = action;
    }

    public void setInterval(int minutes)
    {
	// Uses int arithmetic, e.g. 5 minutes gives 300000 ms; values above 35791 minutes overflow
	// int.
	setIntervalInMillis(minutes * 60 * 1000);	
    }

    public void setIntervalInMillis(int interval)
    {
        this.interval = interval;
        timer.setInitialDelay(interval);
        timer.setDelay(interval);
    }

    public void setEventMask(long eventMask)
    {
	this.eventMask = eventMask;
    }

    public void start()
    {
	timer.setInitialDelay(interval);
	// One-shot, so after the action fires the timer stays stopped, which is what
	// didInactivityTimerTrigger reports.
	timer.setRepeats(false);
	timer.start();
	Toolkit.getDefaultToolkit().addAWTEventListener(this, eventMask);
    }

    public void stop()
    {
	Toolkit.getDefaultToolkit().removeAWTEventListener(this);
	timer.stop();
    }

    public boolean didInactivityTimerTrigger()
    {
        // True whenever the timer is not running, so it is also true before start, after stop,
        // after Alt+L and after a non-positive resetInterval.
        return !timer.isRunning();
    }

    public void actionPerformed(ActionEvent e)
    {
        if (logger.isDebugEnabled()) {
            logger.debug("timer.isRunning() = " + timer.isRunning());
        }

        action.actionPerformed(e);
    }

    public void eventDispatched(AWTEvent e)
    {
        // Alt+L triggers the inactivity action immediately
        if (e.getID() == KeyEvent.KEY_TYPED)
        {
            KeyEvent ke = (KeyEvent) e;
            if (ke.isAltDown() && (ke.getKeyChar() == 'L' || ke.getKeyChar() == 'l'))
            {
                // Stopping first keeps the restart check below from rearming the timer for this
                // same keystroke.
                timer.stop();
                // Routed through actionPerformed so the debug logging and the action run just as
                // on a timeout.
                actionPerformed(new ActionEvent(e.getSource(), 1, null));
            }
        }
        if (e.getID() == MouseEvent.MOUSE_CLICKED ||
            e.getID() == MouseEvent.MOUSE_PRESSED ||
            e.getID() == KeyEvent.KEY_TYPED)
        {
            // Events that arrive after the timer has fired do not rearm it.
            if (this.timer.isRunning())
            {
                this.timer.restart();
                if (logger.isDebugEnabled()) {
                    logger.debug("Event dispatched: " + e.toString());
                }
            }
        }
    }

    /**
     * Allow the interval of inactivity to be reset
     *
     * @param timeInMinutes
     */
    public void resetInterval(int timeInMinutes)
    {
        // A positive value sets the interval and starts or restarts the timer; zero or less stops
        // it, while the AWT listener stays registered.
        if (timeInMinutes > 0) {
            setInterval(timeInMinutes);
            if (this.timer.isRunning()) {
                this.timer.restart();
                if (logger.isDebugEnabled()) {
                    logger.debug("Restart: timer delay: " + this.timer.getDelay() + " initial delay: " + this.timer.getInitialDelay());
                }
            } else {
                this.timer.start();
                if (logger.isDebugEnabled()) {
                    logger.debug("Start: timer delay: " + this.timer.getDelay() + " initial delay: " + this.timer.getInitialDelay());
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debug("reset at " + new Date());
            }
        } else {
            if (this.timer.isRunning()) {
                this.timer.stop();
                if (logger.isDebugEnabled()) {
                    logger.debug("stopped at " + new Date());
                }                
            }
        }
    }

}
