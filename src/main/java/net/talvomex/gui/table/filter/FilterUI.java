package net.talvomex.gui.table.filter;

import javax.swing.Action;
import javax.swing.JComponent;

import org.jdom.Element;

/**
 * The editor of one column filter, shown in the FilterEditorPanel. It turns what the user enters
 * into a Filter and shows a Filter again.
 *
 * @see Filter
 * @see AbstractFilterUI
 */
public interface FilterUI
{
    /**
     * @return the unique name of this view; filters made by this view carry the same name.
     */
    public String getName();

    /**
     * @return the name shown to the user.
     */
    public String getDisplayName();

    /**
     * @return the component in which the user edits the filter.
     */
    public JComponent getView();

    /**
     * @return <b>true</b> if the view holds a filter that should be applied.
     */
    public boolean isFilterEnabled();

    /**
     * @return the filter the view holds.
     */
    public Filter getFilter();

    /**
     * Shows the given filter in the view; <b>null</b> clears the view.
     * @param filter the filter to show.
     */
    public void setFilter(Filter filter);

    /**
     * @param filter a filter of this view.
     * @return a short text for the filter, the label of its button in the filter gutter.
     */
    public String shortHandNotation(Filter filter);

    /**
     * @param filter a filter of this view.
     * @return a full description of the filter, the tooltip of its button in the filter gutter.
     */
    public String longHandNotation(Filter filter);

    /**
     * @param filterElement an element written by {@link Filter#toElement()}.
     * @return the filter the element describes.
     * @throws Exception if the element cannot be read.
     */
    public Filter restoreFilter(Element filterElement) throws Exception;

    /**
     * @return <b>true</b> if what the view holds makes a valid filter.
     */
    public boolean verifyFilter();

    /**
     * @return the message shown when {@link #verifyFilter()} fails.
     */
    public String getVerificationWarning();

    /**
     * @param helpAction the action the editor's Help button runs for this view.
     */
    public void setHelpAction(Action helpAction);
}
