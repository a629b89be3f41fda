/*
 * Editor for ICMP type and code. It holds a type field built with a 255 limit, a labelled code
 * field that takes a single code or a range, and a well-known list read for the "[ICMP]" topic.
 * All of these go into the panel ahead of the inherited ALL checkbox. Values go in and out as
 * IcmpTypeAndCode objects, and the base class handles the ALL case.
 */
package net.talvomex.cpe.plugins.network;

import java.awt.GridBagConstraints;
import java.awt.event.FocusListener;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.cpe.view.SwingUtils;
import net.talvomex.util.MaxUnsignedIntDocument;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class implements a specific field used for searching and populating a ICMP Type and
 * ICMP Code value.
 */
public class IcmpTypeAndCodeTypeComponent extends AllCheckboxTypeComponent
{
	private JTextField typeField;
	private JTextField codeField;
	private WellKnownListComponent wellKnownList;

	public IcmpTypeAndCodeTypeComponent(TypeInstance relatedInstance)
	{
		// false means the field takes only one code or range, not a list.
		super(relatedInstance, false);
	}

	public IcmpTypeAndCodeTypeComponent(TypeInstance relatedInstance, ErrorTracker errorTracker)
	{
		this(relatedInstance);
	}

	protected void createDataFields()
	{
		typeField = new JTextField(new MaxUnsignedIntDocument(255), "", 4);
		getPanel().add(typeField);
		// The cast requires getValidationListener to return a FocusListener; otherwise it throws
		// ClassCastException.
		typeField.addFocusListener(
			(FocusListener) getValidationListener());
		typeField.setName("TypeField");
		createCodeLabel();
		// Length 7, no maximum value (-1), and lists not allowed.
		codeField = new SingleAndRangeJTextField(7, -1, false);
		getPanel().add(codeField);
		codeField.addFocusListener(
			(FocusListener) getValidationListener());
		codeField.setName("CodeField");
		try
		{
			// If loading fails, the IOException is logged and wellKnownList stays null, which
			// enableDataFields checks for.
			wellKnownList = new WellKnownListComponent(this, "[ICMP]");
			getPanel().add(Box.createHorizontalStrut(5));
			getPanel().add(wellKnownList);
		}
		catch (IOException e)
		{
			Logger.getLogger("net.talvomex.cpe").log(Level.WARN, "Can't load protocol.csv", e);
		}
	}

	private void createCodeLabel()
	{
		getPanel().add(Box.createHorizontalStrut(5));
		// The label text comes from the related instance's ".codeLabel" i18n entry.
		String codeLabel = relatedInstance.getI18nValue(".codeLabel");
		getPanel().add(new JLabel(I18n.appendColon(codeLabel)));
	}

	protected void enableDataFields(boolean enabledValue)
	{
		SwingUtils.setTextComponentEnabled(typeField, enabledValue);
		SwingUtils.setTextComponentEnabled(codeField, enabledValue);
		if (wellKnownList != null)
			wellKnownList.setEnabled(enabledValue);
	}

	protected void setDataFieldValue(Object value)
	{
		// The value must be an IcmpTypeAndCode; the base class routes ALL away from this method.
		typeField.setText(((IcmpTypeAndCode) value).getType());
		codeField.setText(((IcmpTypeAndCode) value).getCode());
	}

	protected Object getDataFieldValue()
	{
		// For example, type "3" and code "0-15" give codePart1 "0" and codePart2 "15".
		return new IcmpTypeAndCode(typeField.getText(), codeField.getText());
	}

	public int getFill()
	{
		// NONE keeps the fields at their preferred widths.
		return GridBagConstraints.NONE;
	}
}
