package net.talvomex.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;

/**
 * Checks text before it is inserted into a text component's document, and gives back the part
 * that may be inserted.
 *
 * @see MaxLengthValidationFilter
 * @see RegularExpressionValidationFilter
 */
public interface ValidationFilter
{
    /**
     * @param doc - the document the text goes into.
     * @param offs - the offset at which the text is inserted.
     * @param str - the text to insert.
     * @param attr - the attributes of the inserted text.
     * @return the text to insert instead; an empty string inserts nothing.
     */
    public String filterInsertion(Document doc, int offs, String str, AttributeSet attr);
}
