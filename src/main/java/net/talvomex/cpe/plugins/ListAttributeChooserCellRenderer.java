/*
 * Shows each list value as the display text of the policy element the type instance maps it to,
 * while DefaultListCellRenderer still supplies selection colours and focus border.
 */
package net.talvomex.cpe.plugins;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import net.talvomex.cpe.api.dom.PolicyDomElement;

public class ListAttributeChooserCellRenderer extends DefaultListCellRenderer
{
    private ListAttributeChooserTypeInstance typeInstance;
    
    public ListAttributeChooserCellRenderer(ListAttributeChooserTypeInstance typeInstance)
    {
        this.typeInstance = typeInstance;
    }

    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected, boolean cellHasFocus)
    {
        // The superclass call sets colours and border first; the text it sets is then overwritten.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        PolicyDomElement element = typeInstance.getElementForValue(value);
        setText(typeInstance.getDisplayValueForElement(element));
        return this;
    }
}
