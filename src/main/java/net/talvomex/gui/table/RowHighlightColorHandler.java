package net.talvomex.gui.table;

import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.SystemColor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;

import net.talvomex.util.ColorUtil;

/**
 * Alternating row colors and selection colors for table renderers. All state is static and shared
 * by every table.
 */
public class RowHighlightColorHandler
	{
	/**
	 * Ui Delegate using "Table.gridColor"
	 */
	public static final String TABLE_GRIDCOLOR_PROPERTY = "Table.gridColor";
	
	/**
	 * Ui Delegate using "Table.background"
	 */
	public static final String TABLE_BG_PROPERTY = "Table.background";
	
	/**
	 * Ui Delegate using "Table.backgroundHighlight"
	 */
	public static final String TABLE_BG_HIGHLIGHT_PROPERTY = "Table.backgroundHighlight";
	
	/**
	 * Ui Delegate using "textText"
	 */
	public static final String TABLE_FG_TEXT_PROPERTY = "textText";
	
	  // text and row background UI Colors
    private static Color TEXT_COLOR, ODD_ROW_COLOR, EVEN_ROW_COLOR;
    
    
    /**
     * Border surround amount.
     */
    public static final int BORDER_SURROUND = 2;
    
    /**
     * Border left amount.
     */
    public static final int BORDER_LEFT = BORDER_SURROUND + 4;
    
    /**
     * One border instance is shared by every component this handler configures.
     */
    private static Border border = BorderFactory.createEmptyBorder(BORDER_SURROUND, BORDER_LEFT, BORDER_SURROUND, BORDER_SURROUND);

	/**
	 * Darkens the table background by 5% to get the highlight row color.
	 */
	private static final double PERCENT_REDUCE = .05;

	/**
	 * Hookup listening to UIManager table gridLines changes
	 */
	public static void 
	hookup(UIDefaults defaults) 
		{
		// establish highlight color
		createHighlightColor( defaults );
		
		// listen for UI changes
		defaults.addPropertyChangeListener( RowHighlightColorHandler.HIGHLIGHT_COLOR_LISTENER );
		}
	
	/**
	 * Listener for the Table gridlines color changed... Recreate the highlight color.
	 * Table.gridColor
	 */
	private static final PropertyChangeListener HIGHLIGHT_COLOR_LISTENER = new PropertyChangeListener()
	{
		public void propertyChange(PropertyChangeEvent evt) 
			{
			// Only a change to the grid color key recomputes the colors. Changing Table.background
			// alone does not.
			if( evt.getPropertyName().equals( TABLE_GRIDCOLOR_PROPERTY ) )
				{
				// The source is cast to UIDefaults because this listener is only registered on the
				// defaults passed to hookup.
				createHighlightColor( (UIDefaults)evt.getSource() );
				}
			}
	};
    
	/**
	 * Create the highlight color by darkening the table background color.
	 */
	private static void 
	createHighlightColor( UIDefaults defaults )
		{
		// foreground UI Color
		TEXT_COLOR = UIManager.getLookAndFeelDefaults().getColor(TABLE_FG_TEXT_PROPERTY);
		
        // Background Colors
        EVEN_ROW_COLOR = UIManager.getLookAndFeelDefaults().getColor( TABLE_BG_PROPERTY );
        defaults.put(TABLE_BG_HIGHLIGHT_PROPERTY,
        				ColorUtil.darken( EVEN_ROW_COLOR, PERCENT_REDUCE ));
        // The color is read back from the same defaults table it was stored in.
        ODD_ROW_COLOR = defaults.getColor( TABLE_BG_HIGHLIGHT_PROPERTY );		
		}
    
    /**
     * Set color decorations as appropriate.
     */
    public static void
    configureRendererComponent( JTable table, boolean isSelected, int row, JComponent comp )
    	{
    	// set border right and left margins
    	comp.setBorder( border );
    	// Widens the component by BORDER_LEFT (6 px) to make room for the larger left inset.
    	comp.setSize( comp.getWidth() + BORDER_LEFT, comp.getHeight() );
    	
		// if selected color it
		if( isSelected )
			{
			// if table has focus
			if( table == KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() )				
				{
				// color appropriately
				comp.setBackground( table.getSelectionBackground() );
				comp.setForeground( table.getSelectionForeground() );
				}
			else
				{
				// color for focus switch
				comp.setBackground( SystemColor.control );
				// A selected row in a table that is not the permanent focus owner uses the system
				// control color.
				comp.setForeground( table.getForeground() );
				}
			}
		else 						
			{	
			// set color
			comp.setBackground( getBgColor( row, table.getBackground().getAlpha() ) );
			// Uses the look-and-feel text color, unlike setRowHighlight, which uses the table's
			// foreground.
			comp.setForeground( TEXT_COLOR );
			}	
    	}
    
    /**
     * Set color decorations as appropriate.
     */
    public static void
    setRowHighlight( boolean isSelected, JTable table, int row, JComponent comp )
    	{
		// if selected color it
		if( isSelected )
			{
			comp.setBackground( table.getSelectionBackground() );
			comp.setForeground( table.getSelectionForeground() );
			}
		else 						
			{	
			// Unlike configureRendererComponent, this keeps the stored color's own alpha.
			comp.setBackground( getBgColor( row ) );
			comp.setForeground( table.getForeground() );
			}			
    	}
    
    public static Color
    getBgColor(int row, int alpha)
    	{
		// Parity counts rows from 1. Row index 0 is odd and gets the darkened color, while row
		// index 1 is even and gets the plain background.
		if( (row+1)%2 == 0 ) // even number
			{
			// Both colors are null until hookup runs, so callers then set a null background.
			if( EVEN_ROW_COLOR == null )
				return null;
			else
				return new Color( EVEN_ROW_COLOR.getRed(), EVEN_ROW_COLOR.getGreen(), EVEN_ROW_COLOR.getBlue(), alpha );
			}
		else // odd number
			{
			if( ODD_ROW_COLOR == null )
				return null;
			else
				return new Color( ODD_ROW_COLOR.getRed(), ODD_ROW_COLOR.getGreen(), ODD_ROW_COLOR.getBlue(), alpha );
			}
    	}
    
    public static Color
    getBgColor(int row)
    	{
		if( (row+1)%2 == 0 ) // even number
			return EVEN_ROW_COLOR;
		else // odd number
			return ODD_ROW_COLOR;
    	}
	}
