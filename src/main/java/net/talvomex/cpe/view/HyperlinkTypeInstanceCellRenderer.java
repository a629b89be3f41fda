/*
 * Table cell renderer that shows a hyperlink type instance as hyperlink text built from its
 * rendered value and its link.
 */
package net.talvomex.cpe.view;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.plugins.HyperlinkLabel;
import net.talvomex.cpe.plugins.HyperlinkTypeInstance;

public class HyperlinkTypeInstanceCellRenderer extends TypeInstanceCellRenderer {
    protected void setRenderingValue(
        TypeInstance value)
    {
        // Any other TypeInstance throws ClassCastException here.
        HyperlinkTypeInstance hyperlinkTypeInstance = (HyperlinkTypeInstance) value;
        setText(HyperlinkLabel.generateHyperlinkText(hyperlinkTypeInstance.renderValue()
            .toString(), hyperlinkTypeInstance.getHyperlink()));
    }
}
