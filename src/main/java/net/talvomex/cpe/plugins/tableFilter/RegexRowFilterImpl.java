/*
 * Row filter whose component is a five-row text area for a regular expression. An element passes
 * when the rendered text of any of its visible table elements matches the pattern. The text area
 * is created once and reused, so typed text persists across getComponent calls, each of which
 * wraps it in a new panel. The pattern is read again on every matchesFilter call, so filtering
 * uses whatever text the field holds at that moment.
 */
package net.talvomex.cpe.plugins.tableFilter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.domadapter.CompositePolicyElementDomAdapter;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.type.SinglePattern;
import net.talvomex.util.StringUtil;

public class RegexRowFilterImpl extends RowFilter
{
   JTextArea regexField;

   public RegexRowFilterImpl()
   {
      regexField = new JTextArea();
      regexField.setRows(5);
   }

   public Component getComponent(List elements)
   {
      JPanel comp = new JPanel(new BorderLayout());
      comp.setBorder(BorderFactory.createTitledBorder(I18n.get("GUI", "UI.Filter.regex.label")));
      regexField.setBorder(BorderFactory.createEtchedBorder());
      comp.add(new JScrollPane(regexField), BorderLayout.CENTER);
      return comp;
   }

   public boolean matchesFilter(PolicyDomElement domElement)
   {
      // Empty text matches every row. The pattern is compiled case-insensitively, so matching
      // ignores case.
      if (regexField.getText().toLowerCase().equals(""))
      {
         return true;
      }
      // Line breaks are stripped so a pattern typed over several lines becomes one expression.
      String regex = "(?i)" + StringUtil.stripCRLF(regexField.getText());

      SinglePattern sType = new SinglePattern(regex);
      // One compiled pattern is reused for all visible elements of this row.
      Iterator it = getVisibleElements(domElement);

      while (it.hasNext())
      {
         // Returns at the first visible element that matches; later elements are not checked.
         if (sType.match(((PolicyElement)it.next()).getRenderingValue().renderValue().toString().toLowerCase()))
         {
            return true;
         }
      }
      return false;
   }

   private Iterator getVisibleElements(PolicyDomElement domElement)
   {
      // Requires a CompositePolicyElementDomAdapter, as FilterTableModel passes; other element
      // types fail the cast.
      return ((CompositePolicyElementDomAdapter)domElement).getCompositePolicyElement().collectVisibleTableElements().iterator();
   }

}
