/*
 * Filters table rows by one column, through a titled Swing list of the distinct display values
 * found in each policy element's children of the given relative name. A localized "any" entry
 * always sits first in the list. getComponent builds the panel on its first call; later calls
 * rebuild the list model and restore the earlier selection. matchesFilter records the current
 * selection in selectedValues, and reApplySelections reads that record on the next getComponent
 * call, so selections survive a refresh only after at least one matchesFilter call.
 */
package net.talvomex.cml.cam;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.domadapter.PolicyElementDomAdapter;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.plugins.tableFilter.ColumnFilter;
import net.talvomex.cpe.view.RenderingValue;
import net.talvomex.gui.ImprovedListCellRenderer;

public  class DefaultCamColumnFilterImpl extends ColumnFilter {

	/**
	 * Always at index 0 of the model. Selecting it matches every element.
	 */
	protected static final String ANY_STRING = I18n.get("GUI", "UI.Filter.Any");

	protected  JPanel panel;

	protected JList list;

	/**
	 * The last selection captured by matchesFilter; it starts empty, so the first refresh restores
	 * nothing.
	 */
	protected List selectedValues = Collections.EMPTY_LIST;
	


	public DefaultCamColumnFilterImpl(String relativeName, String nameMappingPrefix) {
		super(relativeName, nameMappingPrefix);
	}


	/**
	 * On the first call index 0, the "any" entry, is selected, so initially no row is filtered
	 * out.
	 */
	public Component getComponent(List policyDomElements) {
		Collection listValues = getListValues(policyDomElements);
		if (panel == null) {
			panel = new JPanel(new BorderLayout());
			Border border = BorderFactory.createTitledBorder(getI18nValue("label"));
			panel.setBorder(border);

			list = new JList();
			list.setCellRenderer(new ImprovedListCellRenderer());
			refreshListModel(listValues);
			list.setSelectedIndex(0);

			JScrollPane scrollPane = new JScrollPane(list);
			panel.add(scrollPane, BorderLayout.CENTER);
		} else {
			refreshListModel(listValues);
			reApplySelections();
		}
		return panel;
	}


	/**
	 * The whole model is replaced, which drops the list's current selection; that is why
	 * getComponent calls reApplySelections afterwards.
	 */
	private void refreshListModel(Collection listValues) {
		DefaultListModel listModel = new DefaultListModel();
		listModel.addElement(ANY_STRING);
		Iterator it = listValues.iterator();
		while (it.hasNext()) {
			Object value = it.next();
			listModel.addElement(value);
		}
		this.list.setModel(listModel);
	}

	/**
	 * Each remembered value is looked up in the new model. A value no longer present in the data
	 * is appended at the end so that it stays selected. For example, with a remembered "Low" and a
	 * new model [Any, High, Medium], "Low" is added at index 3 and index 3 is selected.
	 */
	private void reApplySelections() {
		List selectedIndicies = new ArrayList();
		Iterator it = this.selectedValues.iterator();
		while (it.hasNext()) {
			Object selectedValue = it.next();
			int selectionIndex = ((DefaultListModel) list.getModel()).indexOf(selectedValue);
			if (selectionIndex > -1) {
				selectedIndicies.add(Integer.valueOf(selectionIndex));
			} else {
				((DefaultListModel) list.getModel()).addElement(selectedValue);
				int i = ((DefaultListModel) list.getModel()).indexOf(selectedValue);
				selectedIndicies.add(Integer.valueOf(i));
			}
		}
		setSelectedIndicies(selectedIndicies);
	}

	private void setSelectedIndicies(List selectedIndicies) {
		int[] selectedIndexArray = new int[selectedIndicies.size()];
		int i = 0;

		Iterator it = selectedIndicies.iterator();
		while (it.hasNext()) {
			Integer selectedIndex = (Integer) it.next();
			selectedIndexArray[i] = selectedIndex.intValue();
			i++;
		}
		this.list.setSelectedIndices(selectedIndexArray);

	}

	/**
	 * The case-insensitive TreeSet sorts the values and merges those that differ only in case.
	 * "high" and "High" give one entry, spelled as first seen.
	 */
	private Collection getListValues(List policyDomElements) {
		Collection listValues = new TreeSet(String.CASE_INSENSITIVE_ORDER);
		Iterator it = policyDomElements.iterator();
		while (it.hasNext()) {
			PolicyDomElement domElement = (PolicyDomElement) it.next();
			List children = domElement.getChildrenByRelativeName(this.relativeName);
			if (children.size() == 0)
				continue;
			listValues.addAll(getDisplayValues(children));
		}
		return listValues;
	}

	/**
	 * Children with no rendering value are skipped. Each child must be a PolicyElementDomAdapter,
	 * or the cast throws.
	 */
	protected Collection getDisplayValues(List children) {
		Collection displayValues = new TreeSet(String.CASE_INSENSITIVE_ORDER);
		Iterator it = children.iterator();
		while (it.hasNext()) {
			PolicyElementDomAdapter domAdapter = (PolicyElementDomAdapter) it.next();
			PolicyElement policyElement = domAdapter.getElement();
			RenderingValue renderingValue = policyElement.getRenderingValue();
			if (renderingValue != null) {
				displayValues.add(renderingValue.renderValue().toString());
			}
		}
		return displayValues;
	}

	/**
	 * If there is no list yet or nothing is selected, every element matches and the remembered
	 * selection is cleared.
	 */
	public boolean matchesFilter(PolicyDomElement element) {
		if ((this.list == null) || (this.list.getSelectedValues().length == 0)) {
			this.selectedValues = Collections.EMPTY_LIST;
			return true;
		}
		this.selectedValues = Arrays.asList(this.list.getSelectedValues());

		// ANY_STRING matches every element
		if (this.selectedValues.contains(ANY_STRING)) {
			return true;
		}

		List children = element.getChildrenByRelativeName(this.relativeName);

		Collection displayValues = getDisplayValues(children);

		Iterator it = this.selectedValues.iterator();
		while (it.hasNext()) {
			String selectedValue = (String) it.next();
			// An element matches if any selected value is among its children's display values. The
			// TreeSet makes this comparison ignore case.
			if (displayValues.contains(selectedValue)) {
				return true;
			}
		}
		return false;
	}
}
