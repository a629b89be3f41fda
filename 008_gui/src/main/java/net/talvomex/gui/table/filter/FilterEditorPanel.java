package net.talvomex.gui.table.filter;

import info.clearthought.layout.TableLayout;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.talvomex.gui.i18n.I18n;

/**
 * Component which manages {@link FilterUI}s by means of a {@link FilterModel}.<br>
 * The component shows in a combo box all {@link FilterUI}s and loads the
 * selected {@link FilterUI#getView()}.<br>
 * The component also provides an <code>clear</code> action which clears the current filter.
 * <p>In order of proceeding the filter editor is first initialized ({@link #initFilterEditor()})
 * and then the {@link #setCurrentView(FilterUI)} method loads the desired {@link FilterUI}.
 * 
 * @see AbstractFilterTable
 * @see FilterModel
 * @see FilterUI
 * @see #initFilterIcon()
 * @see #getClearAction()
 * @see #commitChanges()
 */
public class FilterEditorPanel extends JPanel implements ItemListener {

    /**
     * Shared by all panels and loaded once by initFilterIcon.
     */
    static ImageIcon filterIcon;

    FilterModel      filterModel;
    JComboBox        filterCombo;
    JPanel           filterView;
    CardLayout       filterViewLayout;
    FilterUI         current;

    private static final String CLEAR_FILTER_ACTION_KEY = "clear";

    /**
     * Creates an instance.
     * @param aModel the {@link FilterModel} which contains
     * the {@link FilterUI}s
     * @see AbstractFilterTable#initFilterEditor(FilterModel)
     */
    public FilterEditorPanel(FilterModel aModel) {
        filterModel = aModel;

        initFilterIcon();

        // Columns: label, 5 pixel gap, combo, and the rest filled. Rows: combo row, 10 pixel gap,
        // card area filling the height, 10 pixel gap, then a preferred-size row.
        double[][] sizes = { { -2, 5, -2, -1 }, { -2, 10, -1, 10, -2 } };

        setLayout(new TableLayout(sizes));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

        JLabel filterLabel = new JLabel(I18n.getInstance().getString("filterLabel"));
        filterViewLayout = new CardLayout();
        filterView = new JPanel(filterViewLayout);
        filterView.setFocusable(false);

        DefaultComboBoxModel comboModel = new DefaultComboBoxModel();
        filterCombo = new JComboBox(comboModel);

        FontMetrics metrics = filterCombo.getFontMetrics(filterCombo.getFont());
        // The width of twenty digits is the minimum combo width, so short display names do not
        // make it narrow.
        Rectangle2D bounds = metrics.getStringBounds("12345678901234567890", filterCombo.getGraphics());

        Dimension dim = filterCombo.getPreferredSize();
        dim.setSize(Math.max(bounds.getWidth(), dim.getWidth()), dim.getHeight());
        filterCombo.setPreferredSize(dim);

        filterCombo.setRenderer(new DefaultListCellRenderer() {

            public Component getListCellRendererComponent(JList list,
                                                          Object value,
                                                          int index,
                                                          boolean isSelected,
                                                          boolean cellHasFocus)
            {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                // Every combo entry is a FilterUI. isFilterEnabled is called on each render;
                // initFilterEditor calls getView on each UI before adding it, so UIs that build
                // their controls in getView are ready.
                FilterUI filterUI = (FilterUI) value;
                setText(filterUI.getDisplayName());

                if (filterUI.isFilterEnabled()) {
                    setIcon(filterIcon);
                }
                else {
                    setIcon(null);
                }

                return this;
            }
        });

        // The listener is added before the combo is filled. DefaultComboBoxModel selects the first
        // element added to an empty model, which fires itemStateChanged and sets current. The
        // clear and help actions rely on current being set.
        filterCombo.addItemListener(this);
        initFilterEditor();

        Action reset = new AbstractAction(I18n.getInstance().getString("clearAction")) {

            public void actionPerformed(ActionEvent e) {
                // Clears only the FilterUI currently shown.
                current.setFilter(null);
            }
        };

        Action help = new AbstractAction(I18n.getInstance().getString("iss.help")) {

            public void actionPerformed(ActionEvent e) {
                JComponent comp = current.getView();
                Action action = comp.getActionMap().get("help");
                // Falls back to a warning dialog when the current view has no "help" action (see
                // AbstractFilterUI.setHelpAction).
                if (action != null) {
                    action.actionPerformed(e);
                } else {
                    JOptionPane.showMessageDialog(FilterEditorPanel.this, I18n.getInstance().getString("iss.filter.nohelp"), I18n.getInstance().getString("iss.filter.nohelp.title"), JOptionPane.WARNING_MESSAGE);
                }
            }
        };

        getActionMap().put(CLEAR_FILTER_ACTION_KEY, reset);
        getActionMap().put("help", help);

        add(filterLabel, "0, 0");
        add(filterCombo, "2, 0");
        add(filterView, "0, 2, 3, 2");
    }

    /**
     * Loads the filter icon
     * @see #getClearAction()
     */
    private void initFilterIcon() {
        if (filterIcon == null) {
            filterIcon = new ImageIcon(getClass().getResource("/net/talvomex/gui/table/filter/filter.png"));
        }
    }

    /**
     * Adds all the {@link FilterUI}s from the FilterModel to the panel and calculates
     * the best width for the combobox.
     * <p>This method also loads the filter UIs again from the {@link FilterModel#loadFilterUI()} method.
     * <p>The {@link FilterUI}s have to implement the {@link FilterUI#getView()} method
     * in order that the proper comonent can be shown in the panel.
     * @see FilterModel
     */
    public void initFilterEditor() {
        DefaultComboBoxModel comboModel = (DefaultComboBoxModel) filterCombo.getModel();
        // Both the combo and the cards are emptied first, so calling this again does not add
        // duplicates.
        comboModel.removeAllElements();
        filterView.removeAll();

        for (Iterator i = filterModel.getAllFilterUIs().iterator(); i.hasNext();) {
            FilterUI filterUI = (FilterUI) i.next();
            // The card is named by getName, which setCurrentView uses to show it, so names must be
            // unique within the model.
            filterView.add(filterUI.getView(), filterUI.getName());
            comboModel.addElement(filterUI);

            FontMetrics metrics = filterCombo.getFontMetrics(filterCombo.getFont());
            Rectangle2D bounds = metrics.getStringBounds(filterUI.getDisplayName(), filterCombo.getGraphics());
            // The icon width counts only for UIs enabled at this moment. The preferred width only
            // grows: display name width plus icon plus 32 pixels, or the current width, whichever
            // is larger.
            int iconSize = filterUI.isFilterEnabled() ? filterIcon.getIconWidth() : 0;

            Dimension dim = filterCombo.getPreferredSize();
            dim.setSize(Math.max(bounds.getWidth() + iconSize + 32, dim.getWidth()), dim.getHeight());
            filterCombo.setPreferredSize(dim);

        }

        // Runs after all views and combo entries exist, so loaded state goes into UIs whose views
        // are already built.
        filterModel.loadFilterUI();
    }

    /**
     * Shows the view of the given {@link FilterUI} on the {@link CardLayout} and selects it in the combo box.
     * The {@link #itemStateChanged(ItemEvent)} method of the filter combo box which contains all the
     * {@link FilterUI}s calls this method.
     * @see #itemStateChanged(ItemEvent)
     */
    public void setCurrentView(FilterUI filterUI) {
        this.current = filterUI;
        filterViewLayout.show(filterView, filterUI.getName());
        filterView.setBorder(BorderFactory.createTitledBorder(filterUI.getDisplayName()));
        // setSelectedItem fires itemStateChanged. Because current is assigned first, that call
        // returns early instead of recursing.
        filterCombo.setSelectedItem(current);
    }

    /*
     * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
     */
    public void itemStateChanged(ItemEvent e) {
        FilterUI filterUI = (FilterUI) e.getItem();

        // A selection change fires a DESELECTED event for the old item, which equals current and
        // is ignored, and a SELECTED event for the new one.
        if (filterUI.equals(current)) return;

        setCurrentView(filterUI);
    }

    /**
     * Stores the changes in the {@link FilterModel} by calling {@link FilterModel#saveFilterUI()}.
     */
    public void commitChanges() {
        filterModel.saveFilterUI();
    }

    /**
     * Returns a {@link Action} which clears the current filter.
     * The action will set <code>null</code> to the current {@link FilterUI}.
     * <p>Calls {@link FilterUI#setFilter(Filter)} with <code>null</code>.
     * @return the clear {@link Action}
     * @see #getHelpAction()
     * @see FilterTableModel#clearFilter(String)
     */
    public Action getClearAction() {
        return getActionMap().get(CLEAR_FILTER_ACTION_KEY);
    }

    protected void showFilterWarning(JComponent parent, FilterUI filterUI) {
        JOptionPane.showMessageDialog(parent,
                                      filterUI.getVerificationWarning(),
                                      I18n.getInstance().getString("filterVerification.title"),
                                      JOptionPane.WARNING_MESSAGE);
    }

    protected boolean verifyFilters(JComponent parent) {
        // Stops at the first UI that fails verification; the remaining UIs are not checked.
        for (Iterator i = filterModel.filterColumnMap.values().iterator(); i.hasNext();) {
            FilterUI filterUI = (FilterUI) i.next();
            boolean value = filterUI.verifyFilter();

            if (!value) {
               // The failing UI is shown before the dialog so its inputs are visible with the
               // warning.
               setCurrentView(filterUI);
               showFilterWarning(parent, filterUI);
               return false;
            }
        }

        return true;
    }

    /**
     * @see #getClearAction()
     */
    public Action getHelpAction() {
        return getActionMap().get("help");
    }

}
