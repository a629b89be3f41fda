/*
 * Sets the test's ok flag on every update, so a StateMachineTest can check that observers were
 * notified.
 */
package net.talvomex.cpe.typecomponent;

import java.util.Observable;
import java.util.Observer;

final class StateMachineTestObserver implements Observer {

    private final StateMachineTest test;

    StateMachineTestObserver(StateMachineTest test) {
        this.test = test;
    }

    public void update(Observable o, Object obj) {
        test.ok = true;
    }

}
