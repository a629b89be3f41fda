package net.talvomex.cpe.plugins.colorchooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.plaf.basic.BasicPanelUI;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

/**
 * Edits a color stored as an RRGGBB hex string. A swatch shows the current color, and a button
 * opens JColorChooser.
 */
public class ColorChooserTypeComponent extends TypeComponent
{
	/**
	 * @see net.talvomex.cpe.typecomponent.TypeComponent#TypeComponent(TypeInstance, ErrorTracker)
	 */
	public ColorChooserTypeComponent(TypeInstance aRelatedInstance, ErrorTracker aParentErrorTracker)
	{
		super(aRelatedInstance, aParentErrorTracker);
	}

	protected void createComponent()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		colorPanel = new JPanel(new BorderLayout());
		// The swatch has no other content, so this rigid area alone gives it its 25x17 size.
		colorPanel.add(Box.createRigidArea(new Dimension(25, 17)));

		// get rid of any cpe-wide defined L&F
		colorPanel.setUI(new BasicPanelUI());

		colorPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));

		panel.add(colorPanel);
		panel.add(Box.createRigidArea(new Dimension(7, 0)));
		panel.add(new JButton(createColorChooserAction()));

		getPanel().add(panel);
	}

	public Object getValue()
	{
		// Empty until a color is set, either by setValue or by a choice in the dialog.
		return (myColor == null) ? "" : ColorUtils.getHexValue(myColor);
	}

	public void setValue(Object value)
	{
		try
		{
			// An empty or unparsable string clears the color, so getValue returns an empty string.
			myColor = ColorUtils.getColor(((String) value));
			colorPanel.setBackground(myColor);
		}
		catch (ColorUtils.InvalidColorException shouldNotHappen)
		{
			myColor = null;
			colorPanel.setBackground(null);
		}
	}

	private Action createColorChooserAction()
	{
		return new AbstractAction(I18n.getWithEllipse("GUI", "UI.ColorChooser.Title"))
		{
			public void actionPerformed(ActionEvent e)
			{
				Color myNewColor = JColorChooser.showDialog(getPanel(), I18n.get("GUI", "UI.ColorChooser.Title"), myColor);

				// A null color means the dialog was cancelled.
				if (myNewColor != null)
				{
					myColor = myNewColor;
					// Only myColor changes in this handler; the swatch background is set only in
					// setValue.
					getValidationListener().syncModelAndGui();
				}
			}
		};
	}

    private Color myColor;
    private JPanel colorPanel;
}
