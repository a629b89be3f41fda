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
 * The FilterEditorPanel is an editor UI for all Filters. It lets the user work with filters through
 * a consistent interface.
 */
public class FilterEditorPanel extends JPanel implements ItemListener
{
	/**
	 * Image which represents a filter applied in the ui.
	 */
	static ImageIcon filterIcon; 
	
	/**
	 * Model which stores all Filters.
	 */
	FilterModel filterModel;
	
	/**
	 * Dropdown in the editor that listes all the possible FilterUIs which can be altered.
	 */
	JComboBox filterCombo;
	
	/**
	 * Panel where the individual views of the FilterUIs are displayed.
	 */
	JPanel filterView;
	
	/**
	 * CardLayout for filterView.
	 */
	CardLayout filterViewLayout;
	
	/**
	 * Current Filter Editor view displayed by filterView
	 */
	FilterUI current;
	
	private static final String CLEAR_FILTER_ACTION_KEY = "clear";
	
//************************************************************************************************************	
//  INIT
//************************************************************************************************************	
	
	/**
	 * Constructs an editor panel for the FilterUIs of the given model.
	 * @param aModel - the FilterModel whose FilterUIs are edited.
	 */
	public FilterEditorPanel(FilterModel aModel)
	{
	    this.filterModel = aModel;
	    // The icon is static and loaded once for all editor panels.
	    initFilterIcon();
	    
	    double[][] sizes = {{TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, TableLayout.FILL}, 
				   			{TableLayout.PREFERRED, 10.0, TableLayout.FILL, 10, TableLayout.PREFERRED}};
		setLayout(new TableLayout(sizes));		
		setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		JLabel filterLabel = new JLabel(I18n.getInstance().getString("filterLabel"));

		this.filterViewLayout = new CardLayout();		
		this.filterView = new JPanel(this.filterViewLayout);
		this.filterView.setFocusable(false);
		
	    DefaultComboBoxModel comboModel = new DefaultComboBoxModel();
		filterCombo = new JComboBox(comboModel);
		// Widen the combo to at least the width of twenty digits, so short display names do not
		// leave it too narrow to read.
		FontMetrics metrics = filterCombo.getFontMetrics(filterCombo.getFont());
		Rectangle2D bounds = metrics.getStringBounds("12345678901234567890", filterCombo.getGraphics());
		Dimension dim = filterCombo.getPreferredSize();		
		dim.setSize(Math.max(bounds.getWidth(), dim.getWidth()), dim.getHeight());
		filterCombo.setPreferredSize(dim);
				
		// Combo items are FilterUIs. Each shows its display name, plus the filter icon when that
		// UI has a filter set.
		filterCombo.setRenderer(new DefaultListCellRenderer()
		{
			
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{				
				// The superclass call applies selection colours and font before the text and icon
				// are replaced.
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);				
				FilterUI filterUI = (FilterUI)value;
				setText(filterUI.getDisplayName());								
				if (filterUI.isFilterEnabled())
				{
					setIcon(filterIcon);
				}
				else
				{
					setIcon(null);
				}				
				return this;
			}				
		});
		// The listener is registered before the combo is filled. Adding the first element to the
		// empty model selects it, which fires itemStateChanged and makes that FilterUI current.
		filterCombo.addItemListener(this);
		initFilterEditor();
		        
        Action reset = new AbstractAction(I18n.getInstance().getString("clearAction"))
        {
            public void actionPerformed(ActionEvent e)
            {
                // Both actions use current, which stays null if the model has no FilterUIs;
                // invoking them then throws NullPointerException.
                current.setFilter(null);
            }            
        };
        
        Action help = new AbstractAction(I18n.getInstance().getString("iss.help"))
        {
            public void actionPerformed(ActionEvent e)
            {
                // Help comes from a "help" action in the current view's action map, if one is
                // registered. Otherwise a warning dialog says none exists.
                JComponent comp = current.getView();
                Action action = comp.getActionMap().get("help");
                if(action != null)
                {
                    action.actionPerformed(e);
                }
                else
                {
                    JOptionPane.showMessageDialog(FilterEditorPanel.this, I18n.getInstance().getString("iss.filter.nohelp"), I18n.getInstance().getString("iss.filter.nohelp.title"), JOptionPane.WARNING_MESSAGE);
                }
            }            
        };
        getActionMap().put(CLEAR_FILTER_ACTION_KEY, reset);
        getActionMap().put("help", help);
        
		
		add(filterLabel, "0 0");
		add(filterCombo, "2 0");
		// The card panel spans all four columns of the fill row.
		add(filterView, "0 2 3 2");
	}

//************************************************************************************************************	
//  UTILITY METHODS
//************************************************************************************************************
	/**
	 * Initializes the filterIcon so a color image which visibly represents there is a
	 * filter applied to some column in the table.
	 */
	private void initFilterIcon()
	{
	    if (filterIcon == null)
	    {
	        filterIcon = new ImageIcon(getClass().getResource("/net/talvomex/gui/table/filter/filter.png")); 
	    }
	}
	
	/**
	 * Populates the filterView panel and the combo with the FilterUIs from the filterModel,
	 * then loads the FilterUIs through the filterModel.
	 */
	public void initFilterEditor()
	{
	    // The combo and the card panel are cleared first, so calling this again rebuilds them
	    // without duplicates.
	    DefaultComboBoxModel comboModel = (DefaultComboBoxModel)filterCombo.getModel();
	    comboModel.removeAllElements();
	    filterView.removeAll();
	    
	    Iterator i = filterModel.getAllFilterUIs().iterator();
	    while (i.hasNext())
	    {
	        FilterUI filterUI = (FilterUI)i.next();
            // Card names come from getName(), so each FilterUI's name must be unique. Every view
            // is built here before loadFilterUI() runs, so components a FilterUI creates lazily in
            // getView() exist by then.
            filterView.add(filterUI.getView(), filterUI.getName());
	        comboModel.addElement(filterUI);
	    }	
	    
	    filterModel.loadFilterUI();
	}
	
	public void setCurrentView(FilterUI filterUI)
	{
	    this.current = filterUI;
	    filterViewLayout.show(filterView, filterUI.getName());
	    filterView.setBorder(BorderFactory.createTitledBorder(filterUI.getDisplayName()));
	    // Selecting the item fires itemStateChanged, which returns early because current already
	    // equals it.
	    filterCombo.setSelectedItem(current);	    
	}
		
//************************************************************************************************************	
//  INTERFACE METHODS
//************************************************************************************************************	
	/** 
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	public void itemStateChanged(ItemEvent e)
	{
		FilterUI filterUI = (FilterUI)e.getItem();
		// Skipping the current UI avoids redrawing the same card. It also ends the chain started
		// by setCurrentView's own setSelectedItem call.
		if (filterUI.equals(current))
		{
		    return;
		}
		setCurrentView(filterUI);
	}

	/**
	 * Commits the changes by saving the FilterUIs through the filterModel.
	 */
	public void commitChanges()
	{
	    this.filterModel.saveFilterUI();
	}
	
	public Action getClearAction()
	{
	    return getActionMap().get(CLEAR_FILTER_ACTION_KEY);
	}
	
	/**
	 * Displays the verification warning of the given FilterUI.
     * @param parent
	 * @param filterUI
	 */
	protected void showFilterWarning(JComponent parent, FilterUI filterUI)
	{
		JOptionPane.showMessageDialog(parent,
									  filterUI.getVerificationWarning(),
									  I18n.getInstance().getString("filterVerification.title"),
									  JOptionPane.WARNING_MESSAGE);			    
	}
	
	/**
	 * Calls each FilterUI's verifyFilter() method.
	 * @return <b>true</b> if all FilterUIs pass verification; otherwise <b>false</b>.
	 */	
	protected boolean verifyFilters(JComponent parent) 
	{
		Iterator i = filterModel.filterColumnMap.values().iterator();
		while (i.hasNext())
		{ 
			FilterUI filterUI = (FilterUI)i.next();
			if (!filterUI.verifyFilter())
			{
			    setCurrentView(filterUI);
			    showFilterWarning(parent, filterUI);
				return false;
			}
		}
		return true;
	}

	public Action getHelpAction()
    {
        return getActionMap().get("help");
    }
}
