/*
 * Observer that sets ok on its StateMachineTest whenever any Observable notifies it.
 */
package net.talvomex.cpe.typecomponent;

import java.util.Observable;
import java.util.Observer;

final class StateMachineTest$1
	 implements Observer {

	final StateMachineTest test;

	StateMachineTest$1(StateMachineTest test) {
		super();
		this.test = test;
	}

	public void update(Observable o, Object ovl) {
		// Both arguments are ignored, and nothing here ever resets the flag.
		test.ok = true;
	}
}
