package net.talvomex.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.talvomex.gui.i18n.I18n;
import net.talvomex.util.StringUtil;

/**
 * Search field above an OrderedSelectionChooser. This panel is the chooser's filter while the
 * search text is non-empty.
 */
public class SearchableOrderedSelectionChooser extends JPanel implements SelectionFilter {

	public static interface TextRenderer {
		public String getText(Object item);
	}
	
	private OrderedSelectionChooser chooser;
	private JTextField searchInput;
	
	private String searchString = "";
	
	public SearchableOrderedSelectionChooser(OrderedSelectionChooser chooser) {
		this.chooser = chooser;
		
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		searchInput = new JTextField(20);
		
		doSearchLayout();
		installSearchListener();
	}
	
	/**
	 * Show only those values in the allItems list that match the search criteria
	 */
	protected void doSearch(){
		searchString = searchInput.getText();
		if (StringUtil.isNullOrEmpty(searchString)) {
			// clear filter
			chooser.setSelectionFilter(null);
			chooser.setAvailableItemsTitle(I18n.getInstance().getString("UI.Available"));
		} else {
			//set selection filter
			chooser.setSelectionFilter(this);		
			chooser.setAvailableItemsTitle(I18n.getInstance().getString("UI.AvailableMatched", new String[] {searchString}));
		}

		// Lower-cased after the title is set, so the title shows the text as typed. Matching is
		// case-insensitive because both sides are lower-cased.
		searchString = searchString.toLowerCase();

		// Runs last, so any filtering it triggers uses the new lower-cased searchString.
		chooser.updateViewableAvailableItems();
	}
	
	/**
	 * Return true if the searchString matches the textValue
	 * @param textValue
	 * @param searchString
	 * @return true if the textValue matches the text
	 */
	protected boolean stringMatches(String textValue, String searchString){
		// Plain substring test. Subclasses may override it to match differently.
		return textValue.indexOf(searchString) >= 0;
	}

	/**
	 * Returns true if the listValue matches the text 
	 * @param listValue
	 * @param searchString
	 * @return true if the display text of listValue matches the text
	 */
	private boolean objectMatches(Object listValue, String searchString) {
		// The display text must be non-null, because it is lower-cased here.
		String textValue = chooser.getAvailableDisplayText(listValue);
		return stringMatches(textValue.toLowerCase(), searchString); 
	}

	private void installSearchListener() {
		// The search runs when the field fires its action, such as on Enter, not on every
		// keystroke.
		searchInput.addActionListener( new ActionListener(){		
		    public void actionPerformed(ActionEvent e){
	            doSearch();
	        }
		});
	}

	private void doSearchLayout() {
		JPanel searchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		searchPanel.add(new JLabel(I18n.getInstance().getString("UI.Search")));
		searchPanel.add(searchInput);
		
		// BoxLayout ignores these constraints. The search row is on top only because it is added
		// first.
		add(searchPanel, BorderLayout.NORTH);
		add(chooser, BorderLayout.CENTER);
	}

	/**
	 * Returns a new list in the source order and leaves allItems unchanged.
	 */
	public Collection filterItems(Collection allItems) {
		List newSelected = new ArrayList();
		
		for (Iterator iterator = allItems.iterator(); iterator.hasNext();) {
			Object o = iterator.next();
			if (objectMatches(o, searchString)) {
				newSelected.add(o);
			}
		}
		return newSelected;
	}
}
