/*
 * Tracks whether the user has edited any input on a panel. It listens to the panel for added and
 * removed children, and hooks each text field, combo box, list or check box as it arrives. Every
 * edit, selection or item event sets one shared flag, which callers read with isDirty and reset
 * with clearDirtyFlag, for example after saving. Only children added to the panel itself after
 * construction are seen, so create the monitor before the fields are added. Other check boxes and
 * lists can be hooked by hand through addCheckBox or addList.
 */
package net.talvomex.gui;

import java.awt.Component;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Monitor JComponents for changes and keeps track of whether or not the user
 * has made any changes or not.
 */
public class DirtyMonitor implements ContainerListener, DocumentListener,
		ListDataListener, ListSelectionListener, ChangeListener, ItemListener {
	private boolean isDirty;

	private boolean listenToSelectionChanges = true;

	private boolean listenToModelChanges = true;

	/**
	 * The two flags decide which list events count as edits. They are set once here and read by
	 * both addList and removeList, so a list is unhooked with the same listeners it was hooked
	 * with.
	 */
	public DirtyMonitor(JPanel panel, boolean listenToSelectionChanges,
			boolean listenToModelChanges) {
		panel.addContainerListener(this);
		this.isDirty = false;
		this.listenToSelectionChanges = listenToSelectionChanges;
		this.listenToModelChanges = listenToModelChanges;
	}

	public DirtyMonitor(JPanel panel) {
		this(panel, true, true);
	}

	public boolean isDirty() {
		return isDirty;
	}

	public void clearDirtyFlag() {
		isDirty = false;
	}

	/**
	 * Dispatches on the concrete child type and ignores any other component, including a nested
	 * panel. Fields inside such a panel go untracked unless they are added by hand.
	 */
	public void componentAdded(ContainerEvent e) {
		Component comp = e.getChild();

		if (comp instanceof JTextField) {
			JTextField field = (JTextField) comp;
			addTextField(field);
		} else if (comp instanceof JComboBox) {
			JComboBox box = (JComboBox) comp;
			addComboBox(box);
		} else if (comp instanceof JList) {
			JList list = (JList) comp;
			addList(list);
		} else if (comp instanceof JCheckBox) {
			JCheckBox box = (JCheckBox) comp;
			addCheckBox(box);
		}
	}

	/**
	 * Mirrors componentAdded, so a removed child stops marking the monitor dirty.
	 */
	public void componentRemoved(ContainerEvent e) {
		Component comp = e.getChild();

		if (comp instanceof JTextField) {
			JTextField field = (JTextField) comp;
			removeTextField(field);
		} else if (comp instanceof JComboBox) {
			JComboBox box = (JComboBox) comp;
			removeComboBox(box);
		} else if (comp instanceof JList) {
			JList list = (JList) comp;
			removeList(list);
		} else if (comp instanceof JCheckBox) {
			JCheckBox box = (JCheckBox) comp;
			removeCheckBox(box);
		}
	}

	/**
	 * Public, so a box that is not a direct child of the panel can be tracked by hand.
	 * itemStateChanged fires only when the selection changes, not on press or rollover.
	 */
	public void addCheckBox(JCheckBox box) {
		box.addItemListener(this);
	}

	public void removeCheckBox(JCheckBox box) {
		box.removeItemListener(this);
	}

	private void addTextField(JTextField field) {
		field.getDocument().addDocumentListener(this);
	}

	private void addComboBox(JComboBox box) {
		box.addItemListener(this);
	}

	/**
	 * Hooks the model present at call time. With both flags true, both adding an element and
	 * changing the selection mark the monitor dirty.
	 */
	public void addList(JList list) {
		if (listenToModelChanges)
			list.getModel().addListDataListener(this);
		if (listenToSelectionChanges)
			list.addListSelectionListener(this);
	}

	private void removeTextField(JTextField field) {
		field.getDocument().removeDocumentListener(this);
	}

	private void removeComboBox(JComboBox box) {
		box.removeItemListener(this);
	}

	private void removeList(JList list) {
		if (listenToModelChanges)
			list.getModel().removeListDataListener(this);
		if (listenToSelectionChanges)
			list.removeListSelectionListener(this);
	}

	/**
	 * Each callback from here down only sets the flag, so any single event marks the monitor dirty
	 * until clearDirtyFlag is called, even one caused by code rather than the user.
	 */
	public void insertUpdate(DocumentEvent e) {
		isDirty = true;
	}

	public void removeUpdate(DocumentEvent e) {
		isDirty = true;
	}

	public void changedUpdate(DocumentEvent e) {
		isDirty = true;
	}

	public void intervalAdded(ListDataEvent e) {
		isDirty = true;
	}

	public void intervalRemoved(ListDataEvent e) {
		isDirty = true;
	}

	public void contentsChanged(ListDataEvent e) {
		isDirty = true;
	}

	public void valueChanged(ListSelectionEvent e) {
		isDirty = true;
	}

	public void stateChanged(ChangeEvent e) {
		isDirty = true;
	}

	public void itemStateChanged(ItemEvent e) {
		isDirty = true;
	}
}
