package net.talvomex.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Modal error dialog with three tabs: the message for the user, the details of the failure and
 * the stack trace of the exception. Each tab is a read-only MenuedTextArea, so its text can be
 * selected and copied from a popup menu. showDialog may be called from any thread; the dialog
 * is shown on the event dispatch thread and the call returns once it is closed.
 */
public class ThreeTabbedExceptionDialog extends JDialog {

    private static final ResourceBundle bundle =
        JarOnlyResourceLoader.getBundle(MenuedTextArea.RESOURCE_FILE, ThreeTabbedExceptionDialog.class);

    /**
     * Size of every dialog shown afterwards; null lets each dialog take its preferred size
     * (which grows with the length of the stack trace).
     */
    private static Dimension defaultSize = new Dimension(500, 300);

    /**
     * Builds the dialog.
     *
     * @param owner the window the dialog belongs to, or null
     * @param title the dialog title
     * @param userMessage the message for the user
     * @param detailMessage the details; when null, the exception's own text is shown
     * @param t the failure, or null
     */
    protected ThreeTabbedExceptionDialog(Window owner, String title, String userMessage,
            String detailMessage, Throwable t) {
        super(owner, title, ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        if (detailMessage == null) {
            detailMessage = t == null ? "" : t.toString();
        }
        String stackTrace = "";
        if (t != null) {
            StringWriter writer = new StringWriter();
            t.printStackTrace(new PrintWriter(writer));
            stackTrace = writer.toString();
        }

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(bundle.getString("Message"), createTextPane(userMessage, true));
        tabs.addTab(bundle.getString("Details"), createTextPane(detailMessage, true));
        tabs.addTab(bundle.getString("StackTrace"), createTextPane(stackTrace, false));

        JButton ok = new JButton(bundle.getString("OK"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);

        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        content.add(tabs, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(ok);

        if (defaultSize != null) {
            setSize(defaultSize);
        } else {
            pack();
        }
        setLocationRelativeTo(owner);
    }

    private static Component createTextPane(String text, boolean wrap) {
        MenuedTextArea area = new MenuedTextArea(text == null ? "" : text);
        area.setEditable(false);
        area.setLineWrap(wrap);
        area.setWrapStyleWord(wrap);
        area.setCaretPosition(0);
        return new JScrollPane(area);
    }

    /**
     * Shows a failure in a modal dialog and returns when the user closes it.
     *
     * @param parent a component of the window the dialog belongs to, or null
     * @param title the dialog title
     * @param userMessage the message for the user
     * @param detailMessage the details; when null, the exception's own text is shown
     * @param t the failure, or null
     */
    public static void showDialog(final Component parent, final String title,
            final String userMessage, final String detailMessage, final Throwable t) {
        Runnable show = new Runnable() {
            public void run() {
                Window owner = null;
                if (parent instanceof Window) {
                    owner = (Window) parent;
                } else if (parent != null) {
                    owner = SwingUtilities.getWindowAncestor(parent);
                }
                new ThreeTabbedExceptionDialog(owner, title, userMessage, detailMessage, t)
                    .setVisible(true);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(show);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException e) {
                e.getCause().printStackTrace();
            }
        }
    }

    /**
     * Sets the size of the dialogs shown afterwards.
     *
     * @param size the size, or null for each dialog's preferred size
     */
    public static void setDefaultSize(Dimension size) {
        defaultSize = size;
    }
}
