package net.talvomex.cpe;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * This class is used to display a splashscreen panel upon starting
 * up the application.  Its panel is also used by the About dialog.
 *
 */
public class SplashScreen extends JWindow
        implements MouseListener, ActionListener, FocusListener {
    JPanel mainPanel;
    JPanel infoPanel;

    /**
     * Creates the splash window and centers it on the screen
     * that contains the point X,Y
     *
     * @param parent The parent frame for the window
     * @param X      the x position used to pick the screen
     * @param Y      the y position used to pick the screen
     */
    public SplashScreen(Frame parent, int X, int Y) {
        super(parent);

        init(parent, true);

        setPosition(X, Y);
    }

    /**
     * Used for the About panel: no parent and no splash positioning. Passing false hides the
     * version label and keeps the normal cursor.
     */
    protected SplashScreen() {
        super((Frame) null);

        init(null, false);
    }

    /**
     * Creates the SplashScreen panel and returns it.
     * This is used by the About dialog to display the
     * panel for that dialog.
     *
     * @param panel The Information panel from the AboutDialog
     */
    public static JPanel getAboutScreen(JPanel panel) {
        // The window itself is never shown. Only its mainPanel is handed out, and Swing moves it
        // into whatever container it is added to.
        final SplashScreen aboutWindow = new SplashScreen();

        aboutWindow.addAboutPanel(panel);

        return aboutWindow.getPanel();
    }

    /**
     * Initializes the GUI
     *
     * @param isStartupSplash set to true to show the version label and the wait cursor
     */
    protected void init(Frame parent, boolean isStartupSplash) {
        GridBagConstraints gbc = new GridBagConstraints();

        getContentPane().setLayout(new BorderLayout());

        // The images are looked up relative to CpeFrame's class, so they must sit in that class's
        // package. The class is loaded once and kept in cpeFrameClass.
        ImageIcon topIcon = new ImageIcon(
                (cpeFrameClass == null ? cpeFrameClass = loadClass("net.talvomex.cpe.CpeFrame") : cpeFrameClass).getResource("splash_top.png"));
        ImageIcon eastIcon = new ImageIcon(
                (cpeFrameClass == null ? cpeFrameClass = loadClass("net.talvomex.cpe.CpeFrame") : cpeFrameClass).getResource("splash_east.png"));
        ImageIcon javaIcon = new ImageIcon(
                (cpeFrameClass == null ? cpeFrameClass = loadClass("net.talvomex.cpe.CpeFrame") : cpeFrameClass).getResource("splash_java.png"));

        // The text width is the top image's width minus the east image's width. For example, 400
        // and 100 leave 300, so the text area becomes 285 after the 15-pixel left inset.
        JPanel bottomPanel = getInformationPanel(topIcon.getIconWidth() - eastIcon.getIconWidth(), isStartupSplash);

        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        bottomPanel.add(new JLabel(eastIcon), gbc);
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.SOUTH;
        gbc.insets = new Insets(0, 0, 10, 0);
        bottomPanel.add(new JLabel(javaIcon), gbc);

        mainPanel = new JPanel();

        mainPanel.setLayout(new GridBagLayout());
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 0, 0, 0);
        mainPanel.add(new JLabel(topIcon), gbc);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(bottomPanel, gbc);

        mainPanel.setBorder(BorderFactory.createLineBorder(java.awt.Color.black));
        getContentPane().add(mainPanel, BorderLayout.CENTER);

        addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    close();
                }
            });

        // With a parent, a press or release on the parent frame also closes the splash.
        if (parent != null) {
            parent.addMouseListener(this);
        }

        addMouseListener(this);

        // Only keep the focus when there is no parent frame
        if (parent == null) {
            addFocusListener(this);
        }
    }

    /**
     * Builds and returns the information panel of the splash
     * screen and also for the About dialog
     *
     * @param iWidth width available for the panel's text
     */
    protected JPanel getInformationPanel(int iWidth, boolean isStartupSplash) {
        // Left inset shared by every row. The text area is narrowed by the same amount so it fits
        // the given width.
        final int leftInset = 15;

        JLabel label;
        JLabel version_label;
        JTextArea nameArea;

        GridBagConstraints gbc = new GridBagConstraints();

        infoPanel = new JPanel();

        infoPanel.setLayout(new GridBagLayout());

        String sDate;

        sDate = getStaticDate();

        label = new JLabel(new ImageIcon(
                    (cpeFrameClass == null ? cpeFrameClass = loadClass("net.talvomex.cpe.CpeFrame") : cpeFrameClass).getResource("splash_name_cpe.png")));
        label.setHorizontalAlignment(SwingConstants.LEFT);

        boolean setVersionLabel = isStartupSplash;

        // Comes from the jar manifest. When there is no manifest or the entry is empty, the
        // version row is left out even on the splash.
        String versionText = getClass().getPackage().getImplementationVersion();

        if ((versionText == null) || (versionText.equals(""))) {
            setVersionLabel = false;
        }

        version_label = null;

        if (setVersionLabel) {
            version_label = new JLabel(versionText,
                    new ImageIcon(
                        (cpeFrameClass == null ? cpeFrameClass = loadClass("net.talvomex.cpe.CpeFrame") : cpeFrameClass).getResource("splash_version.png")),
                    SwingConstants.LEFT);

            version_label.setFont(new Font("SansSerif", Font.BOLD, 12));
        }

        nameArea = new JTextArea(sDate);

        nameArea.setFont(new Font("SansSerif", Font.PLAIN, 10));

        Locale[] asianLocales = {
            Locale.CHINA, Locale.CHINESE, Locale.JAPAN, Locale.JAPANESE,
            Locale.KOREA, Locale.KOREAN, Locale.SIMPLIFIED_CHINESE,
            Locale.TAIWAN, Locale.TRADITIONAL_CHINESE
        };

        // Only exact locale matches count, because Locale.equals compares language, country and
        // variant. Matching locales get 12-point text instead of 10.
        for (int i = 0; i < asianLocales.length; i++) {
            if (Locale.getDefault().equals(asianLocales[i])) {
                nameArea.setFont(new Font("SansSerif", Font.PLAIN, 12));

                break;
            }
        }

        nameArea.setFocusable(false);
        nameArea.setSelectionColor(Color.white);
        nameArea.setLineWrap(true);
        nameArea.setWrapStyleWord(true);
        nameArea.setBackground(java.awt.Color.white);
        nameArea.setForeground(new Color(64, 64, 64));

        if (isStartupSplash) {
            // The wait cursor appears only on the startup splash, not in the About panel.
            nameArea.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }

        // Clicking the text also closes the splash, because the text area would otherwise take the
        // mouse events.
        nameArea.addMouseListener(this);
        // Height 30 is only a starting size. With line wrapping on, the width is what decides how
        // the text breaks.
        nameArea.setSize(new Dimension(iWidth - leftInset, 30));

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(3, leftInset, 0, 0);
        infoPanel.add(label, gbc);

        if (setVersionLabel) {
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.insets = new Insets(0, leftInset, 0, 0);
            infoPanel.add(version_label, gbc);
        }

        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.insets = new Insets(11, leftInset, 15, 0);
        gbc.gridheight = 2;
        nameArea.setAlignmentX(Component.LEFT_ALIGNMENT);
        infoPanel.add(nameArea, gbc);
        infoPanel.setBackground(java.awt.Color.white);

        return infoPanel;
    }

    /**
     * Splash message using the current year.
     */
    protected String getDynamicDate() {
        return I18n.get("GUI", "iss.splash.message",
            new Object[] { "" + (new GregorianCalendar()).get(GregorianCalendar.YEAR) });
    }

    /**
     * Splash message using the copyright year.
     */
    protected String getStaticDate() {
        return I18n.get("GUI", "iss.splash.message",
            new Object[] { I18n.get("GUI", "iss.copyright.year") });
    }

    /**
     * Set the window position from the screen that contains X,Y
     *
     * @param X Position of the window along the x axis
     * @param Y Position of the window along the y axis
     */
    private void setPosition(int X, int Y) {
        Dimension d = new Dimension();
        int x = 0;
        int y = 0;

        // Uses the preferred size because the window has not been packed or laid out yet.
        d.width = mainPanel.getPreferredSize().width;
        d.height = mainPanel.getPreferredSize().height;

        Rectangle rect = pointFallsInBounds(X, Y,
                GraphicsEnvironment.getLocalGraphicsEnvironment()
                                   .getScreenDevices());

        double dWidth = rect.getWidth();
        double dHeight = rect.getHeight();

        if (rect.getX() < 0) {
            dWidth = rect.getX();
        }

        if (rect.getY() < 0) {
            dHeight = rect.getY();
        }

        // Centres the window on the chosen screen. A 1024x768 screen at 0,0 and a 400x300 panel
        // give 312,234.
        x = new Double(rect.getX() + (rect.getWidth() - d.width) / 2).intValue();
        y = new Double(rect.getY() + (rect.getHeight() - d.height) / 2).intValue();

        setLocation(x, y);
        setBounds(x, y,
            d.width, d.height);
    }

    /**
     * Returns the bounds of the first screen that contains the point. If none does, it falls back
     * to the first screen device.
     */
    private Rectangle pointFallsInBounds(int x, int y, GraphicsDevice[] gds) {
        GraphicsConfiguration gc = null;
        Rectangle rBounds = null;

        for (int i = 0; i < gds.length; i++) {
            gc = gds[i].getDefaultConfiguration();

            rBounds = gc.getBounds();

            if (rBounds.contains(x, y)) {
                return rBounds;
            }
        }

        return gds[0].getDefaultConfiguration().getBounds();
    }

    /* Mouse Listener Methods */
    public void mousePressed(MouseEvent e) {
        // Pressing or releasing any mouse button closes the splash. Mouse listeners on the parent
        // frame and the text area end up here too.
        close();
    }

    public void mouseReleased(MouseEvent e) {
        close();
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    /* Close the dialog window and all resources associated with it */
    private void close() {
        if (getOwner() != null) {
            getOwner().removeMouseListener(this);
        }

        setVisible(false);

        dispose();
    }

    /* Action Listener methods */
    public void actionPerformed(ActionEvent e) {
        close();
    }

    /* Focus Listener methods */
    public void focusGained(FocusEvent e) {
    }

    /**
     * Registered only when there is no parent. It pulls the focus back every time it is lost.
     */
    public void focusLost(FocusEvent e) {
        requestFocus();
    }

    public JPanel getPanel() {
        return mainPanel;
    }

    public void addAboutPanel(JPanel panel) {
        infoPanel.add(panel, new GridBagConstraints(0, 6, GridBagConstraints.REMAINDER, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    }

    //The main() is just to test
    public static void main(String[] args) throws Exception {
        SplashScreen test = new SplashScreen(null, 0, 0);
        test.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        test.setVisible(true);
    }

	static Class cpeFrameClass;


	/**
	 * Turns a missing class into an Error, so the image lookups above need no checked-exception
	 * handling.
	 */
	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch(ClassNotFoundException classnotfoundexception) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
		}
	}

}
