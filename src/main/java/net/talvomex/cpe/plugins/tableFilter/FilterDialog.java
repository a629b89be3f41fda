/*
 * Builds and shows the filter dialog for a list view. The list's displayable elements are wrapped
 * as DOM adapters, and each filter of the view's FilterTableModel builds its component from them;
 * the components go into a two-column grid. The first RowFilter found is taken out of the filter
 * list, shown above the grid, and appended back to the list before the dialog opens, so it ends up
 * last in filter order. The dialog is packed, clamped to the screen, then enlarged slightly.
 */
package net.talvomex.cpe.plugins.tableFilter;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.domadapter.CompositePolicyElementDomAdapter;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.view.ListPolicyElementView;
import net.talvomex.gui.SwingUtils;

public class FilterDialog
{
   /**
    * Fraction of the screen passed to SwingUtils.adjustWindowSizeToFitScreen.
    */
   private static final double MAX_SIZE_RATIO = 0.75;

   protected static List createPolicyDomElements(ListPolicyElement lpe)
   {
      List elements = new ArrayList();
      Iterator filteredElements = lpe.getDisplayableElements();
      while(filteredElements.hasNext())
      {
         CompositePolicyElement cpe = (CompositePolicyElement) filteredElements.next();
         elements.add(new CompositePolicyElementDomAdapter(cpe));
      }
      return elements;
   }

   /**
    * Returns the first RowFilter in list order, or null if there is none.
    */
   private static RowFilter findRowFilter(List filters)
   {

      Iterator fiter = filters.iterator();
      while(fiter.hasNext())
      {
         TableFilter tableFilter = (TableFilter) fiter.next();
         if(tableFilter instanceof RowFilter)
         {
            return (RowFilter) tableFilter;
         }
      }
      return null;
   }

   public static void showDialog(ListPolicyElementView view, ListPolicyElement lpe)
   {
      List filters = view.getFilterTableModel().getFilters();
      List lpeList = createPolicyDomElements(lpe);

      JPanel outterPanel = null;
      RowFilter rowFilter = findRowFilter(filters);
      // Must run before the grid size is computed, because it removes the row filter from filters
      // so the grid counts only the remaining filters.
      outterPanel = updateOutterPanelAsNeeded(rowFilter, filters, outterPanel, lpeList);
      int cols = 2;
      // Rows are rounded up: 5 filters give 5/2 = 2 plus 1 for the remainder, so 3 rows.
      int rows = filters.size() / cols;
      if((filters.size() % cols) > 0)
      {
         rows++;
      }

      JPanel innerPanel = new JPanel();
      innerPanel.setLayout(new GridLayout(rows, cols));
      Iterator it = filters.iterator();
      while(it.hasNext())
      {
         TableFilter tableFilter = (TableFilter) it.next();
         // Every filter builds its component from the same element list, so list-based filters
         // offer values from the currently displayable elements.
         innerPanel.add(wrapComponent(tableFilter.getComponent(lpeList)));
         
      }

      buildDialog(outterPanel, filters, rowFilter, innerPanel, view);
   }

   private static void buildDialog(JPanel outterPanel, List filters, RowFilter rowFilter, JPanel innerPanel,
                                   ListPolicyElementView view)
   {
      JPanel contentPanel;
      if(outterPanel!=null)
      {
         // Puts back the row filter removed earlier; filters is the model's own list, so the row
         // filter now sits at its end.
         filters.add(rowFilter);
         // The grid is stacked below the row filter panel in the vertical box.
         outterPanel.add(innerPanel);
         contentPanel = outterPanel;
      }
      else
      {
         contentPanel = innerPanel;
      }

      JDialog dialog = createDialog(contentPanel, view.getTopLevelAncestor(), I18n.get("GUI", "UI.FilterDialog.Title"));
      dialog.setVisible(true);
   }

   private static JPanel updateOutterPanelAsNeeded(RowFilter rowFilter, List filters, JPanel outterPanel, List lpeList)
   {
      if(rowFilter!=null)
      {
         filters.remove(rowFilter);
         outterPanel = new JPanel();
         outterPanel.setLayout(new BoxLayout(outterPanel, BoxLayout.Y_AXIS));
         outterPanel.setBorder(BorderFactory.createEmptyBorder());
         outterPanel.add(wrapComponent(rowFilter.getComponent(lpeList)));
         outterPanel.doLayout();
      }
      return outterPanel;
   }

   private static JPanel wrapComponent(Component component)
   {
      JPanel jPanel = new JPanel();
      jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.Y_AXIS));
      jPanel.add(component);
      // Pads each filter with 5 pixels above and below and 10 at the sides.
      jPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
      return jPanel;
   }

   /**
    * Creates a resizable dialog showing the given Component in a scroll pane,
    * sized to fit on the screen.
    *
    * @param comp       the content of the dialog
    * @param parent     the parent container the dialog is placed relative to
    * @param actionName title of the dialog
    * @return the created dialog
    */
   private static JDialog createDialog(Component comp, Container parent, String actionName)
   {

      // A scroll pane keeps content reachable when the screen clamp makes the dialog smaller than
      // its preferred size.
      JScrollPane jsp = new JScrollPane(comp);
      JOptionPane jop = new JOptionPane(jsp, JOptionPane.PLAIN_MESSAGE);
      JDialog dialog = jop.createDialog(parent, actionName);

      dialog.setResizable(true);
      // Packing first gives the preferred size that the clamp then limits; the 15-pixel growth
      // comes after the clamp.
      dialog.pack();
      dialog.setLocationRelativeTo(parent);
      limitDialogSize(dialog);
      adjustDialogSize(dialog);
      return dialog;
   }
   private static void adjustDialogSize(JDialog dialog)
   {
      dialog.setSize(dialog.getWidth()+15, dialog.getHeight()+15);
   }
   private static void limitDialogSize(JDialog dialog)
   {
      SwingUtils.adjustWindowSizeToFitScreen(dialog, MAX_SIZE_RATIO);

   }
}
