package net.talvomex.cpe.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicGraphicsUtils;

import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.model.SelectedCategoryList;
import net.talvomex.cpe.schema.CategoryGroupFactory;
import net.talvomex.gui.ButtonPanel;
import net.talvomex.gui.OrderedSelectionChooser;

public class CategoryChooserDialog extends KeyStrokeDialog {
	/**
	 * The object that holds the result of the dialog.
	 */
	private OrderedSelectionChooser chooser;	// the thing that holds selected categories
	/**
	 * How the dialog was closed.
	 */
	private int closeStatus = -1;
	/**
	 * The resource loader to get the path for help.
	 */
	private AbstractResourceLoader loader;
	/**
	 * The parent to show help in case an exception occurs.
	 */
	private JFrame parent;
	/**
	 * The policy to retrieve the help contents from.
	 */
	private Policy policy;

	/**
	 * @param list the selected categories.
	 * @param parent
	 * @param loader the path to help, used to show help
	 * @param policy the policy that contains the help.
	 */
	public CategoryChooserDialog(
		SelectedCategoryList list, 
		JFrame parent, 
		AbstractResourceLoader loader, 
		Policy policy) {
		super(parent, I18n.get("GUI", "UI.CategoryChooser.Title"));
		this.loader = loader;
		this.parent = parent;
		this.policy = policy;
 
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(createChooser(list), BorderLayout.NORTH);
		getContentPane().add(createHorizontalRule(), BorderLayout.CENTER);
		getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
		((JPanel) getContentPane()).setBorder(new EmptyBorder(10, 10, 10, 10));
		// pack runs after all content is added, so the size is known before centering.
		pack();
		setResizable(false);
		// The dialog is modal, so hiding it from the OK or Cancel action is what lets the caller
		// continue.
		setModal(true);
		net.talvomex.gui.SwingUtils.centerWindow(this);
	}
	
	/**
	 * Create the chooser for this dialog from all categories and the
	 * selected ones.
	 */
	private JComponent createChooser(SelectedCategoryList list) {
		// All categories are offered, and the list's current categories start out selected.
		chooser = 
			new OrderedSelectionChooser(
				CategoryGroupFactory.categories(),
				list.getCategories());
		return chooser;
	}
	
	private JComponent createHorizontalRule() {
		return new JPanel() {
			public void paint(Graphics g) {
				UIDefaults defaults = UIManager.getLookAndFeelDefaults();
				Color shadow = defaults.getColor("MenuBar.shadow");
				Color highlight = defaults.getColor("MenuBar.highlight");
				// The groove is drawn along the bottom 2 pixels, which with the preferred height
				// of 2 fills the whole panel.
				BasicGraphicsUtils.drawGroove(
					g, 
					0, 
					this.getHeight() - 2,
					this.getWidth(),
					this.getHeight(),
					shadow, 
					highlight);
			}
			public Dimension getPreferredSize() {
				Dimension size = super.getPreferredSize();
				size.height = 2;
				return size;
			}				
		};
	}
	
	/**
	 * Create the standard ok/cancel button panel.
	 * @return the panel with an OK and Cancel button on it.
	 */
	private JComponent createButtonPanel() {
		AbstractAction ok = new AbstractAction(I18n.get("GUI", "UI.OK")) { 
			public void actionPerformed(ActionEvent e) {
				// The status is set before hiding, so it is already valid when the modal dialog
				// returns.
				closeStatus = JOptionPane.OK_OPTION;
				setVisible(false); 
			}
		};
		
		AbstractAction cancel = new AbstractAction(I18n.get("GUI", "UI.Cancel")) { 
			public void actionPerformed(ActionEvent e) { 
				closeStatus = JOptionPane.CANCEL_OPTION;
				setVisible(false);  
			}
		};
		
		ButtonPanel panel = 
			new ButtonPanel(
				new Action[] {ok, cancel}, 
				SwingConstants.HORIZONTAL, 
				4,
				new Insets(10, 5, 0, 5)
			);
		// Enter triggers OK, the button at index 0.
		getRootPane().setDefaultButton(panel.getButtonAt(0));

		KeyStrokeDialog.overrideEnter(panel.getButtonAt(1));		

		setKeyStrokeActions(ok, cancel, this.createHelpAction());

		return panel;
	}

	private AbstractAction createHelpAction() {
		// Stays null when the policy has no help URL for "categoryDialog", the URL is empty, or
		// there is no loader.
		AbstractAction help = null;

		final String helpUrl = policy.getHelp().getHtmlHelpUrl("categoryDialog");

		if (helpUrl != null && !helpUrl.equals("") && loader != null) {
			help = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					try {
						URL url = loader.prependPathForHelp(helpUrl);
						BrowserUtils.showHelp(parent, url);
					} catch (MalformedURLException e2) {
						// A help path that cannot form a URL is reported in the same dialog as a
						// failed browser launch.
						BrowserUtils.showBrowserLaunchException(parent, e2);
					}
				}
			};
		}

		return help;
	}

	/**
	 * Return the categories selected in the chooser.
	 * @return the categories selected in the chooser.
	 */
	public List getCategoryList() {
		// The result is a new list in the chooser's selection order; later changes in the chooser
		// do not affect it.
		Iterator selectedIt = chooser.selectedValues();

		List selectedCategories = new ArrayList(chooser.selectedValuesCount());
		
		while(selectedIt.hasNext()) {
			selectedCategories.add(selectedIt.next());
		}

		return selectedCategories;
	}

	/**
	 * Return how the dialog was closed, that is, which button
	 * was pressed.
	 */
	public int getCloseStatus() {
		return closeStatus;
	}

}
