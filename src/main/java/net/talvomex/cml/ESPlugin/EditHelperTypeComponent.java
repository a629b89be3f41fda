/*
 * Provides a form editor for a text value that the user can type freely or build up by picking
 * placeholder tokens from a pop-up menu. createComponent places a 20-column text field and an
 * east-pointing arrow button side by side. Clicking the button builds a fresh menu, and each entry
 * in it calls insertText with one fixed token. insertText appends that token to the field's text
 * and writes the result to both the field and relatedInstance. The text field is the only store of
 * the value: getValue reads it and setValue overwrites it, so both need createComponent to have
 * run first.
 */
package net.talvomex.cml.ESPlugin;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

/** Edit helper pop up menu allowing user to select from a selection of text options. 
 * Also includes an free edit text box allowing user to edit the selected text.
 * @see TypeComponent
*/
public class EditHelperTypeComponent extends TypeComponent
	{
	/**
	 * Assigned by createTextArea and holds the current value, so it is null until createComponent
	 * has run.
	 */
	JTextField textField;
	BasicArrowButton menuButton;
	/**
	 * Loaded once when the class is initialised and supplies every menu label; a missing key makes
	 * getString throw MissingResourceException while the menu is being built.
	 */
	private static final ResourceBundle editHelperResourceBundle = ResourceBundle.getBundle("net.talvomex.cpe.plugins.EditHelper");
	
	public EditHelperTypeComponent(TypeInstance instance, ErrorTracker errorTracker)
		{
		super(instance, errorTracker);
		}

	protected void createComponent()
		{
		// The horizontal box layout keeps the field and button on one row, and the strut fixes a
		// 10-pixel gap between them.
		getPanel().setLayout(new BoxLayout(getPanel(), BoxLayout.X_AXIS));
		getPanel().add(createTextArea());
		getPanel().add(Box.createHorizontalStrut(10));
		getPanel().add(createMenuButton());
		
		// Registered only after createTextArea, because that call is what assigns textField. The
		// cast throws ClassCastException if the validation listener is not a FocusListener.
		textField.addFocusListener((FocusListener)getValidationListener());
		}

	private Component createTextArea()
		{
		// The 20 sets the preferred width in columns and does not limit how many characters can be
		// typed.
		textField = new JTextField(20);
		return textField;
		}

	private Component createMenuButton()
		{
		menuButton = new BasicArrowButton(SwingConstants.EAST);
		
		// The menu is rebuilt on every click rather than kept, so its labels are read from the
		// bundle again each time.
		menuButton.setAction(new AbstractAction()
			{
			public void actionPerformed(ActionEvent event)
				{
				JPopupMenu popup = createPopupMenu();
				// Places the menu 15 pixels right of the button's top-left corner, in the button's
				// coordinates.
				popup.show(menuButton, 15, 0);
				}
			});
		
		return menuButton;
		}

	private JPopupMenu createPopupMenu()
		{
		JPopupMenu popup = new JPopupMenu();

		// Each entry below pairs a bundle label with a fixed token in angle brackets, so a new
		// entry needs both a bundle key and a block here.
		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.action"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<Action>");
					}
				});
		
		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.alertDateTime"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<AlertDateTime>");
					}
				});
		
		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.alertName"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<AlertName>");
					}
				});

		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.alertType"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<AlertType>");
					}
				});
		
		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.antispamsender"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<Sender>");
					}
				});
		
		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.antispamrecipient"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<Recipient>");
					}
				});
		
		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.antispamsubject"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<Subject>");
					}
				});

		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.count"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<Count>");
					}
				});

		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.destinationIpAddress"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<DestinationIPAddress>");
					}
				});
		
		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.destinationMACAddress"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<DestinationMACAddress>");
					}
				});
		
		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.destinationPort"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<DestinationPort>");
					}
				});
		
		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.destinationPortName"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<DestinationPortName>");
					}
				});
		
		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.firewallName"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<FirewallName>");
					}
				});
		
		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.firewallagentName"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<AgentName>");
					}
				});
		
		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.firewallvpnName"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<VpnName>");
					}
				});
		
		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.hanodeName"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<HANodeName>");
					}
				});
		
		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.hostname"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<HostName>");
					}
				});
		
		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.icmpCode"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<ICMPCode>");
					}
				});
		
		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.icmpType"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<ICMPType>");
					}
				});
		
		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.message"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<Message>");
					}
				});

		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.priority"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<Priority>");
					}
				});

		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.protocol"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<Protocol>");
					}
				});

		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.protocolName"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<ProtocolName>");
					}
				});
		
		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.sensorIpAddress"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<SensorIPAddress>");
					}
				});
		
		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.sensorName"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<SensorName>");
					}
				});
		
		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.sourceIpAddress"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<SourceIPAddress>");
					}
				});
		
		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.sourceMACAddress"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<SourceMACAddress>");
					}
				});
		
		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.sourcePort"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<SourcePort>");
					}
				});
		
		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.sourcePortName"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<SourcePortName>");
					}
				});
		
		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.updateoperation"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<Operation>");
					}
				});

		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.virusName"))
			{
				public void actionPerformed(ActionEvent event)
				{
				insertText("<VirusName>");
				}
			});
		
		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.webfilterurl"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<URL>");
					}
				});

		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.webfiltercategory"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<Category>");
					}
				});
		
		// The separators split the menu into three groups: the field tokens, the other-parameters
		// token, and the line-break escape.
		popup.addSeparator();
		
		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.otherArguments"))
				{
					public void actionPerformed(ActionEvent event)
					{
					insertText("<OtherParameters>");
					}
				});

		popup.addSeparator();

		popup.add(new AbstractAction(editHelperResourceBundle.getString("label.newlineCharacter"))
				{
					public void actionPerformed(ActionEvent event)
					{
					// This Java literal is two characters, a backslash followed by n, not an
					// actual line break.
					insertText("\\n");
					}
				});
		
		return popup;
		}

	/**
	 * Always appends at the end of the text rather than at the caret, adding a space before the
	 * token. For example, "Alert on" plus the count entry gives "Alert on <Count>", and an empty
	 * field gives " <Count>" with a leading space.
	 */
	private void insertText(String textToInsert)
		{
		String value = textField.getText();
		value += " " + textToInsert;
		// The field is updated first, so it shows the new text even when the model's setValue
		// throws ValidationException; that exception is caught here with no further action.
		setValue(value);
		try
		{
			relatedInstance.setValue(value);
		} 
		catch (ValidationException ve)
		{
		
		}
		
		}
	
	/**
	 * Casts to String, so a value of any other type throws ClassCastException.
	 */
	public void setValue(Object value)
		{
		textField.setText((String)value);
		}

	/**
	 * Returns the live field text, including any tokens added by insertText.
	 */
	public Object getValue()
		{
		return textField.getText();	
		}
	}
