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

/**
 * This progress dialog keeps track of the progress of
 * individual steps.  It is up to the classes using this
 * dialog to increment the current step.
 * <br>
 * The center component should never be modified since it holds the step labels.
 */
public class DefaultProgressDialog extends JDialog implements ProgressListener {
    /** Contains the name of each step and its result icon */
    protected JPanel statusArea;

    /** Shows checkmark to display the the step executed successfully. */
    protected ImageIcon successIcon;

    /** Shows that the step failed. */
    protected ImageIcon failureIcon;

    /** Used when the step has not yet been executed */
    protected ImageIcon inactiveIcon;

    /**
     * Used to layout the labels.  NOTE: that the properties gridy, and gridx should be changed
     * when something is modified.  The properties such as anchor and other constraints should
     * also be changed before a component is added.
     */
    protected GridBagConstraints constraints = new GridBagConstraints(0, // gridx
        0, // gridy
        1, // gridwidth
        1, // gridheight
        0, // weightx
        0, // weighty
        GridBagConstraints.WEST, // anchor
        GridBagConstraints.NONE, // fill
        new Insets(5, 5, 5, 5), // insets
        0, // padx
        0); // pady

    /**
     * Shows the Intermediate progress between the steps currently being executed.  Not all
     * steps need to utilize this ProgressBar.
     */
    protected JProgressBar progressBar;

    /**
     * Maps an estep key to its associated labels.
     * The key is the string specific to this step passed when constructing the dialog.
     */
    private HashMap keyLabelMap = new HashMap();

    /** Contains the string keys that represent each step */
    private List stepKeys;

    /**
     * When true, the dialog appears when the first step starts executing, not in startAllProgress.
     */
    private boolean delayDisplayUntilFirstStep = false;

    /**
     * When true, init places the progress bar below the step rows at construction.
     */
    private boolean showIntermediateProgress = false;

    /** Service resources for this class */
    protected final ResourceBundle resourceBundle;

    /**
     * One row of the status area: the result icon in column 0 and the step name in column 1.
     */
    static class StepAndResultLabel {
        public JLabel result;

        public JLabel step;
    }

    /**
     * Creates a default progress dialog whose size will only be updated by calling addProgressLabel or
     * by adding step labels through startAllProgress.
     */
    public DefaultProgressDialog(Frame frame, ResourceBundle bundle) {
        // No step keys are given, so no rows exist until startAllProgress supplies them.
        this(frame, bundle, false);
    }

    public DefaultProgressDialog(Frame frame, ResourceBundle bundle, String[] keys) {
        this(frame, bundle, keys, false);
    }

    public DefaultProgressDialog(Frame frame, ResourceBundle bundle, boolean showProgress) {
        super(frame);
        resourceBundle = bundle;
        showIntermediateProgress = showProgress;
        init();
    }

    public DefaultProgressDialog(Frame frame, ResourceBundle bundle, String[] keys, boolean showProgress) {
        super(frame);
        resourceBundle = bundle;
        // Arrays.asList gives a fixed-size list backed by the caller's array.
        stepKeys = Arrays.asList(keys);
        showIntermediateProgress = showProgress;
        init();
        createStepsAndAddLabels();
    }

    public DefaultProgressDialog(Dialog dialog, ResourceBundle bundle, String[] keys) {
        this(dialog, bundle, keys, false);
    }

    public DefaultProgressDialog(Dialog dialog, ResourceBundle bundle, boolean showProgress) {
        super(dialog);
        resourceBundle = bundle;
        showIntermediateProgress = showProgress;
        init();
    }

    public DefaultProgressDialog(Dialog dialog, ResourceBundle bundle, String[] keys,
                                 boolean showProgress) {
        super(dialog);
        resourceBundle = bundle;
        stepKeys = Arrays.asList(keys);

        showIntermediateProgress = showProgress;
        init();
        createStepsAndAddLabels();
    }

    private void init() {

        // The dialog is non-modal, so setVisible returns and the caller can keep reporting
        // progress.
        setModal(false);

        try {
            successIcon = new ImageIcon(getClass().getResource("/net/talvomex/command/success.gif"));
            failureIcon = new ImageIcon(getClass().getResource("/net/talvomex/command/failure.gif"));
            // An inactive step shows no icon. Its result label keeps its width through the
            // preferred size set in createStepsAndAddLabels.
            inactiveIcon = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        statusArea = new JPanel();
        CompoundBorder inner = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
            BorderFactory.createEmptyBorder(10, 10, 10, 10));
        CompoundBorder compound = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(
            5, 5, 5, 5), inner);
        statusArea.setBorder(compound);
        statusArea.setLayout(new GridBagLayout());
        getContentPane().add(statusArea, BorderLayout.CENTER);
        // The range 0 to 100 matches updateProgress, which scales a fraction by 100.
        progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
        // The bar stays disabled until the first intermediate update enables it.
        progressBar.setEnabled(false);
        if (showIntermediateProgress) {
            setBottomComponent(progressBar);
        }
        setResizable(false);

        // the user cannot close the dialog while the steps are still running
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }

    /**
     * The X string only measures a width and is never shown; maxChars 3 gives "XXX", and any value
     * below 2 gives a single "X".
     */
    public void addProgressLabel(int maxChars) {
        String strMax = "X";
        for (int i = 1; i < maxChars; i++) {
            strMax += "X";
        }
        JLabel progressLabel = new JLabel(strMax);
        progressLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // updateProgressText writes only when the string is painted, so this call turns on text
        // updates.
        progressBar.setStringPainted(true);
        progressBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        progressBar.setPreferredSize(progressLabel.getMinimumSize());
        setBottomComponent(progressBar);
    }

    private void createStepsAndAddLabels() {
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;

        // we need the dimension of the success icon later to size the column that holds the icon
        Dimension successDim = new Dimension(successIcon.getIconWidth(), successIcon
            .getIconHeight());

        for (int i = 0; i < stepKeys.size(); i++) {
            StepAndResultLabel stepStruct = new StepAndResultLabel();

            // start using the key passed in as the context for the label
            String label = (String) stepKeys.get(i);
            // if there is a resource bundle, the key is replaced by its value
            if (resourceBundle != null) {
                // getString throws MissingResourceException when the bundle lacks the key.
                label = resourceBundle.getString(label);
            }
            stepStruct.step = new JLabel(label);
            // force the label into bold to find the minimum space needed.
            stepStruct.step.setFont(stepStruct.step.getFont().deriveFont(Font.BOLD));
            // The preferred size is fixed from the bold width, so switching the step to bold when
            // it starts neither resizes the dialog nor cuts the text.
            stepStruct.step.setPreferredSize(stepStruct.step.getMinimumSize());
            // set the font back to plain
            stepStruct.step.setFont(stepStruct.step.getFont().deriveFont(Font.PLAIN));

            stepStruct.result = new JLabel(inactiveIcon);
            // The icon column is sized to the success icon, so rows stay aligned while no icon is
            // shown.
            stepStruct.result.setPreferredSize(successDim);

            keyLabelMap.put(stepKeys.get(i), stepStruct);

            // mark this label as inactive
            setStepFontTo((String) stepKeys.get(i), Font.PLAIN);

            constraints.gridx = 0;
            constraints.weightx = 0;
            constraints.weighty = 0;
            constraints.fill = GridBagConstraints.NONE;
            statusArea.add(stepStruct.result, constraints);

            constraints.gridx++;
            // Only the step column gets weight, so extra space goes to the step names.
            constraints.weightx = 1;
            constraints.weighty = 1;
            constraints.fill = GridBagConstraints.NONE;
            statusArea.add(stepStruct.step, constraints);

            constraints.gridy++;
        }
    }

    /**
     * Increments the row in the progress label area.
     */
    protected GridBagConstraints nextMessage() {
        // This continues below the step rows and places the new message in the name column.
        constraints.gridy++;
        constraints.gridx = 1;
        return constraints;
    }

    /**
     * This component is placed at the top of the progress dialog.
     */
    public void setHeaderComponent(Component comp) {
        getContentPane().add(comp, BorderLayout.NORTH);
    }

    public void setLeftComponent(Component comp) {
        getContentPane().add(comp, BorderLayout.WEST);
    }

    public void setRightComponent(Component comp) {
        getContentPane().add(comp, BorderLayout.EAST);
    }

    public void setBottomComponent(Component comp) {
        getContentPane().add(comp, BorderLayout.SOUTH);
    }

    public void clear() {
        StepAndResultLabel labels;
        for (int i = 0; stepKeys != null && i < stepKeys.size(); i++) {
            labels = (StepAndResultLabel) keyLabelMap.get(stepKeys.get(i));
            // Only the icons are reset; the fonts are left as they are.
            labels.result.setIcon(inactiveIcon);
        }
    }

    public boolean isDisplayedOnFirstStep() {
        return delayDisplayUntilFirstStep;
    }

    public void setDisplayedOnFirstStep(boolean onFirstStep) {
        delayDisplayUntilFirstStep = onFirstStep;
    }

    public void startingStep(String key) {
        // START with EXECUTING marks the step as running and bolds its name.
        updateProgress(key, CommandStatus.EXECUTING, ProgressListener.START);
        repaint();
    }

    public void stepFinished(String key, boolean bSuccess) {
        updateProgress(key, (bSuccess ? CommandStatus.SUCCESSFUL : CommandStatus.FAILED),
            ProgressListener.FINISH);
    }

    /**
     * The key must be one of the step keys; otherwise the map lookup yields null. The label's
     * preferred size stays the one measured from its first text.
     */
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
            progressBar.setValue(percent);
        }
    }

    public void updateProgressText(String text) {
        if (progressBar != null && progressBar.isStringPainted()) {
            if (text == null || text.length() < 1) {
                // a single space keeps the progress bar's text line from collapsing
                text = " ";
            }
            progressBar.setString(text);
        }
    }

    // -------------------------------------------------------------------------------
    // START PROGRESS LISTENER METHODS
    // -------------------------------------------------------------------------------

    public void startAllProgress(List keys) {
        // The given keys replace any set at construction, and their rows replace the old rows.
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

    public void updateProgress(final String key, final CommandStatus status,
                               final Float percentComplete) {
        Runnable runnable = new Runnable() {
            public void run() {
                // START and FINISH are compared by reference, so callers must pass those
                // constants. An equal new Float falls through to the intermediate progress branch.
                if (status == CommandStatus.EXECUTING && percentComplete == ProgressListener.START) {
                    if (delayDisplayUntilFirstStep && !isVisible()) {
                        displayDialog();
                    }
                    setStepFontTo(key, Font.BOLD);
                } else if (status != CommandStatus.EXECUTING && percentComplete == ProgressListener.FINISH) {
                    setStepFontTo(key, Font.PLAIN);
                    StepAndResultLabel stepStruct = (StepAndResultLabel) keyLabelMap.get(key);
                    if (status == CommandStatus.SUCCESSFUL) {
                        stepStruct.result.setIcon(successIcon);
                    } else {
                        stepStruct.result.setIcon(failureIcon);
                    }
                    // The bar is reset, so the next step starts from 0 and disabled.
                    if (progressBar != null && progressBar.isEnabled() == true) {
                        progressBar.setEnabled(false);
                        progressBar.setValue(0);
                    }
                } else {
                    if (progressBar != null) {
                        if (progressBar.isEnabled() == false) {
                            progressBar.setEnabled(true);
                        }
                        // percentComplete is a fraction; 0.45 sets the bar to 45.
                        progressBar.setValue((int) (percentComplete.floatValue() * 100));
                    }
                }
            }
        };
        // The runnable is run directly on the event dispatch thread, because invokeAndWait cannot
        // be called from it.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (InvocationTargetException ignore) {
                ignore.printStackTrace();
            } catch (InterruptedException ignore) {
                Thread.currentThread().interrupt();
            }
        }
        repaint();
    }

    public void updateProgress(String key, CommandStatus status, Float percentComplete,
                               String text) {
        // The text is set before the status, so both show together once the status is applied.
        updateProgressText(text);
        updateProgress(key, status, percentComplete);
    }

    public void finishAllProgress() {
        removeProgressDialog();
    }

    /**
     * Resets the step results and shows the dialog centered on the screen.
     */
    public void showProgressDialog() {
        // Icons are reset before showing, so a reused dialog starts with no results.
        clear();
        Runnable runnable = new Runnable() {
            public void run() {
                // pack sets the final size before centering, which needs that size.
                pack();
                SwingUtils.centerWindow(DefaultProgressDialog.this);
                setVisible(true);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }

    }

    public void removeProgressDialog() {
        Runnable runnable = new Runnable() {
            public void run() {
                setVisible(false);
                dispose();
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * Updates the step label to use the given font style.  This method should
     * be performed on the event dispatch thread.
     */
    private void setStepFontTo(String key, int style) {
        StepAndResultLabel stepStruct = (StepAndResultLabel) keyLabelMap.get(key);
        stepStruct.step.setFont(stepStruct.step.getFont().deriveFont(style));
    }

    public static void main(String[] args) throws IOException {
        // build up a property bundle
        String step1, step2, step3;
        String props = "";
        props += "Close.Tooltip = Click to close the active window. \n";
        props += "Apply.Tooltip = Click to apply a change to a specific feature. \n";
        props += "Browse.Tooltip = Click to browse through a list of files or URLs to find the desired path.";
        InputStream input = new ByteArrayInputStream(props.getBytes());
        PropertyResourceBundle bundle = new PropertyResourceBundle(input);
        step1 = "Close.Tooltip";
        step2 = "Apply.Tooltip";
        step3 = "Browse.Tooltip";

        String[] keys = {step1, step2, step3};

        DefaultProgressDialog dialog = new DefaultProgressDialog(
            (java.awt.Frame) null, bundle, keys, true);

        dialog.updateProgressText("Hello World");

        dialog.showProgressDialog();
        try {
            Thread.sleep(1000);
        } catch (Exception ignore) {
        }
        dialog.startingStep(step1);
        try {
            Thread.sleep(1000);
        } catch (Exception ignore) {
        }
        dialog.updateStepText(step1, "Yo Yo Yo");
        dialog.updateProgressText("Ma");
        try {
            Thread.sleep(1000);
        } catch (Exception ignore) {
        }
        dialog.stepFinished(step1, true);
        dialog.updateProgressText(null);

        dialog.startingStep(step2);
        try {
            Thread.sleep(1000);
        } catch (Exception ignore) {
        }
        dialog.updateProgressText("50% done with step");
        try {
            Thread.sleep(1000);
        } catch (Exception ignore) {
        }
        dialog.stepFinished(step2, false);
        dialog.updateProgressText(null);

        dialog.startingStep(step3);
        try {
            Thread.sleep(1000);
        } catch (Exception ignore) {
        }
        // pc runs roughly 0.1, 0.3, 0.5, 0.7, 0.9, moving the bar by about 20 points each time;
        // the next sum passes 1.0 and ends the loop.
        for (float pc = .1f; pc <= 1.0f; pc += .2f) {
            dialog.updateProgress(step3, CommandStatus.EXECUTING, new Float(pc));
            try {
                Thread.sleep(250);
            } catch (Exception ignore) {
            }
        }
        dialog.stepFinished(step3, true);
    }
}
