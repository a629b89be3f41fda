/*
 * Swing action behind the chooser button: it shows the known controllers in a modal OK/Cancel
 * dialog and, on OK, passes the chosen controller's XML to the type component.
 */
package net.talvomex.groupSettings.DesktopControllerChooser;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.SwingUtils;

public class DesktopControllerChooserAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	protected DesktopControllerChooserTypeComponent dcChooserComponent;
	private String title;

	
	/**
	 * The button label is the title passed through I18n.appendEllipse, while the dialog keeps the
	 * plain title. The argument must be a DesktopControllerChooserTypeComponent or the cast
	 * throws.
	 */
	public DesktopControllerChooserAction( TypeComponent dcChooserComponent, String title ) {
		super(I18n.appendEllipse(title));
		this.dcChooserComponent = (DesktopControllerChooserTypeComponent)dcChooserComponent;
		this.title = title;
	}	

	
	public void actionPerformed(ActionEvent event) {
		// A fresh panel is built on each click, so it reflects the component's current controller
		// map. Nothing is applied on Cancel or when the selection yields no XML.
		DesktopControllerChooserPanel controllerPanel = new DesktopControllerChooserPanel( this.dcChooserComponent.getControllerMap() );
		int choice = showInputDialog( controllerPanel );
		
		if ( choice == JOptionPane.OK_OPTION ) {
			String controllerConfig = controllerPanel.getSelectionAsXml( this.dcChooserComponent );
			if ( controllerConfig != null ) {
				dcChooserComponent.setController( controllerConfig );
			}
		}
	}


	protected int showInputDialog(DesktopControllerChooserPanel controllerPanel) {
		JOptionPane pane = new JOptionPane( controllerPanel, 
				JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, null );
		Component ancestor = dcChooserComponent.getComponent().getTopLevelAncestor();
		// The dialog from createDialog is modal, so setVisible blocks until the user closes it;
		// only then is it disposed and the pane's selection read.
		JDialog dialog = pane.createDialog( ancestor, title );
		dialog.setVisible(true);
		dialog.dispose();
		return SwingUtils.getOptionPaneSelection(pane);
	}//END showInputDialog()

}
