/*
 * Builds a Swing panel, created on first use, where the user enters a pattern, picks case
 * sensitivity and whether the pattern is a regular expression, and can test a regular expression
 * against sample text by highlighting its first match. getView must run before isFilterEnabled,
 * getFilter, setFilter or any test, since those read the fields that getView creates. getFilter
 * turns the pattern text and both check box states into a RegularExpressionFilter, setFilter
 * copies one back into the fields, and restoreFilter rebuilds one from a saved XML element.
 */
package net.talvomex.gui.table.filter;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;

import net.talvomex.gui.JLabelArea;
import net.talvomex.gui.i18n.I18n;

import org.jdom.Element;

public class RegularExpressionFilterUI extends AbstractFilterUI {

	JPanel filterView;
	JTextField patternField;
	JTextField testField;
	JLabelArea testPatternExplanation;
	JButton testButton;
	JCheckBox regularExpressionCheckBox;
	JCheckBox caseSensitiveCheckBox;
	
	Object activeHighlight;
	
	public RegularExpressionFilterUI(String name, String aDisplayName) {
		super(name, aDisplayName);
	}
	
	@Override
	public JComponent getView() {
		// The panel is built only once, so later calls return the same components and the fields
		// keep pointing at what is on screen.
		if (filterView==null) {
			filterView = new JPanel();
			JPanel entryPanel = new JPanel();
			//create the edit text field
			patternField = new JTextField(20);
			JLabel textLabel = new JLabel(I18n.getInstance().getString("PatternLabel"));
			textLabel.setLabelFor(patternField);
			//create a checkbox for case sensitivity
			caseSensitiveCheckBox = new JCheckBox(I18n.getInstance().getString("CaseSensitive.text"));
			//create a checkBox for using a regular expression
			regularExpressionCheckBox = new JCheckBox(I18n.getInstance().getString("RegularExpression.text"));
			// The listener reads testField and testButton, which are created further down; this
			// works because it only fires on a later state change, after both exist.
			regularExpressionCheckBox.addChangeListener(new ChangeListener() {
			
				@Override
				public void stateChanged(ChangeEvent e) {
					testField.setEnabled(regularExpressionCheckBox.isSelected());
					testButton.setEnabled(regularExpressionCheckBox.isSelected());					
				}});
			//create an explanation label
			testPatternExplanation = new JLabelArea(I18n.getInstance().getString("RegularExpression.test.details"));
			//create an edit text field to test the pattern
			testField = new JTextField(20);
			JLabel testLabel = new JLabel(I18n.getInstance().getString("TestLabel"));
			testLabel.setLabelFor(testField);
			//create a test button
			testButton = new JButton(new AbstractAction(I18n.getInstance().getString("TestButton.text")) {

				@Override
				public void actionPerformed(ActionEvent e) {
					testExpression();
				}});
			//the test field cannot be used until regular expressions are selected
			testField.setEnabled(false);
			// Both start disabled to match the unchecked regular expression box, since the
			// listener only reacts to changes.
			testButton.setEnabled(false);
			//put the entryPanel together
			double[][] sizes = {{TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED, 5, TableLayout.PREFERRED}, 
				               {TableLayout.PREFERRED, 10, TableLayout.PREFERRED,10,TableLayout.PREFERRED}};
			// Components sit in columns 0, 2, 4 and 6 and rows 0, 2 and 4, with 5 pixel column
			// gaps and 10 pixel row gaps; the pattern field spans columns 2 to 6.
			entryPanel.setLayout(new TableLayout(sizes));
			entryPanel.add(textLabel, "0 0 ");
			entryPanel.add(patternField, "2 0 6 0");
			entryPanel.add(caseSensitiveCheckBox, "2 2");
			entryPanel.add(regularExpressionCheckBox, "4 2");
			entryPanel.add(testLabel, "0 4");
			entryPanel.add(testField, "2 4 4 4");
			entryPanel.add(testButton, "6 4");
			// Gives the explanation the entry panel's preferred width and its own minimum height.
			testPatternExplanation.setSize((int)entryPanel.getPreferredSize().getWidth(),
										   (int)testPatternExplanation.getMinimumSize().getHeight());
			//put the whole panel together.
			filterView.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
			filterView.setLayout(new BorderLayout(0,10));
			filterView.add(entryPanel, BorderLayout.PAGE_START);
			filterView.add(testPatternExplanation, BorderLayout.CENTER);
		}
		return filterView;
	}
	
	private void testExpression() {
		// Old highlights are cleared first so only the latest test result is shown; nothing else
		// happens when the regular expression box is unchecked.
		testField.getHighlighter().removeAllHighlights();
		if (regularExpressionCheckBox.isSelected()) {
			// Flags stay 0 for a case-sensitive match; CASE_INSENSITIVE is added only when the
			// case box is unchecked.
			int flags = 0;
			if (!caseSensitiveCheckBox.isSelected()) {
				flags = Pattern.CASE_INSENSITIVE;
			}
			Pattern pattern;
			try {
				pattern = Pattern.compile(patternField.getText(), flags);
			} catch (PatternSyntaxException pse) {
				// An invalid pattern shows the syntax message and returns before any matching.
				JOptionPane.showMessageDialog(filterView,
											  pse.getMessage(),
											  I18n.getInstance().getString("PatternFailedToMatch.title"),
											  JOptionPane.WARNING_MESSAGE);
				return;
			}
			Matcher matcher = pattern.matcher(testField.getText());
			// find looks for the first match anywhere in the text, not a whole-text match: pattern
			// "b+" on "abbc" gives start 1 and end 3, so only "bb" turns green.
			if (matcher.find()) {
				try {
					testField.getHighlighter().addHighlight(matcher.start(),
					   	                                    matcher.end(),
					   	                                    new DefaultHighlighter.DefaultHighlightPainter(Color.green));
				} catch (BadLocationException ble){}
			} else {
				JOptionPane.showMessageDialog(filterView,
											  I18n.getInstance().getString("PatternFailedToMatch"),
											  I18n.getInstance().getString("PatternFailedToMatch.title"),
											  JOptionPane.WARNING_MESSAGE);
			}
		}
	}

	@Override
	public boolean isFilterEnabled() {
		// Any non-empty pattern counts as enabled, whatever the check boxes say.
		return patternField.getText()!=null && patternField.getText().length()>0;
	}

	@Override
	public Filter getFilter() {
		// An empty pattern yields null, the same test isFilterEnabled uses.
		if (patternField.getText()!=null && patternField.getText().length()>0) {
			return new RegularExpressionFilter(getName(),
								    	   	   patternField.getText(),
								    	   	   regularExpressionCheckBox.isSelected(),
								    	   	   caseSensitiveCheckBox.isSelected());
		} else {
			return null;
		}
	}
	
	@Override
	public void setFilter(Filter aFilter) {
		if (aFilter!=null) {
			// The cast means only a RegularExpressionFilter may be passed; any other Filter type
			// throws ClassCastException.
			RegularExpressionFilter filter = (RegularExpressionFilter)aFilter;
			String pattern = filter.getPattern();
			patternField.setText(pattern);
			regularExpressionCheckBox.setSelected(filter.isRegularExpression());
			caseSensitiveCheckBox.setSelected(filter.isCaseSensitive());
			// Selecting the restored pattern lets the user overwrite it by typing.
			patternField.selectAll();
		} else {
			// A null filter resets every field, including the test text, to its unset state.
			regularExpressionCheckBox.setSelected(false);
			caseSensitiveCheckBox.setSelected(false);
			testField.setText(null);
			patternField.setText(null);
		}
	}

	@Override
	public String longHandNotation(Filter filter) {
		RegularExpressionFilter regEx = (RegularExpressionFilter) filter;
		String regPattern = I18n.getInstance().getString("RegExLongHandPattern");
		// The filter's long-hand text becomes argument {0} of the localized pattern.
		return MessageFormat.format(regPattern, regEx.getLongHandNotation());
	}

	@Override
	public Filter restoreFilter(Element filterElement) throws IOException {
		return new RegularExpressionFilter(filterElement);
	}	
}
