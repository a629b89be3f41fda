package net.talvomex.gui.table.filter;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.talvomex.gui.i18n.I18n;

/**
 * The FilterGutter allows the user to see all current Filters in context with one another, as
 * well as see their common attribute of where they are being applied. Hovering over the Filter
 * button will have a Tool Tip with the full Filter values displayed. Clicking on the button will perform
 * the appropriate filter.
 * 
 */
public class FilterGutter extends JPanel	
{
	/**
	 * Filter table where the filters are actually applied
	 */	
	AbstractFilterTable filterTable;
	
	/**
	 * Model which stores Filters.
	 */
	FilterModel filterModel;
	
	JButton forward;
	JButton backward;

	// swing components which facilitate the scrolling
	JViewport filterViewport;
	JPanel filterGutter;
	
	// label that initially displays the instructions to the user about how to use this gutter
	JLabel filterLabel;
	
    /**
     * key used to store the name of the concrete filter view associated with a button in a JCOmponent's
     * client properties in the filter gutter.
     */
    protected static final String FILTER_VIEW_NAME = "currentFilterView";
	//************************************************************************************************************	
	//  INIT
	//************************************************************************************************************
	
	public FilterGutter(AbstractFilterTable table, FilterModel aModel)
	{
		filterTable = table;
	    this.filterModel = aModel;
	    
	    double[][] sizes = {{TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED}, 
						  { TableLayout.PREFERRED}};
		setLayout(new TableLayout(sizes));		
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		forward = createScrollingButton(new AbstractAction(">")
        {
            public void actionPerformed(ActionEvent e)
            {
                Rectangle viewport = filterViewport.getViewRect();
                Dimension viewSize = filterViewport.getViewSize();
                // Advance one page while a full page remains beyond it; otherwise stop with the
                // right edge flush. Example: with a view 1000 wide and a viewport 300 wide, x goes
                // 0, 300, 600, then 700.
                int newx = viewport.x + 2 * viewport.width < viewSize.width ?  viewport.x + viewport.width : viewSize.width - viewport.width;
                filterViewport.setViewPosition(new Point(newx, viewport.y));
            }});
		
		backward = createScrollingButton(new AbstractAction("<")
        {
            public void actionPerformed(ActionEvent e)
            {
                Rectangle view = filterViewport.getViewRect();
                // Go back one page, or to 0 when less than a page remains. Example: with a width
                // of 300, x 700 becomes 400 and x 250 becomes 0.
                int newx = view.x > view.width ?  view.x - view.width : 0;
                filterViewport.setViewPosition(new Point(newx, view.y));
            }});
		
		filterLabel = new JLabel(I18n.getInstance().getString("FilterInstructions"));
		filterLabel.setBorder(BorderFactory.createEmptyBorder(2,4,2,2));
		filterLabel.setOpaque(true);
		// Uses the panel's own background so the instructions stand out against the gray gutter.
		filterLabel.setBackground(getBackground());
		
		filterGutter = new JPanel(new FlowLayout(FlowLayout.LEFT));
		filterGutter.setBackground(Color.GRAY);
		
		filterViewport = new JViewport();		
		filterViewport.setView(filterGutter);
		
		filterViewport.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				Dimension view = filterViewport.getViewSize();					
				Rectangle visible = filterViewport.getViewRect();
				// Both scrolling buttons are enabled only while the gutter content is wider than
				// the visible area. The listener runs on every viewport change, including resizes.
				if (view.getWidth() > visible.getWidth())
				{
					forward.setEnabled(true);
					backward.setEnabled(true);
				}
				else
				{
					forward.setEnabled(false);
					backward.setEnabled(false);
				}	
			}				
		});		
		updateGutter();
		add(backward, "0 0");
		add(filterViewport, "1 0");
		add(forward, "2 0");
	}
	
//************************************************************************************************************	
//  UTILITY METHODS
//************************************************************************************************************		
	
	private JButton createScrollingButton(Action action)
	{
	    JButton button = new JButton(action);
	    // No horizontal margin keeps the arrow buttons narrow.
	    button.setMargin(new Insets(2,0,2,0));
	    return button;
	}
	
	/**
	 * Updates the filter gutter based on the current state of filters in this table.
	 */
	public void updateGutter()
	{
	   // New filters are added before stale ones are removed. The instruction label is put back
	   // only when the gutter is left with no components.
	   addNewFilters();
	   removeOldFilters(); 
	   if(this.filterGutter.getComponentCount() < 1)
	   {
	       this.filterGutter.add(this.filterLabel);
	   }
	   this.filterGutter.revalidate();
	   this.filterGutter.repaint();
	}
	
	/**
	 * Executes an update of the gutter view in which non-existent filters are removed
	 * from filter gutter, to avoid dangling references. 
	 */
	private void removeOldFilters()
	{
		// getComponents() returns a copy, so removing children inside the loop does not skip any.
		Component[] comps = this.filterGutter.getComponents();
		for(int i=0; i<comps.length; i++)
		{
		    JComponent current = (JComponent)comps[i];
		    String filterName = (String)current.getClientProperty(FILTER_VIEW_NAME);
		    if(this.filterModel.getFilter(filterName) == null)
		    {
		    	this.filterGutter.remove(current);
		    }    			
		}
	}
	
	/**
	 * Executes an update of the filter gutter view. Filters which do not already have a button
	 * in the gutter get one added; existing buttons get their tool tip refreshed.
	 */
	private void addNewFilters()
	{   
		// The iterator yields filter names, which are then resolved to filters.
		Iterator i = this.filterModel.getAllFilters();
		while(i.hasNext())
		{
			String filtername = (String)i.next();
			Filter filter = this.filterModel.getFilter(filtername);
			JComponent comp = getFilterButtonFor(filter);
			if (comp == null)
			{
				filterGutter.add(createFilterButton(filter));
			}
			else
			{
				// An existing button keeps its action; only its tool tip is rewritten from the
				// current filter values.
				FilterUI filterUI = this.filterModel.getFilterUI(filter.getFilterViewName());
				comp.setToolTipText(filterUI.longHandNotation(filter));
			}
		}
	}
	
	/**
	 * Returns an already existing JComponent whose client properties pair FILTER_VIEW_NAME with
	 * the view name of the filter.
	 * @param filter - the filter to look up.
	 * @return the matching component, or null if there is none.
	 */
	private JComponent getFilterButtonFor(Filter filter)
	{
		Component[] comps = this.filterGutter.getComponents();
		for(int i=0; i<comps.length; i++)
		{
		    // Every gutter child is cast to JComponent. Children without a view name never match,
		    // and matching ignores case.
		    JComponent current = (JComponent)comps[i];
		    String filterName = (String)current.getClientProperty(FILTER_VIEW_NAME);
		    if(filterName != null && filterName.equalsIgnoreCase(filter.getFilterViewName()))
		    {
		        return current;
		    }
		}
		return null;
	}
	
	/**
	 * Creates a gutter button for the given filter.
	 * @param filter - the filter the button represents.
	 * @return the new button.
	 */
	private JButton createFilterButton(Filter filter)
	{		
		FilterUI filterUI = this.filterModel.getFilterUI(filter.getFilterViewName());
		JButton filterButton = new JButton();
		filterButton.setFocusPainted(false);
		FilterAction filterAction = new FilterAction(filterUI.shortHandNotation(filter), filterTable);
		// The view name goes on the action and, below, on the button. The gutter's own lookups
		// read only the button's client property.
		filterAction.putValue(FILTER_VIEW_NAME, filter.getFilterViewName());			
		filterButton.setAction(filterAction);
		// Set after setAction, which configures the tool tip from the action and would otherwise
		// replace this text.
		filterButton.setToolTipText(filterUI.longHandNotation(filter));	
		filterButton.putClientProperty(FILTER_VIEW_NAME, filter.getFilterViewName());
		return filterButton;		
	}	
}
