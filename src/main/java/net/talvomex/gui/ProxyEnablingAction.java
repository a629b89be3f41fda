/*
 * Takes the place of a named ActionMap entry. It keeps the action previously registered under that
 * name and forwards both property reads and invocations to it.
 */
package net.talvomex.gui;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;

public class ProxyEnablingAction extends EnablingAction {
	private Action delegateAction;

	public ProxyEnablingAction(String actionName, JComponent component) {
		ActionMap actionMap = component.getActionMap();
		delegateAction = actionMap.get(actionName);
		actionMap.put(actionName, this);
	}

	public Object getValue(String s) {
		return delegateAction.getValue(s);
	}

	public void actionPerformed(ActionEvent e) {
		delegateAction.actionPerformed(e);
	}
}
