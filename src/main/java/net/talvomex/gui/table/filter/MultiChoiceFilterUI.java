/*
 * Offers a check-box list of choices; the checked items become a MultiChoiceFilter. The view is
 * built lazily. addChoice, setChoices, setCellRenderer and removeAll call getView themselves,
 * while the other methods that use listBox or listModel assume it has already been built. The same
 * comparison strategy is given to every filter this class creates or restores and is used in
 * setFilter. That way filter values and list items are compared in the same terms.
 */
package net.talvomex.gui.table.filter;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

import net.talvomex.gui.CheckBoxListCellEditor;
import net.talvomex.gui.CheckBoxListCellRenderer;
import net.talvomex.gui.CheckBoxListDataModel;
import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.i18n.I18n;

import org.jdom.Element;

public class MultiChoiceFilterUI extends AbstractFilterUI {

    protected JList listBox;

    protected CheckBoxListDataModel listModel;

    JPanel view;

    FilterComparisonStrategy strategy;

    public MultiChoiceFilterUI(String name, String aDisplayName) {
        super(name, aDisplayName);
        strategy = new DefaultFilterComparisonStrategy();
    }

    public MultiChoiceFilterUI(String name, String aDisplayName, FilterComparisonStrategy strategy) {
        super(name, aDisplayName);
        this.strategy = strategy;
    }

    public JComponent getView() {
        if (view == null) {
            listModel = new CheckBoxListDataModel();
            listBox = new JList(listModel);

            listBox.setCellRenderer(new CheckBoxListCellRenderer());
            listBox.addMouseListener(new CheckBoxListCellEditor(listBox));

            view = new JPanel(new BorderLayout());
            view.add(new JScrollPane(listBox), BorderLayout.CENTER);

            view.add(getSelectAllPanel(), BorderLayout.SOUTH);
            view.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        }
        return view;
    }

    private JComponent getSelectAllPanel() {
        JPanel panel = new JPanel();
        // Columns are stretch, gap, preferred, margin; rows are gap, preferred. "Select all" is
        // right-aligned in the stretching column and "Deselect all" sits in column 2.
        double[][] sizes = { { TableLayout.FILL, 10, TableLayout.PREFERRED, 5 }, { 5, TableLayout.PREFERRED } };
        TableLayout layout = new TableLayout(sizes);
        panel.setLayout(layout);
        HyperlinkLabel selectAllLabel = new HyperlinkLabel(I18n.getInstance().getString("SelectAll"),
                new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        listModel.setSelected(listModel.getOriginalList());
                    }
                });
        panel.add(selectAllLabel, "0,1,r,b");

        HyperlinkLabel deselectAllLabel = new HyperlinkLabel(I18n.getInstance().getString("DeselectAll"),
                new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        listModel.clearSelections();
                    }
                });

        panel.add(deselectAllLabel, "2,1,r,c");
        return panel;
    }

    public boolean isFilterEnabled() {
        // Active as soon as at least one choice is checked.
        return !listModel.isEmptySelection();
    }

    public Filter getFilter() {
        // The filter constructor maps each checked item through strategy.getComparisonValue, so
        // the filter stores comparison values, not the items themselves.
        return new MultiChoiceFilter(getName(), listModel.getSelected(), strategy);
    }

    /**
     * The filter holds comparison values, so each list item is converted by the same strategy
     * before equals. The first matching item is checked for each value, and values with no
     * matching item are skipped. A non-null filter must be a MultiChoiceFilter.
     */
    public void setFilter(Filter filter) {
        if (filter != null) {
            listModel.clearSelections();
            MultiChoiceFilter mf = (MultiChoiceFilter) filter;

            Iterator i = mf.getList().iterator();
            while (i.hasNext()) {
                Object choice = i.next();
                for (int index = 0; index < listModel.size(); index++) {
                    Object obj = listModel.get(index);
                    if (strategy.getComparisonValue(obj).equals(choice)) {
                        listModel.setSelected(index, true);
                        break;
                    }
                }
            }
        } else {
            listModel.clearSelections();
        }
    }

    public String longHandNotation(Filter filter) {
        // Returns null, not the empty string the IP filter editor uses.
        return null;
    }

    public void addChoice(Object obj) {
        getView();

        listModel.add(obj);
    }

    public void setChoices(List list) {
        getView();

        listModel.clear();
        listModel.addAll(list);
    }

    /**
     * The renderer installed by getView is a CheckBoxListCellRenderer. The given renderer becomes
     * its delegate, so the check boxes stay, and the cast fails if listBox's renderer has been
     * replaced directly.
     */
    public void setCellRenderer(ListCellRenderer renderer) {
        getView();
        // first get the original delegate list cell renderer, then set the new one.
        CheckBoxListCellRenderer checkBoxRenderer = (CheckBoxListCellRenderer) listBox.getCellRenderer();
        checkBoxRenderer.setDelegate(renderer);
    }

    /**
     * @return Returns the list's cell renderer.
     */
    public ListCellRenderer getCellRenderer() {
        // Returns the check-box wrapper, not the delegate passed to setCellRenderer.
        return listBox.getCellRenderer();
    }

    public Filter restoreFilter(Element filterElement) throws Exception {
        // The stored values are read from the element, and the strategy is kept for later
        // comparisons in filter.
        return new MultiChoiceFilter(filterElement, strategy);
    }

    /**
     * Clear the list model.
     */
    public void removeAll() {
        getView();

        listModel.clear();
    }

    public CheckBoxListDataModel getModel() {
        return listModel;
    }

    // Delegate the layout orientation to the JList.
    public void setLayoutOrientation(int layoutOrientation) {
        // Requires the view, since listBox is created only in getView.
        listBox.setLayoutOrientation(layoutOrientation);
    }

    public void setVisibleRowCount(int rowCount) {
        listBox.setVisibleRowCount(rowCount);
    }

}
