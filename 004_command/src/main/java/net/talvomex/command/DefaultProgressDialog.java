/*
 * Shows a non-modal dialog that lists named steps, each a row with a result icon beside a label,
 * with an optional 0 to 100 progress bar along the bottom. Rows come from keys given to a
 * constructor or to startAllProgress, and labels are looked up in the resource bundle when one is
 * given. As a ProgressListener it turns updates into row changes: a start bolds the step, a finish
 * restores the plain font and sets a success or failure icon, and any other update moves the bar.
 * UI work from other threads is passed to the Swing event thread, and finishAllProgress hides and
 * disposes the dialog.
 */
package net.talvomex.command;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;

import net.talvomex.gui.SwingUtils;

public class DefaultProgressDialog extends JDialog implements ProgressListener {
  protected JPanel statusArea;
  protected ImageIcon successIcon;
  protected ImageIcon failureIcon;
  protected ImageIcon inactiveIcon;

  /**
   * Shared by createStepsAndAddLabels and nextMessage; once the rows are built, its gridy points
   * at the row below the last step.
   */
  protected GridBagConstraints constraints = new GridBagConstraints(0, 0, 1, 1, 0, 0,
                                                                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                                    new Insets(5, 5, 5, 5), 0, 0);

  protected JProgressBar progressBar;
  // maps each key to its step and result labels
  private HashMap keyLabelMap = new HashMap();
  /**
   * Keys in row order; null until keys arrive from a constructor or startAllProgress.
   */
  private List stepKeys;
  /**
   * When true, startAllProgress leaves the dialog hidden and the first step start shows it.
   */
  private boolean delayDisplayUntilFirstStep = false;
  /**
   * Only decides whether init places the bar at the bottom; addProgressLabel can add it later
   * either way.
   */
  private boolean showIntermediateProgress = false;
    
  protected final ResourceBundle resourceBundle;

  /**
   * The two labels of one row: result holds the status icon in column 0 and step holds the text in
   * column 1.
   */
  static class StepAndResultLabel {
    public JLabel result;
    public JLabel step;
  }

  public DefaultProgressDialog(Frame frame, ResourceBundle bundle) {
    this(frame, bundle, false);
  }
    
  public DefaultProgressDialog(Frame frame, ResourceBundle bundle, String[] keys) {
    this(frame, bundle, keys, false);
  }
    
  public DefaultProgressDialog(Frame frame, ResourceBundle bundle, boolean showProgress) {
    super(frame);
    this.resourceBundle = bundle;
    this.showIntermediateProgress = showProgress;
    init();
  }

  public DefaultProgressDialog(Frame frame, ResourceBundle bundle, String[] keys, boolean showProgress) {
    super(frame);
    this.resourceBundle = bundle;
    // A null keys array throws NullPointerException here; the list is a fixed-size view of the
    // array.
    this.stepKeys = Arrays.asList(keys);
    this.showIntermediateProgress = showProgress;
    init();
    // Runs after init because the rows need statusArea and the success icon's size.
    createStepsAndAddLabels();
  }

  /** Create an instance of a DefaultProgressDialog */
  public DefaultProgressDialog(Dialog dialog, ResourceBundle bundle, String[] keys) {
    this(dialog, bundle, keys, false);
  }
    
  /** Create an instance of a DefaultProgressDialog */
  public DefaultProgressDialog(Dialog dialog, ResourceBundle bundle, boolean showProgress) {
    super(dialog);
    this.resourceBundle = bundle;
    this.showIntermediateProgress = showProgress;
    init();
  }

  /** Create an instance of a DefaultProgressDialog */
  public DefaultProgressDialog(Dialog dialog, ResourceBundle bundle, String[] keys, boolean showProgress) {
    super(dialog);
    this.resourceBundle = bundle;

    this.stepKeys = Arrays.asList(keys);
    this.showIntermediateProgress = showProgress;
    init();
    createStepsAndAddLabels();
  }
    
  private void init() {
    // Non-modal, so setVisible(true) returns and the showing thread can keep sending updates.
    setModal(false);

    try {
      // Any failure while loading the icons is printed and leaves the icon fields null.
      successIcon = new ImageIcon(getClass().getResource("/net/talvomex/command/success.gif"));
      failureIcon = new ImageIcon(getClass().getResource("/net/talvomex/command/failure.gif"));
      // With no inactive icon, an unfinished row shows blank space sized like the success icon.
      inactiveIcon = null;
    } catch (Exception e){
      e.printStackTrace();
    }

    // middle portion to contain steps and status
    statusArea = new JPanel();
    CompoundBorder inner =
      BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                                         BorderFactory.createEmptyBorder(10,10,10,10));
    CompoundBorder compound =
      BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder( 5, 5, 5, 5),
                                         inner);
    statusArea.setBorder(compound);
    statusArea.setLayout(new GridBagLayout());
    getContentPane().add(statusArea, BorderLayout.CENTER);
    
    // bottom portion to contain progress bar
    progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
    progressBar.setEnabled(false);
    if (showIntermediateProgress) {
      setBottomComponent(progressBar);
    }

    setResizable(false);
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
  }
    
  /** Show text on the progress bar, sized to fit the given number of characters.
   * 
   *  @param maxChars The maximum number of characters in the string.
   */
  public void addProgressLabel(int maxChars) {
    // Builds a string of maxChars X characters, so 4 gives "XXXX"; a value of 1 or less still
    // gives one X.
    String strMax = "X";
    for (int i = 1; i < maxChars; i++) {
      strMax = strMax + "X";
    }
    // The label is only measured: its minimum size, including the 5-pixel border, becomes the
    // bar's preferred size so the painted text has that much room.
    JLabel progressLabel = new JLabel(strMax);
    progressLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    // Turning on string painting is what lets updateProgressText change the bar's text.
    progressBar.setStringPainted(true);
    progressBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    progressBar.setPreferredSize(progressLabel.getMinimumSize());
    setBottomComponent(progressBar);
  }

  private void createStepsAndAddLabels() {
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.anchor = GridBagConstraints.WEST;

    // Determine the size of icons to be used for spacing purposes
    Dimension successDim = new Dimension(successIcon.getIconWidth(), successIcon.getIconHeight()); 

    for (int i = 0; i < stepKeys.size(); i++) {
      StepAndResultLabel stepStruct = new StepAndResultLabel();
      // If there is a ResourceBundle, retrieve the I18N string, otherwise
      //  just using the passed in key
      String label = (String) stepKeys.get(i);
      if (resourceBundle != null) {
        // getString throws MissingResourceException when the bundle lacks the key.
        label = (String) resourceBundle.getString(label);
      }
      stepStruct.step = new JLabel(label);
      // The label is measured in bold and then set back to plain, so its width already fits the
      // bold used while the step runs and the row does not shift.
      stepStruct.step.setFont(stepStruct.step.getFont().deriveFont(Font.BOLD));
      // set the preferred size for the Step
      stepStruct.step.setPreferredSize(stepStruct.step.getMinimumSize());
      stepStruct.step.setFont(stepStruct.step.getFont().deriveFont(Font.PLAIN));
      stepStruct.result = new JLabel(inactiveIcon);
      // Every result label gets the success icon's size, so rows line up whether they show
      // nothing, success or failure.
      stepStruct.result.setPreferredSize(successDim);
      // A repeated key adds a second row, but the map keeps only the later row's labels, so
      // updates reach only that row.
      keyLabelMap.put(stepKeys.get(i), stepStruct);
      setStepFontTo((String) stepKeys.get(i), Font.PLAIN);

      constraints.gridx = 0;
      constraints.weightx = 0;
      constraints.weighty = 0;
      constraints.fill = GridBagConstraints.NONE;
      // Column 0 takes no extra space; column 1, with weight 1.0, absorbs any extra width and
      // height.
      statusArea.add(stepStruct.result, constraints);
      constraints.gridx++;
      constraints.weightx = 1.0;
      constraints.weighty = 1.0;
      constraints.fill = GridBagConstraints.NONE;
      statusArea.add(stepStruct.step, constraints);
      constraints.gridy++;
    }
  }

  /** Constraints for a message placed on the next row after the steps. */
  protected GridBagConstraints nextMessage() {
    // Advances before returning: with three steps in rows 0 to 2 and gridy left at 3, the message
    // goes to row 4, in column 1 under the step labels.
    constraints.gridy++;
    constraints.gridx = 1;
    return constraints;
  }

  public void setHeaderComponent(Component comp) {
    getContentPane().add(comp, BorderLayout.NORTH);
  }
    
  public void setLeftComponent(Component comp) {
    getContentPane().add(comp, BorderLayout.WEST);
  }

  public void setRightComponent(Component comp) {
    getContentPane().add(comp, BorderLayout.EAST);
  }

  /**
   * BorderLayout lays out the component added last to a region, so a component set here takes the
   * bottom place from the progress bar, and the reverse.
   */
  public void setBottomComponent(Component comp) {
    getContentPane().add(comp, BorderLayout.SOUTH);
  }

  /**
   * Resets the icons of the rows, if any, from the keys constructors or startAllProgress.
   */
  public void clear() {
    // Only icons are reset, not fonts, and nothing happens before any keys are known.
    for (int i = 0; stepKeys != null && i < stepKeys.size(); i++) {
      StepAndResultLabel labels = (StepAndResultLabel) keyLabelMap.get(stepKeys.get(i));
      labels.result.setIcon(inactiveIcon);
    }
  }
    
  public boolean isDisplayedOnFirstStep() {
    return delayDisplayUntilFirstStep;
  }
    
  public void setDisplayedOnFirstStep(boolean onFirstStep) {
    this.delayDisplayUntilFirstStep = onFirstStep;
  }
    
  public void startingStep(String key) {
    // START and FINISH are the exact constants updateProgress compares against by identity, so
    // these wrappers reliably mark a row's start and end.
    updateProgress(key, CommandStatus.EXECUTING, ProgressListener.START);
    this.repaint();
  }

  public void stepFinished(String key, boolean bSuccess) {
    updateProgress(key, bSuccess ? CommandStatus.SUCCESSFUL : CommandStatus.FAILED, ProgressListener.FINISH);
  }

  public void updateStepText(final String key, final String text) {
    Runnable runnable = new Runnable() {
      public void run() {
        StepAndResultLabel stepStruct = (StepAndResultLabel) keyLabelMap.get(key);
        stepStruct.step.setText(text);
      }
    };
        
    try {
      SwingUtils.safelyInvokeAndWait(runnable);
    } catch (InvocationTargetException ignore) {
      ignore.printStackTrace();
    } catch (InterruptedException ignore) {
      ignore.printStackTrace();
    }
  }

  public JProgressBar getProgressBar() {
    return progressBar;
  }

  public void updateProgressBar(int percent) {
    if (progressBar != null) {
      // The bar's model keeps values within 0 to 100, so out-of-range percents are pinned to the
      // ends.
      progressBar.setValue(percent);
    }
  }

  public void updateProgressText(String text) {
    if ((progressBar != null) && (progressBar.isStringPainted())) {
      // don't allow a text string of null length because it screws up the layout of things
      if ((text == null) || (text.length() < 1)) {
        text = " ";
      }
      progressBar.setString(text);
    }
  }

  /** ProgressListener Interface methods */
  public void startAllProgress(List keys) {
    // the given keys' rows replace the old rows
    for (Object old : keyLabelMap.values()) {
      StepAndResultLabel row = (StepAndResultLabel) old;
      statusArea.remove(row.result);
      statusArea.remove(row.step);
    }
    keyLabelMap.clear();
    stepKeys = keys;
    createStepsAndAddLabels();
    if (!delayDisplayUntilFirstStep) {
      displayDialog();
    }
  }

  private void displayDialog() {
    Runnable runnable = new Runnable() {
      public void run() {
        showProgressDialog();
      }
    };

    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    } else {
      SwingUtilities.invokeLater(runnable);
    }
  }

  public void updateProgress(final String key, final CommandStatus status, final Float percentComplete) {
    Runnable runnable = new Runnable() {
      public void run() {
        // Compared by identity, so only the exact START and FINISH objects count; a new Float with
        // the same value falls to the last branch.
        if ((status == CommandStatus.EXECUTING) && (percentComplete == ProgressListener.START)) {
          if (delayDisplayUntilFirstStep && !isVisible()) {
            displayDialog();
          }
          setStepFontTo(key, Font.BOLD);
        } else if ((status != CommandStatus.EXECUTING) && (percentComplete == ProgressListener.FINISH)) {
          setStepFontTo(key, Font.PLAIN);
          StepAndResultLabel stepStruct = (StepAndResultLabel) keyLabelMap.get(key);
          // Every finished status except SUCCESSFUL, including FAILED, ABORTED, CANCELED and
          // UNKNOWN, shows the failure icon.
          if (status == CommandStatus.SUCCESSFUL) {
            stepStruct.result.setIcon(successIcon);
          } else {
            stepStruct.result.setIcon(failureIcon);
          }
                
          if ((progressBar != null) && (progressBar.isEnabled())) {
            progressBar.setEnabled(false);
            progressBar.setValue(0);
          }
        } else {
          // intermediate progress: enable the bar and show the percentage
          if (progressBar != null) {
            if (!progressBar.isEnabled()) {
              progressBar.setEnabled(true);
            }

            // The fraction is scaled to the bar's range: 0.25 becomes 25, and the cast truncates,
            // so 0.257 also gives 25.
            progressBar.setValue((int) (percentComplete.floatValue() * 100));
          }
        }
      }
    };

    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    } else {
      // wait until the UI has applied the update
      try {
        SwingUtilities.invokeAndWait(runnable);
      } catch (InvocationTargetException ignore) {
        ignore.printStackTrace();
      } catch (InterruptedException ignore) {
        // Restores the interrupt flag so the calling thread still sees the interruption after the
        // wait was cut short.
        Thread.currentThread().interrupt();
      }
    }

    this.repaint();
  }
    
  public void updateProgress(String key, CommandStatus status, Float percentComplete, String text) {
    // The text is set on the calling thread before the status update is handed to the event
    // thread.
    updateProgressText(text);
    updateProgress(key, status, percentComplete);
  }

  public void finishAllProgress() {
    removeProgressDialog();
  }

  public void showProgressDialog() {
    // Resets icons before the display is scheduled, so every row starts without an icon each time
    // the dialog is shown.
    clear();

    Runnable runnable = new Runnable () {
      public void run () {
        // show the window, pack should determine the necessary size
        pack();
        SwingUtils.centerWindow(DefaultProgressDialog.this);
        setVisible(true);
      }
    };

    // in case it is called from a secondary thread, ensure it's alright happen this way
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    } else {
      SwingUtilities.invokeLater(runnable);
    }
  }

  public void removeProgressDialog() {
    Runnable runnable = new Runnable() {
      public void run() {
        // hide and dispose of the window
        setVisible(false);
        // Disposing releases the window's native resources; a later pack and setVisible, as
        // startAllProgress can trigger, shows it again.
        dispose();
      }
    };

    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    } else {
      SwingUtilities.invokeLater(runnable);
    }
  }

  private void setStepFontTo(String key, int style) {
    StepAndResultLabel stepStruct = (StepAndResultLabel) keyLabelMap.get(key);
    // deriveFont keeps the current family and size and changes only the style; a key with no row
    // throws NullPointerException here.
    stepStruct.step.setFont(stepStruct.step.getFont().deriveFont((int) style));
  }
    
  /**
   * Demonstration from the main thread: three steps labelled with the bundle texts, the second
   * ending in failure and the third moving the bar before it succeeds.
   */
  public static void main(String[] args) throws IOException {
    String props = "Close.Tooltip = Click to close the active window. \n" +
      "Apply.Tooltip = Click to apply a change to a specific feature. \n" +
      "Browse.Tooltip = Click to browse through a list of files or URLs to find the desired path.";
    InputStream input = new ByteArrayInputStream(props.getBytes());
    ResourceBundle bundle = new PropertyResourceBundle(input);
    String step1 = "Close.Tooltip";
    String step2 = "Apply.Tooltip";
    String step3 = "Browse.Tooltip";
    String[] keys = {step1, step2, step3};
    // The null owner is cast to Frame to pick the Frame constructor; true places the progress bar
    // at the bottom.
    DefaultProgressDialog dialog = new DefaultProgressDialog((Frame) null, bundle, keys, true);
    dialog.updateProgressText("Hello World");
    dialog.showProgressDialog();

    try {
      Thread.sleep(1000);
    } catch (Exception e){
	//Do nothing
    }
    dialog.startingStep(step1);

    try {
      Thread.sleep(1000);
    } catch (Exception e){
       //Do nothing
    }
    dialog.updateStepText(step1, "Yo Yo Yo");
    dialog.updateProgressText("Ma");


    try {
      Thread.sleep(1000);
    } catch (Exception e){
      //Do nothing
    }
    dialog.stepFinished(step1, true);

    dialog.updateProgressText(null);
    // ------------------------------------------
    dialog.startingStep(step2);

    try {
      Thread.sleep(1000);
    } catch (Exception e){
      //Do nothing
    }
    dialog.updateProgressText("50% done with step");

    try {
      Thread.sleep(1000);
    } catch (Exception e){
      //Do nothing
    }
    dialog.stepFinished(step2, false);

    dialog.updateProgressText(null);

    // -------------------------------------
    dialog.startingStep(step3);

    try {
      Thread.sleep(1000);
    } catch (Exception e){
      //Do nothing
    }
    // pc takes about 0.1, 0.3, 0.5, 0.7 and 0.9, giving five bar updates; adding 0.2 to 0.9 passes
    // 1.0 and ends the loop.
    for (float pc = 0.1f; pc <= 1.0f; pc += 0.2f) {
      dialog.updateProgress(step3, CommandStatus.EXECUTING, new Float(pc));
      try {
        Thread.sleep(250);
      } catch (Exception e){
        //Do nothing
      }
    }
    dialog.stepFinished(step3, true);
  }
}
