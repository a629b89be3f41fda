/*
 * Renders a table cell holding a policy element by taking the element's rendering value and
 * handing it to a delegate renderer. The delegate is looked up by the exact class of that value,
 * with a shared text-and-image renderer as the fallback. The resulting component is then disabled
 * when the element is disabled or read-only.
 */
package net.talvomex.cpe.view;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.gui.table.ListTableCellRenderer;
import net.talvomex.gui.table.RowHighlightColorHandler;

/**
 * Renders a policy element in a table cell by delegating to a renderer
 * chosen by the class of the element's rendering value.
 */
public class PolicyElementTableCellRenderer implements TableCellRenderer
{
	private static final TextAndImageTableCellRenderer DEFAULT_RENDERER = new TextAndImageTableCellRenderer();
	/**
	 * Shared by every instance. It is keyed by exact class, so a subclass of a mapped value class
	 * gets the default renderer.
	 */
	private static Map rendererMap = new HashMap();
	
	static
	{
		rendererMap.put(ListRenderingValue.class,
				new ListTableCellRenderer(new TextAndImageListCellRenderer()) {
					public Component getTableCellRendererComponent(
							JTable table, Object value, boolean isSelected,
							boolean hasFocus, int row, int col) {
						JComponent comp = (JComponent)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
						
						// Highlighting is applied after super has built the component, so it acts
						// on the finished list renderer output.
						RowHighlightColorHandler.configureRendererComponent(table, isSelected, row, comp);
						RowHighlightColorHandler.setRowHighlight(isSelected, table, row, comp);
						
						return comp;
					}
			});
	}
	
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
    {
    	// The cell value must be a PolicyElement; anything else fails this cast.
    	PolicyElement pe = (PolicyElement)value;
    	RenderingValue v = pe.getRenderingValue();

    	Component	c = getDelegateRenderer(v).getTableCellRendererComponent(table, v, isSelected, hasFocus, row, column);
        c.setEnabled(pe.isEnabled() && !pe.isReadOnly());
        
        return c;
    }

    private TableCellRenderer getDelegateRenderer(RenderingValue v)
    {
        TableCellRenderer r = (TableCellRenderer)rendererMap.get(v.getClass());
        
        if (r == null)
            r = DEFAULT_RENDERER;
        
        return r;
    }
}
