/*
 * Lets the user pick one value from a combo box whose first entry is a localized "all" item, and
 * turns the selection into a SingleChoiceFilter. Every method that changes the choices calls
 * getView first, so the model and box exist before use. Selecting the "all" item means the filter
 * is not enabled.
 */
package net.talvomex.gui.table.filter;

import info.clearthought.layout.TableLayout;

import java.text.MessageFormat;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import net.talvomex.gui.ComboDataModel;
import net.talvomex.gui.i18n.I18n;

import org.jdom.Element;

public class SingleChoiceFilterUI extends AbstractFilterUI {

	JComboBox choiceBox;
	ComboDataModel model;
	JPanel choicePanel;
	
	public SingleChoiceFilterUI(String name, String aDisplayName) {
		super(name, aDisplayName);
	}
	
	public void setCellRenderer(ListCellRenderer renderer) {
		getView();
		choiceBox.setRenderer(renderer);
	}
	
	public void addChoice(Object obj) {
		getView();
		model.add(obj);
	}
	
	public void setChoices(List list) {
		// Clearing the model also removes the "all" item, so after this call no entry reads as
		// disabled.
		getView();
		model.clear();
		model.addAll(list);
	}
	
	public void setChoicesInAdditionToDefault(List list) {
		// The "all" item is put back first so it stays at the top before the new choices.
		getView();
		model.clear();
		model.add(I18n.getInstance().getString("AllOption"));
		model.addAll(list);
	}
	
	@Override
	public JComponent getView() {
		if (choicePanel==null) {
			model = new ComboDataModel();
			model.add(I18n.getInstance().getString("AllOption"));
			choiceBox = new JComboBox(model);
			double[][] sizes = {{TableLayout.PREFERRED, 5, TableLayout.PREFERRED}, 
								{TableLayout.PREFERRED}};
			choicePanel = new JPanel(new TableLayout(sizes));
			choicePanel.add(new JLabel(getDisplayName()), "0 0");
			choicePanel.add(choiceBox, "2 0");
		}
		return choicePanel;
	}

	@Override
	public boolean isFilterEnabled() {
		// Only the localized "all" string counts as no filter; any other selected item enables it.
		return (!choiceBox.getSelectedItem().equals(I18n.getInstance().getString("AllOption")));
	}

	@Override
	public Filter getFilter() {
		// The filter is built from whatever is selected, the "all" item included.
		return new SingleChoiceFilter(getName(), choiceBox.getSelectedItem());
	}

	@Override
	public void setFilter(Filter filter) {
		if (filter==null) {
			choiceBox.setSelectedItem(I18n.getInstance().getString("AllOption"));
		} else {
			choiceBox.setSelectedItem(((SingleChoiceFilter)filter).getChoice());
		}
	}

	@Override
	public String longHandNotation(Filter filter) {
		SingleChoiceFilter choice = (SingleChoiceFilter)filter;
		// The chosen value becomes argument {0} of the localized pattern.
		return MessageFormat.format(I18n.getInstance().getString("SingleChoicePattern"), choice.getChoice());
	}

	@Override
	public Filter restoreFilter(Element filterElement) throws Exception {
		// The SingleChoiceFilter constructor reads the first child element's class and value
		// attributes and rebuilds the choice through that class's String constructor.
		return new SingleChoiceFilter(filterElement);
	}

}
