/*
 * Column filter that shows a titled list of the distinct rendered values found under relativeName
 * across the given elements, preceded by an "any" entry. matchesFilter reads the list's current
 * selection, stores it in selectedValues, and accepts an element if any of its children renders to
 * a selected value. A later getComponent call rebuilds the list model and reselects the values
 * stored by the last matchesFilter call, so the selection survives a reopened dialog only after a
 * filtering pass.
 */
package net.talvomex.cpe.plugins.tableFilter;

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
import javax.swing.border.TitledBorder;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.domadapter.PolicyElementDomAdapter;
import net.talvomex.cpe.view.RenderingValue;
import net.talvomex.gui.ImprovedListCellRenderer;

public class DefaultColumnFilterImpl extends ColumnFilter
{
   protected static final String ANY_STRING = I18n.get("GUI", "UI.Filter.Any");
   protected JPanel panel;

   protected JList list;
   /**
    * Starts empty, so a second getComponent before any matchesFilter call reselects nothing.
    */
   protected List selectedValues = Collections.EMPTY_LIST;

   /**
    * Constructor for DefaultColumnFilterImpl.
    *
    * @param relativeName
    */
   public DefaultColumnFilterImpl(String relativeName, String nameMappingPrefix)
   {
      super(relativeName, nameMappingPrefix);
   }

   public Component getComponent(List elements)
   {
      Collection listValues = getListValues(elements);
      // The panel and list are built once and reused; later calls only swap the list model.
      if(panel==null)
      {
         panel = new JPanel(new BorderLayout());
         TitledBorder titledBorder = BorderFactory.createTitledBorder(getI18nValue("label"));
         panel.setBorder(titledBorder);

         list = new JList();
         list.setCellRenderer(new ImprovedListCellRenderer());
         refreshListModel(listValues);
         // Index 0 is always ANY_STRING, so a new list starts out matching every element.
         list.setSelectedIndex(0);
         JScrollPane scrollPane = new JScrollPane(list);
         panel.add(scrollPane, BorderLayout.CENTER);
      }
      else
      {
         refreshListModel(listValues);
         // Replacing the model at the line above drops the old selection, so it is restored here
         // by value.
         reApplySelections();
      }

      return panel;
   }


   private void refreshListModel(Collection listValues)
   {
      DefaultListModel listModel = new DefaultListModel();
      // ANY_STRING goes first; the values follow in their case-insensitive sorted order.
      listModel.addElement(ANY_STRING);

      Iterator it = listValues.iterator();
      while(it.hasNext())
      {
         listModel.addElement(it.next());
      }
      list.setModel(listModel);
   }

   private void reApplySelections()
   {
      List selectedIndices = new ArrayList();
      Iterator it = selectedValues.iterator();
      while(it.hasNext())
      {
         Object value = it.next();
         int index = ((DefaultListModel)list.getModel()).indexOf(value);
         // A selected value that no longer occurs among the current values is appended to the end
         // of the model, so it stays selectable and selected.
         if(index>-1)
         {
            selectedIndices.add(new Integer(index));
         }
         else
         {
            ((DefaultListModel)list.getModel()).addElement(value);
            index = ((DefaultListModel)list.getModel()).indexOf(value);
            selectedIndices.add(new Integer(index));
         }
      }

      setSelectedIndicies(selectedIndices);
   }

   private void setSelectedIndicies(List selectedIndices)
   {
      // JList wants a primitive int array, so the Integer list is unboxed in order.
      int selection[] = new int[selectedIndices.size()];
      int i=0;
      Iterator iter = selectedIndices.iterator();
      while(iter.hasNext())
      {
         Integer index = (Integer)iter.next();
         selection[i]=index.intValue();
         i++;
      }
      list.setSelectedIndices(selection);
   }


   private Collection getListValues(List domElements)
   {
      // The case-insensitive TreeSet sorts values and merges ones differing only in case: "abc"
      // and "ABC" give one entry, whichever was added first.
      Collection values = new TreeSet(String.CASE_INSENSITIVE_ORDER);
      Iterator iter = domElements.iterator();
      while(iter.hasNext())
      {
         PolicyDomElement cpePolicyDomElement = (PolicyDomElement)iter.next();
         List children = cpePolicyDomElement.getChildrenByRelativeName(relativeName);
         // Elements with no such child add no values.
         if(children.size()==0)
            continue;

         values.addAll(getDisplayValues(children));
      }
      return values;
   }

   protected Collection getDisplayValues(List children)
   {
      Collection values = new TreeSet(String.CASE_INSENSITIVE_ORDER);
      Iterator iter = children.iterator();
      while(iter.hasNext())
      {
         // Each child must be a PolicyElementDomAdapter; children whose rendering value is null
         // add nothing.
         RenderingValue renderingValue = ((PolicyElementDomAdapter)iter.next()).getElement().getRenderingValue();
         if(renderingValue!=null)
            values.add(renderingValue.renderValue().toString());
      }
      return values;
   }


   public boolean matchesFilter(PolicyDomElement domElement)
   {
      // With no list yet (never shown) or an empty selection, the stored selection is cleared and
      // every element passes.
      if(list !=null && list.getSelectedValues().length!=0)
      {
         selectedValues = Arrays.asList(list.getSelectedValues());
      }
      else
      {
         selectedValues = Collections.EMPTY_LIST;
         return true;
      }

      // Choosing "any" passes every element, even when other values are selected with it.
      if(selectedValues.contains(ANY_STRING))
         return true;

      List children = domElement.getChildrenByRelativeName(relativeName);
      Collection displayValues = getDisplayValues(children);
      String[] chosenSelections = (String[])selectedValues.toArray(new String[]{});
      for(int i=0; i<chosenSelections.length; i++)
      {
         // displayValues uses a case-insensitive comparator, so a selected "foo" matches a child
         // rendered as "FOO".
         if(displayValues.contains(chosenSelections[i]))
            return true;
      }
      return false;
   }
}
