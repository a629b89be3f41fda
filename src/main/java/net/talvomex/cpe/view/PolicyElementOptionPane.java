/*
 * Wraps either a policy-element controller's component or a CPE panel in a modal option-pane
 * dialog. The dialog has OK/Cancel or Close buttons, plus a Help button bound to F1 when a help
 * URL is known. Constructors build the message content first and then the buttons, because the
 * Help button depends on the help URL found while building content. Creating a dialog packs,
 * widens, limits and pads the window. Showing it applies a saved size, blocks until a button or
 * the window close sets the pane's value, and then stores the final size under the element's
 * config keys.
 */
package net.talvomex.cpe.view;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;

import net.talvomex.cpe.CpeAppletUtils;
import net.talvomex.cpe.CpeLogConstants;
import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.I18n;
import net.talvomex.cpe.Log;
import net.talvomex.cpe.RelativeUrlTranslator;
import net.talvomex.cpe.ResourceLoader;
import net.talvomex.cpe.config.ConfigController;
import net.talvomex.cpe.config.DialogConfig;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.gui.SwingUtils;

/**
 * Option pane that shows a policy element controller or a CPE panel
 * in a dialog.
 */
public class PolicyElementOptionPane extends JOptionPane {
    /**
     * Ratio passed to SwingUtils.adjustWindowSizeToFitScreen when limiting the dialog size.
     */
    private static final double MAX_SIZE_RATIO = 0.85;

    /**
     * I18n keys for the button labels, also used as the buttons' component names.
     */
    public final static String CLOSE = "UI.Close";
    public final static String OK = "UI.OK";
    public final static String CANCEL = "UI.Cancel";
    public final static String HELP = "UI.Help";

    protected JScrollPane scrollPane;

    /**
     * The non-default constructors set either peController or cpePanel; getPolicy, getHelpUrl and
     * stretchDialog branch on which one is set.
     */
    protected PolicyElementController peController;
    /*  Set instead of peController when a CpePanel is shown. */
    private CpePanel cpePanel;
    private JPanel messagePanel;
    private URL helpUrl;
    /**
     * First button made by addButtons. createBasicDialog makes it the root pane default, so Enter
     * activates OK or Close.
     */
    protected JButton defaultButton;

    public PolicyElementOptionPane() {
        super();
    }

    /**
     * initPane must run before addButtons: it sets helpUrl, which decides whether a Help button is
     * added.
     */
    public PolicyElementOptionPane(PolicyElementController controller) {
        this();
        this.peController = controller;
        initPane(peController.getComponent());
        addButtons(JOptionPane.OK_CANCEL_OPTION);
    }

    public PolicyElementOptionPane(CpePanel cpePanel) {
        this();
        this.cpePanel = cpePanel;
        initPane(cpePanel);
        addButtons(JOptionPane.CLOSED_OPTION);
    }

    /**
     * Tabbed navigation, or a policy that hides the browser, gives the plain scroll pane;
     * otherwise the controller is shown above an embedded help browser. initWithBrowser does not
     * set helpUrl, so that branch never gets a Help button.
     */
    public PolicyElementOptionPane(PolicyElementController controller,
                                   RelativeUrlTranslator resourceLoader) {
        this();
        peController = controller;

        if ((resourceLoader instanceof ResourceLoader &&
             ((ResourceLoader)resourceLoader).isTabbedNavigation()) ||
            getPolicy().getBrowserFactory().shouldHideBrowser()) {
            initPane(peController.getComponent());
        } else {
            initWithBrowser(resourceLoader);
        }

        addButtons(JOptionPane.CLOSED_OPTION);
    }

    /**
     * The policy comes from the CPE panel when one is shown, otherwise from the controller's
     * model. A pane built with the no-argument constructor has neither, and this throws
     * NullPointerException.
     */
    public Policy getPolicy() {
        if (cpePanel == null)
            return
            (Policy)peController.getModel().getPolicyDomPolicy();
        else
            return (Policy)cpePanel.getPolicyDomPolicy();
    }

    public int showDialog(JComponent parentComponent, PolicyElementController controller,
                          String title) {
        return showDialog(parentComponent, controller.getPolicyElement(), title);
    }

    public int showDialog(JComponent parentComponent, PolicyElement policyElement,
                          String title) {
        JDialog dialog = createDialog(parentComponent, title);
        return showDialogAndInterpretReturnCode(dialog, policyElement);
    }

    /**
     * Uses a fixed 700 by 500 size; a valid saved size still replaces it when the dialog is
     * rendered.
     */
    public int showDialog(GuiComponent guiComponent, String title) {
        JDialog dialog = createDialog(guiComponent.getComponent(), title, 700,
                                      500);
        return showDialogAndInterpretReturnCode(dialog, guiComponent.getPolicyElement());
    }

    public int showDialog(GuiComponent guiComponent, PolicyElementController controller,
                          String title, RelativeUrlTranslator resourceLoader) {
        JDialog dialog;

        // Same test as the browser constructor: dialogs with the embedded browser get the fixed
        // 700 by 500 size, and others keep the computed size.
        if ((resourceLoader instanceof ResourceLoader &&
             ((ResourceLoader)resourceLoader).isTabbedNavigation()) ||
            ((Policy)controller.getModel().getPolicyDomPolicy()).getBrowserFactory().shouldHideBrowser()) {
            dialog = createDialog(guiComponent.getComponent(), title);
        } else {
            dialog = createDialog(guiComponent.getComponent(), title, 700,
                                  500);
        }

        return showDialogAndInterpretReturnCode(dialog, guiComponent.getPolicyElement());
    }

    public JDialog createDialog(Component parentComponent, String title) {
        JDialog dialog = createBasicDialog(parentComponent, title);
        finalizeDialog(dialog);
        return dialog;
    }

    /**
     * The explicit size overrides the packed and adjusted size from createBasicDialog; centering
     * then uses this size.
     */
    public JDialog createDialog(Component parentComponent, String title, int width,
                                int height) {
        JDialog dialog = createBasicDialog(parentComponent, title);

        dialog.setSize(width,
                       height);

        finalizeDialog(dialog);
        return dialog;
    }

    protected void initPane(Component component) {
        messagePanel = new JPanel(new GridBagLayout());

        // One cell with fill BOTH and both weights at 1, so the scroll pane takes all the space
        // the dialog gives the message.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;

        scrollPane = new JScrollPane(component);
        scrollPane.getVerticalScrollBar().setUnitIncrement(net.talvomex.cpe.view.SwingUtils.FASTER_SCROLLBAR_INCREMENT);

        messagePanel.add(scrollPane,
                         constraints);

        messagePanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

        setMessage(messagePanel);

        helpUrl = getHelpUrl();
    }

    private void initWithBrowser(RelativeUrlTranslator resourceLoader) {
        JPanel overallPanel = new JPanel(new GridBagLayout());
        // The controller component must be a JPanel, or this cast throws ClassCastException.
        JPanel controllerPane = (JPanel)peController.getComponent();

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;

        Dimension preferredSize = controllerPane.getPreferredSize();

        Dimension panelSize = new Dimension(preferredSize);

        // The scroll pane's minimum height is the preferred height capped at 250, plus 5. A
        // 400-pixel panel gets 255 and a 120-pixel panel gets 125.
        if (preferredSize.height > 250) {
            panelSize.height = 250;
        }

        // add 5 pixels to the height for the bevel border
        panelSize.height += 5;

        scrollPane = new JScrollPane(controllerPane);
        scrollPane.getVerticalScrollBar().setUnitIncrement(net.talvomex.cpe.view.SwingUtils.FASTER_SCROLLBAR_INCREMENT);

        scrollPane.setMinimumSize(panelSize);
        overallPanel.add(scrollPane,
                         constraints);

        // now do the browser
        BrowserPanel browserPanel = getPolicy().getBrowserFactory().createBrowser(resourceLoader,
                                                                                                getPolicy().getHelp().getHtmlHelpUrl(peController.getFullyQualifiedNameWithoutUniqueId()));

        // The same constraints object is reused. GridBagLayout keeps its own copy per component,
        // so changing it for the browser row leaves the first row intact. Only the browser row has
        // vertical weight, so it takes the extra height.
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weighty = 1.0;
        constraints.gridy++;
        overallPanel.add(browserPanel,
                         constraints);
        overallPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        setMessage(overallPanel);
    }

    private void addButtons(int optionType) {
        ArrayList buttons = new ArrayList();
        AbstractAction action;

        // Each action stores its option code as the pane's value. JOptionPane's dialog closes on
        // that change, and getReturnValue reads the code back.
        if (optionType == JOptionPane.CLOSED_OPTION) {
            action = new AbstractAction(I18n.get("GUI",
                                                 CLOSE)) {
                public void actionPerformed(ActionEvent e) {
                    setValue(new Integer(JOptionPane.CLOSED_OPTION));
                }
            };
            defaultButton = new JButton(action);
            buttons.add(defaultButton);
            ((JButton)buttons.get(buttons.size() - 1)).setName(CLOSE);
        } else {
            action = new AbstractAction(I18n.get("GUI",
                                                 OK)) {
                public void actionPerformed(ActionEvent e) {
                    setValue(new Integer(JOptionPane.OK_OPTION));
                }
            };
            defaultButton = new JButton(action);
            buttons.add(defaultButton);
            ((JButton)buttons.get(buttons.size() - 1)).setName(OK);

            action = new AbstractAction(I18n.get("GUI",
                                                 CANCEL)) {
                public void actionPerformed(ActionEvent e) {
                    setValue(new Integer(JOptionPane.CANCEL_OPTION));
                }
            };

            buttons.add(new JButton(action));
            ((JButton)buttons.get(buttons.size() - 1)).setName(CANCEL);
        }

        if (shouldOfferHelp()) {
            action = new AbstractAction(I18n.appendEllipse(I18n.get("GUI",
                                                                    HELP))) {
                public void actionPerformed(ActionEvent e) {
                    BrowserUtils.showHelp(PolicyElementOptionPane.this.getParent(),
                                          helpUrl);
                }
            };

            // F1 triggers the same help action anywhere in the focused window, not only on the
            // button.
            getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1,
                                                                                      0),
                                                              "help");
            getActionMap().put("help",
                               action);
            buttons.add(new JButton(action));
            ((JButton)buttons.get(buttons.size() - 1)).setName("UI.Help");
        }

        // Replaces the pane's default buttons with these, in order: OK then Cancel, or Close,
        // followed by Help when offered.
        setOptions(buttons.toArray());
    }

    /**
     * Help is offered only when the URL is non-empty and the code is not running as an applet.
     */
    protected boolean shouldOfferHelp() {
        return helpUrl != null &&
               !helpUrl.toString().equals("") &&
               !CpeAppletUtils.isAppletRunning();
    }

    /**
     * For a CPE panel, the panel's current help URL is used, and a malformed one means no help.
     * Otherwise initHelpUrl sets the field, which may stay null.
     */
    protected URL getHelpUrl() {
        if (cpePanel == null) {
            initHelpUrl();
            return helpUrl;
        } else {
            try {
                return cpePanel.getCurrentHelpURL();
            } catch (MalformedURLException mfex) {
                return null;
            }
        }
    }

    /**
     * The local helpUrl shadows the field. The field is assigned only after the relative path is
     * resolved. It stays unchanged when there is no policy, when there is no help entry, or when
     * the URL is malformed, which is logged.
     */
    private void initHelpUrl() {
        String helpUrl;

        if (getPolicy() == null)
            return;

        helpUrl = getPolicy().getHelp().getHtmlHelpUrl(peController.getFullyQualifiedNameWithoutUniqueId());
        if (helpUrl == null)
            return;

        try {
            this.helpUrl = peController.getPolicyElement().getContext().getResouceLoader().prependPathForHelp(helpUrl);
        } catch (MalformedURLException mfex) {
            Log.logUnique(CpeLogConstants.MISSING_HELP,
                          new StringBuffer().append(peController.getFullyQualifiedNameWithoutUniqueId()).
                          append(" in cpe html help resource bundle.").toString());
        }
    }

    /**
     * Packs to the preferred size before configureDialog widens and limits it. The default button
     * must already exist, which the non-default constructors ensure by calling addButtons first.
     */
    private JDialog createBasicDialog(Component parentComponent, String title) {
        JDialog ret = super.createDialog(parentComponent,
                                                        title);

        ret.pack();
        configureDialog(ret);
        ret.getRootPane().setDefaultButton(defaultButton);

        return ret;
    }

    private void finalizeDialog(JDialog dialog) {
        SwingUtils.centerWindow(dialog);
        dialog.setResizable(true);
    }

    /**
     * Order: widen to the panel's minimum, fit to the screen and add scroll bar room, then add 15
     * by 5. Example: packed at 400 wide with a panel minimum width of 500, the dialog becomes 560.
     * If the screen fit leaves it unchanged and the vertical bar is 17 wide, it ends at 560 + 22 +
     * 15 = 597.
     */
    private void configureDialog(JDialog dialog) {
        stretchDialog(dialog);
        limitDialogSize(dialog);

        dialog.setSize(dialog.getWidth() + 15,
                       dialog.getHeight() + 5);
    }

    /**
     * Makes the dialog at least 60 pixels wider than the shown panel's minimum width. The height
     * is left as packed.
     */
    private void stretchDialog(JDialog dialog) {
        JPanel currentPanel;

        if (peController != null) {
            currentPanel = (JPanel)peController.getComponent();
        } else {
            currentPanel = (JPanel)cpePanel;
        }

        int minWidth = currentPanel.getMinimumSize().width;

        // Allow some extra width beyond the panel's minimum.
        minWidth += 60;

        dialog.setSize(Math.max(minWidth,
                                dialog.getWidth()),

                       // we will limit the height below, if necessary.
                       dialog.getHeight());
    }

    private void limitDialogSize(JDialog dialog) {
        SwingUtils.adjustWindowSizeToFitScreen(dialog,
                                               MAX_SIZE_RATIO);

        Dimension size = dialog.getSize();

        // this accounts for when the content pane size is limited
        // to less than the full size of the scroll pane.
        addScrollBarBuffer(scrollPane,
                           size);

        dialog.setSize(size);
    }


    /**
     * Mutates size in place: adds the vertical bar's width plus 5 to the width, and the horizontal
     * bar's height to the height.
     */
    private void addScrollBarBuffer(JScrollPane scrollPane, Dimension size) {
        size.width += scrollPane.getVerticalScrollBar().getWidth() +
                      5; // fudge factor

        size.height += scrollPane.getHorizontalScrollBar().getHeight();
    }

    /**
     * Rendering blocks until the modal dialog closes. The value is read next, and the size is
     * saved last; it is still readable after dispose.
     */
    private int showDialogAndInterpretReturnCode(JDialog dialog, PolicyElement policyElement) {
        renderDialog(dialog, policyElement);
        int userAction = getReturnValue(dialog);
        closeDialog(dialog, policyElement);
        return userAction;
    }

    protected void renderDialog(JDialog dialog, PolicyElement policyElement) {
        initDialogConfig(dialog, policyElement);

        dialog.setVisible(true);
    }

    /**
     * Sends a synthetic FOCUS_LOST event to the dialog before disposing it. A null value, as when
     * the window is closed from its title bar, maps to CLOSED_OPTION; otherwise the Integer set by
     * a button action is returned.
     */
    protected int getReturnValue(JDialog dialog) {
        Object ret;
        ret = getValue();
        forceFocusLostEvent(dialog);
        dialog.dispose();

        if (ret == null)
            return JOptionPane.CLOSED_OPTION;
        else
            return ((Integer)ret).intValue();
    }

    protected void closeDialog(JDialog dialog, PolicyElement policyElement) {
        persistDialogConfig(dialog, policyElement);
        dialog.dispose();
    }

    private void forceFocusLostEvent(JDialog dialog) {
        FocusManager.getCurrentManager()
                .dispatchEvent(new java.awt.event.FocusEvent(dialog, FocusEvent.FOCUS_LOST));
    }

    /**
     * Disposes the CPE panel if there is one and drops the references to the built panels; the
     * controller is not disposed.
     */
    public void dispose() {
        if (cpePanel != null)
            cpePanel.dispose();

        messagePanel = null;
        scrollPane = null;
    }

    /**
     * The saved size is keyed by the element's config document key and its fully qualified name
     * without unique id. It is applied only when the stored dimension is valid, just before the
     * dialog is shown.
     */
    private void initDialogConfig(JDialog dialog, PolicyElement policyElement) {
        DialogConfig dialogConfig;
        String routingPath = policyElement.getConfigDocumentKey();
        String configName = policyElement.getFullyQualifiedNameWithoutUniqueId();
        dialogConfig = ConfigController.readDialog(routingPath,
                                                   configName);
        if (dialogConfig.hasValidDimension())
            dialog.setSize(dialogConfig.getDimension());
    }

    /**
     * Stores the dialog's size under the same two keys, so the next dialog for this element opens
     * at that size.
     */
    private void persistDialogConfig(JDialog dialog, PolicyElement policyElement) {
        String routingPath = policyElement.getConfigDocumentKey();
        String configName = policyElement.getFullyQualifiedNameWithoutUniqueId();
        DialogConfig dialogConfig = new DialogConfig(routingPath,
                                                     configName,
                                                     dialog.getSize());
        ConfigController.writeDialog(dialogConfig);
    }
}
