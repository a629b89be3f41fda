package net.talvomex.cpe;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.multipanel.MultiCpeFrame;
import net.talvomex.cpe.schema.Category;
import net.talvomex.cpe.schema.CategoryGroup;
import net.talvomex.cpe.schema.CategoryGroupFactory;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.cpe.view.BrowserUtils;
import net.talvomex.cpe.view.IconManager;
import net.talvomex.cpe.view.SwingUtils;

/**
 * The main window of the editor. It holds one CpePanel, which manages the loaded policy, and
 * gives it a File and Help menu, a tool bar, F1 and Ctrl+S, and a title that shows the policy's
 * name with its unsaved and read-only marks. The splash images are found relative to this class.
 */
public class CpeFrame extends JFrame implements PolicyAttributeChangedListener {
    /**
     * The frame covers 85% of the screen in each direction.
     */
    private static final double FRAME_SCALE_FACTOR = 0.85;
    private AbstractResourceLoader loader;
    private AbstractResourceLoader secondaryLoader;
    private Action helpContentsAction;
    private Action exitAction;
    private Action disposeAction;
    private CpePanel cpePanel;
    private JMenu fileMenu;
    private JMenu helpMenu;
    private JToolBar toolBar;

    /**
     * Builds only the bare frame. initFrame must run before the window is closed, because the
     * close listener calls the exit action that initFrame creates.
     */
    public CpeFrame() {
        getContentPane().setLayout(new BorderLayout());
        setTitle(I18n.get("GUI", "UI.ApplicationName"));
        setSizeAndLocation();
        setIconImage(MultiCpeFrame.getCpeLogo());
        createWindowCloseListener();
    }

    /**
     * Loads the policy of the loader and shows it, without a Dispose item.
     * @param loader where the policy, schemas and support documents come from.
     */
    public void initFrame(AbstractResourceLoader loader) throws InvalidSchemaException, ResourceLoadingException {
        initFrame(loader, null, false);
    }

    /**
     * Loads the policy of the primary loader and shows it. The splash and progress bar fill the
     * frame while the CpePanel is built; then the warnings are shown, and the menus and the tool
     * bar are added on the event thread. Must not be called on the event thread.
     * @param loader where the policy, schemas and support documents come from.
     * @param secondaryLoader a second policy shown beside the first (CpeDiff), or null.
     * @param showDisposeAction true to add File > Dispose, which closes the policy but not the
     * frame.
     */
    public void initFrame(AbstractResourceLoader loader, AbstractResourceLoader secondaryLoader,
                          boolean showDisposeAction) throws InvalidSchemaException, ResourceLoadingException {
        this.loader = loader;
        this.secondaryLoader = secondaryLoader;
        // disposeAction must exist before the file menu is built, which adds it only when it is
        // non-null.
        if (showDisposeAction) {
            createDisposeAction();
        }
        createExitAction();
        createHelpContentsAction();
        setWaitCursorOnSwingThread();
        createCpePanel();
        try {
            finishInitOnSwingThread();
        } catch (InterruptedException ie) {
        } catch (InvocationTargetException ite) {
            // An error while assembling the frame is handed on to the caller's handlers.
            Throwable cause = ite.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
        }
    }

    private void finishInitOnSwingThread() throws InterruptedException, InvocationTargetException {
        Runnable attachCpeToGuiRunnable = new Runnable() {
            public void run() {
                cpePanel.addPolicyAttributeChangedListener(CpeFrame.this);
                initMenu();
                buildFileMenu();
                buildHelpMenu();
                initToolBar();
                getContentPane().add(cpePanel, BorderLayout.CENTER);
                // The title shows the policy from the start, not only after its first change.
                policyAttributeChanged((Policy) cpePanel.getPolicyDomPolicy());
                // Queued, so it runs after the wait-cursor task queued earlier.
                setDefaultCursorOnSwingThread();
                validate();
                repaint();
            }
        };
        SwingUtilities.invokeAndWait(attachCpeToGuiRunnable);
    }

    private void setDefaultCursorOnSwingThread() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });
    }

    private void setWaitCursorOnSwingThread() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
        });
    }

    /**
     * Disposes the frame and the policy panel it holds; the panel is null after File > Dispose.
     */
    public void dispose() {
        super.dispose();
        if (cpePanel != null) {
            cpePanel.dispose();
        }
    }

    private void createCpePanel() throws InvalidSchemaException, ResourceLoadingException {
        ProgressPanelCpePanelProgressTracker progressTracker = new ProgressPanelCpePanelProgressTracker(getContentPane());
        cpePanel = new CpePanel(loader, secondaryLoader, progressTracker);
        // Ctrl+S runs the panel's "SaveAction" wherever the focus is in the frame.
        cpePanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false), "SaveAction");
        showWarningMessages();
    }

    /**
     * Shows the loader's warnings, if any, and asks whether to go on. Any answer but Yes ends the
     * program.
     */
    private void showWarningMessages() {
        List messages = loader.getWarningMessages();
        if (messages.size() == 0) {
            return;
        }
        Object[] options = { I18n.getEx("UI.Warnings.YesOption"), I18n.getEx("UI.Warnings.NoOption") };
        int result = JOptionPane.showOptionDialog(this, loader.createWarningMessagesString(messages, true),
                I18n.getEx("UI.Warnings.Title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
                null, options, I18n.getEx("UI.Warnings.NoOption"));
        if (result != JOptionPane.YES_OPTION) {
            shutdown();
        }
    }

    private void initToolBar() {
        toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.setBorderPainted(true);
        toolBar.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

        makeButton(toolBar, cpePanel.getSaveAction(), IconManager.saveIcon);
        // Save As is gated the same way in the file menu.
        if (loader.getPolicyDataStore().supportsSaveAs()) {
            makeButton(toolBar, cpePanel.getSaveAsAction(), IconManager.saveAsIcon);
        }
        if (cpePanel.shouldShowPrintAction()) {
            makeButton(toolBar, cpePanel.getPrintAction(), IconManager.printIcon);
        }
        if (shouldShowGroupAction()) {
            toolBar.addSeparator();
            makeButton(toolBar, cpePanel.getGroupAction(), IconManager.groupIcon);
            checkForMissingGroupHtmlHelpMappings();
        }
        toolBar.addSeparator();
        makeButton(toolBar, helpContentsAction, IconManager.helpIcon);
        // F1 opens the help contents wherever the focus is inside the frame.
        toolBar.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F1"), "helpContentsAction");
        toolBar.getActionMap().put("helpContentsAction", helpContentsAction);
        getContentPane().add(toolBar, BorderLayout.NORTH);
    }

    /**
     * The panel has no group action in tabbed navigation, even when the schema has categories.
     */
    private boolean shouldShowGroupAction() {
        return cpePanel.shouldShowGroupAction() && cpePanel.getGroupAction() != null;
    }

    /**
     * Adds an icon-only button for the action to the tool bar.
     */
    private void makeButton(JToolBar toolbar, Action action, Icon icon) {
        ToolbarButton b = new ToolbarButton(action);
        b.setText("");
        b.setIcon(icon);
        toolbar.add(b);
    }

    /**
     * Looks up the help URL of every category group, so that groups without a help mapping are
     * logged. The URLs themselves are not used.
     */
    private void checkForMissingGroupHtmlHelpMappings() {
        Collection allCategories = CategoryGroupFactory.categories();
        for (Iterator catIter = allCategories.iterator(); catIter.hasNext();) {
            Category category = (Category) catIter.next();
            Collection catGroups = (Collection) category.groups();
            for (Iterator groupIter = catGroups.iterator(); groupIter.hasNext();) {
                CategoryGroup categoryGroup = (CategoryGroup) groupIter.next();
                ((Policy) cpePanel.getPolicyDomPolicy()).getHelp().getHtmlHelpUrl(categoryGroup.getFullyQualifiedName());
            }
        }
    }

    /**
     * Updates the title to the current name, unsaved and read-only state of the policy.
     */
    public void policyAttributeChanged(Policy domPolicy) {
        // Falls back to the data store's name when the policy has no name.
        String policyName = domPolicy.getPolicyName();
        if (policyName == null || "".equals(policyName)) {
            policyName = cpePanel.getPolicyName();
        }
        setTitle(policyName, domPolicy.isWriteable(), domPolicy.dirtyBit.isSet());
    }

    private void setTitle(String policyName, boolean isWriteable, boolean isDirty) {
        String dirtyIndicator = "";
        if (isDirty) {
            dirtyIndicator = I18n.get("GUI", "UI.UnsavedChangesTitleIndicator");
        }
        String fileIsReadOnlyIndicator = "";
        if (!isWriteable) {
            fileIsReadOnlyIndicator = I18n.get("GUI", "UI.FileReadOnly");
        }
        // Pattern arguments: name, unsaved marker, read-only marker.
        super.setTitle(I18n.get("GUI", "UI.ApplicationTitle", policyName, dirtyIndicator, fileIsReadOnlyIndicator));
    }

    private void initMenu() {
        JMenuBar menuBar = new JMenuBar();
        fileMenu = new JMenu(I18n.get("GUI", "UI.FileMenuTitle"));
        SwingUtils.setMnemonic(fileMenu, "UI.FileMenuMnemonic");
        helpMenu = new JMenu(I18n.get("GUI", "UI.HelpMenuTitle"));
        SwingUtils.setMnemonic(helpMenu, "UI.HelpMenuMnemonic");
        menuBar.add(fileMenu);
        menuBar.add(helpMenu);
        setJMenuBar(menuBar);
    }

    private void buildFileMenu() {
        // The second separator comes only after group or print items.
        boolean needSeparator = false;
        fileMenu.add(cpePanel.getSaveAction());
        if (loader.getPolicyDataStore().supportsSaveAs()) {
            fileMenu.add(cpePanel.getSaveAsAction());
        }
        fileMenu.addSeparator();
        if (shouldShowGroupAction()) {
            fileMenu.add(cpePanel.getGroupAction());
            needSeparator = true;
        }
        if (cpePanel.shouldShowPrintAction()) {
            fileMenu.add(cpePanel.getPrintAction());
            needSeparator = true;
        }
        if (needSeparator) {
            fileMenu.addSeparator();
        }
        if (disposeAction != null) {
            fileMenu.add(disposeAction);
        }
        fileMenu.add(exitAction);
    }

    private void buildHelpMenu() {
        helpMenu.add(helpContentsAction);
        helpMenu.addSeparator();
        helpMenu.add(createAboutAction());
    }

    private void createWindowCloseListener() {
        // Closing goes through the exit action, so the unsaved-changes prompt appears.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exitAction.actionPerformed(new ActionEvent(this, 0, null));
            }
        });
    }

    private void createDisposeAction() {
        disposeAction = new AbstractAction(I18n.get("GUI", "UI.DisposeMenuLabel")) {
            public void actionPerformed(ActionEvent e) {
                // Leaves only Exit in the file menu and an empty tool bar.
                removeCpePanelActions();
                getContentPane().remove(cpePanel);
                cpePanel.dispose();
                cpePanel = null;
                repaint();
            }
        };
        SwingUtils.setMnemonic(disposeAction, "UI.DisposeMenuMnemonic");
    }

    private void removeCpePanelActions() {
        fileMenu.removeAll();
        fileMenu.add(exitAction);
        toolBar.removeAll();
    }

    private void createExitAction() {
        exitAction = new AbstractAction(I18n.get("GUI", "UI.ExitMenuLabel")) {
            public void actionPerformed(ActionEvent e) {
                confirmSaveAndExit();
            }
        };
        SwingUtils.setMnemonic(exitAction, "UI.ExitMenuMnemonic");
    }

    /**
     * With unsaved changes, asks whether to save first. Cancel or closing the dialog keeps the
     * program running; Yes saves, and stays if the policy could not be saved and an invalid
     * policy may not be saved; No exits without saving.
     */
    private void confirmSaveAndExit() {
        if (cpePanel != null && cpePanel.isPolicyDirty()) {
            int answer = JOptionPane.showConfirmDialog(this, I18n.get("GUI", "UI.SaveOnExitText"),
                    I18n.get("GUI", "UI.SaveOnExitTitle"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) {
                return;
            } else if (answer == JOptionPane.YES_OPTION) {
                cpePanel.savePolicyStrategy.savePolicy(false);
                if (cpePanel.isPolicyDirty() && !cpePanel.supportsSaveInvalid()) {
                    return;
                }
            }
        }
        shutdown();
    }

    /**
     * Hides and disposes the frame, then exits with status 0.
     */
    public void shutdown() {
        setVisible(false);
        dispose();
        ShutdownManager.exit(0);
    }

    private Action createAboutAction() {
        AbstractAction action = new AbstractAction(I18n.getWithEllipse("GUI", "UI.AboutMenuLabel")) {
            public void actionPerformed(ActionEvent e) {
                String applicationName = I18n.get("GUI", "UI.ApplicationName");
                String title = I18n.get("GUI", "UI.AboutDialogTitlePrefix", applicationName);
                // From the jar manifest; null when the manifest gives no version.
                String version = getClass().getPackage().getImplementationVersion();
                JTextArea aboutMessage = new JTextArea(I18n.get("GUI", "UI.AboutDialogText", applicationName, version));
                setTextAreaProperties(aboutMessage);
                aboutMessage.setAlignmentX(JTextArea.LEFT_ALIGNMENT);

                JTextArea warningMessage = new JTextArea(I18n.get("GUI", "UI.AboutWarningText"));
                setTextAreaProperties(warningMessage);
                warningMessage.setLineWrap(true);
                warningMessage.setWrapStyleWord(true);
                warningMessage.setRows(4);
                warningMessage.setAlignmentX(JTextArea.LEFT_ALIGNMENT);
                warningMessage.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

                JPanel aboutPanel = new JPanel();
                aboutPanel.setLayout(new BoxLayout(aboutPanel, BoxLayout.Y_AXIS));

                // The About images are the ones MultiCpeFrame shows.
                JLabel aboutHeader = new JLabel(new ImageIcon(MultiCpeFrame.class.getResource("about_hdr.png")));
                aboutHeader.setAlignmentX(JLabel.LEFT_ALIGNMENT);
                aboutHeader.setHorizontalTextPosition(SwingConstants.LEFT);

                JPanel imagePanel = new JPanel();
                imagePanel.add(new JLabel(new ImageIcon(MultiCpeFrame.class.getResource("splash_java.png"))));
                imagePanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

                JScrollPane scrollPane = new JScrollPane(warningMessage);
                scrollPane.setBorder(BorderFactory.createEtchedBorder());

                JPanel northPanel = new JPanel(new BorderLayout());
                northPanel.add(scrollPane, BorderLayout.CENTER);
                northPanel.add(imagePanel, BorderLayout.EAST);

                aboutPanel.add(aboutHeader);
                aboutPanel.add(aboutMessage);
                aboutPanel.add(northPanel);

                // A message box with a single OK button; the answer is not used.
                JOptionPane.showConfirmDialog(CpeFrame.this, aboutPanel, title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
            }
        };
        SwingUtils.setMnemonic(action, "UI.AboutMenuMnemonic");
        return action;
    }

    private void setTextAreaProperties(JTextArea textArea) {
        textArea.setFont(UIManager.getFont("Label.font"));
        textArea.setBackground(UIManager.getColor("Label.background"));
        textArea.setEditable(false);
    }

    private void createHelpContentsAction() {
        helpContentsAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                try {
                    URL contentsHelp = loader.prependPathForHelp(((Policy) cpePanel.getPolicyDomPolicy()).getHelp().getHtmlHelpUrl(I18n.CPE_HELP_CONTENTS_KEY));
                    BrowserUtils.showHelp(CpeFrame.this, contentsHelp);
                } catch (MalformedURLException me) {
                    BrowserUtils.showBrowserLaunchException(CpeFrame.this, me);
                }
            }
        };
        SwingUtils.setMnemonic(helpContentsAction, "UI.HelpContentsAction.Mnemonic");
        helpContentsAction.putValue(Action.SHORT_DESCRIPTION, I18n.get("GUI", "UI.HelpContentsAction.Tooltip"));
        helpContentsAction.putValue(Action.NAME, I18n.getWithEllipse("GUI", "UI.HelpContentsAction.Name"));
    }

    private void setSizeAndLocation() {
        Dimension screenSize = net.talvomex.gui.SwingUtils.getScreenSize(this);
        screenSize.height *= FRAME_SCALE_FACTOR;
        screenSize.width *= FRAME_SCALE_FACTOR;
        setSize(screenSize);
        net.talvomex.gui.SwingUtils.centerWindow(this);
    }
}
