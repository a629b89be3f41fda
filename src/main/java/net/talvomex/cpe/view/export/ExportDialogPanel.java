/*
 * Builds the Swing panel where the user picks an export format and a page orientation. The format
 * combo lists ExportHelper.OUTPUT_TYPES, and its selection decides whether the portrait/landscape
 * radio buttons are enabled: they are off for HTML and on for PDF or PS. Callers read the chosen
 * format index and Orientation through the two getters once the panel is shown.
 */
package net.talvomex.cpe.view.export;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.talvomex.cpe.I18n;

public class ExportDialogPanel extends JPanel {

  /**
   * The selected index doubles as the export type code, so OUTPUT_TYPES order must match HTML=0,
   * PDF=1, PS=2.
   */
  private JComboBox exportFormatCombo;

  /**
   * Each button's action command is an Orientation string, which getOrientation maps back to an
   * instance.
   */
  private ButtonGroup pageFormatGroup;

  /**
   * Creates the panel for choosing the export format.
   */
  public ExportDialogPanel() {
    super();
    setLayout(new GridBagLayout());
    GridBagConstraints gridBagConstraints = new GridBagConstraints();

    // Built before the combo so pageFormatGroup exists when updateButtonState runs at the end of
    // the constructor.
    JPanel orientationPanel = createButtonPanel();

    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.weightx = 1;
    add(new JLabel(I18n.get("GUI", "UI.ExportFormatDialog.ExportFormat")),
        gridBagConstraints);
    createExportFormatCombo();
    add(exportFormatCombo, gridBagConstraints);
    // GridBagLayout copies constraints on add, so only the orientation panel gets the 5-pixel top
    // and bottom gaps.
    gridBagConstraints.insets = new Insets(5, 0, 5, 0);
    add(orientationPanel, gridBagConstraints);
    // enable/disable the orientation buttons for the selected format
    updateButtonState();
  }

  private JPanel createButtonPanel() {
    JRadioButton portraitButton = new JRadioButton(I18n
        .get("GUI", "UI.ExportFormatDialog.PortraitOption"));
    portraitButton
        .setActionCommand(ExportHelper.Orientation.PORTRAIT_ORIENTATION.orientation);
    JRadioButton landscapeButton = new JRadioButton(I18n
        .get("GUI", "UI.ExportFormatDialog.LandscapeOption"));
    landscapeButton
        .setActionCommand(ExportHelper.Orientation.LANDSCAPE_ORIENTATION.orientation);

    JPanel orientationButtonPanel = new JPanel();
    orientationButtonPanel.setLayout(new BoxLayout(orientationButtonPanel,
        BoxLayout.Y_AXIS));
    orientationButtonPanel.setBorder(BorderFactory
        .createTitledBorder(I18n.get("GUI",
            "UI.ExportFormatDialog.OrientationBorder")));
    pageFormatGroup = new ButtonGroup();
    pageFormatGroup.add(portraitButton);
    pageFormatGroup.add(landscapeButton);
    // A preselected button keeps the group from ever having no selection, which getOrientation
    // relies on.
    portraitButton.setSelected(true);

    orientationButtonPanel.add(portraitButton);
    orientationButtonPanel.add(landscapeButton);

    return orientationButtonPanel;
  }

  private void createExportFormatCombo() {
    exportFormatCombo = new JComboBox(ExportHelper.OUTPUT_TYPES);
    // With HTML selected, the orientation buttons start out disabled.
    exportFormatCombo.setSelectedIndex(ExportHelper.HTML);
    // Added after the initial selection, so that selection fires no event; the constructor calls
    // updateButtonState itself instead.
    exportFormatCombo.addItemListener(new ItemListener() {
      /**
       * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
       */
      public void itemStateChanged(ItemEvent e) {
        updateButtonState();
      }
    });
  }

  private void updateButtonState() {
    int outputType = exportFormatCombo.getSelectedIndex();
    // For example, index 0 (HTML) gives false and greys out both buttons.
    setGroupEnabled(outputType != ExportHelper.HTML);
  }

  private void setGroupEnabled(boolean b) {
    for (Enumeration e = pageFormatGroup.getElements(); e.hasMoreElements();) {
      JRadioButton button = (JRadioButton) e.nextElement();
      button.setEnabled(b);
    }
  }

  public int getExportFormat() {
    return exportFormatCombo.getSelectedIndex();
  }

  public ExportHelper.Orientation getOrientation() {
    // An unmatched command yields UNSPECIFIED_ORIENTATION; with HTML chosen this still returns the
    // disabled buttons' selection.
    return ExportHelper.Orientation.getInstance(pageFormatGroup.getSelection().getActionCommand());
  }

}
