/*
 * Tests smaller widgets as their callers use them: validation filters inside a text field's
 * document, the drop-down button's menu, the progress meter and progress dialog driven from
 * another thread, the watermark painters, and the quick-search table model. paint renders a panel
 * into an off-screen 100 by 20 image without showing it. waitForWindow polls until a titled dialog
 * is showing, and pressButton then clicks one of its buttons on the event thread. Only the
 * drop-down test sets the frame field, and tearDown disposes it after each test.
 */
package net.talvomex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import net.talvomex.gui.search.AbstractQuickSearchTableModel;
import net.talvomex.gui.style.GradientPainter;
import net.talvomex.gui.style.ImagePainter;
import net.talvomex.gui.style.RepeatingImagePainter;
import net.talvomex.gui.style.WatermarkPanel;

import org.junit.After;
import org.junit.Test;

/**
 * The gui's smaller widgets as their callers use them.
 */
public class WidgetsTest {

    /**
     * Only a test that shows a frame sets this field, so tearDown skips it when it is null.
     */
    private JFrame frame;

    @After
    public void tearDown() throws Exception {
        if (frame != null)
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    frame.dispose();
                }
            });
    }

    /** A text field's document that passes each insertion through the validation filters. */
    static class FilteredDocument extends PlainDocument {
        /**
         * The filters run in array order, and each one gets the string the previous filter
         * returned.
         */
        ValidationFilter[] filters;

        FilteredDocument(ValidationFilter[] filters) {
            this.filters = filters;
        }

        /**
         * Every insertion, typed or pasted, goes through here, and each filter also receives the
         * document, the offset and the attributes.
         */
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
            for (int i = 0; i < filters.length; i++)
                str = filters[i].filterInsertion(this, offs, str, a);
            // The string inserted is the last filter's output, not the caller's original text.
            super.insertString(offs, str, a);
        }
    }

    @Test
    public void validationFiltersTrimWhatIsTypedIntoATextField() {
        JTextField field = new JTextField(new FilteredDocument(new ValidationFilter[] {
                new RegularExpressionValidationFilter("[0-9]+"), new MaxLengthValidationFilter(5)}), "", 10);
        // The digit filter keeps 123456 out of "a1b23c456", and the length limit of 5 that runs
        // after it leaves "12345".
        field.replaceSelection("a1b23c456");
        assertEquals("12345", field.getText());
        // A further digit at the full length of 5 is dropped entirely, so the text does not
        // change.
        field.replaceSelection("9");
        assertEquals("12345", field.getText());
    }

    @Test(timeout = 10000)
    public void aPatternThatCanMatchNothingStillKeepsTheMatchingPartsTyped() {
        JTextField field = new JTextField(new FilteredDocument(new ValidationFilter[] {
                new RegularExpressionValidationFilter("[0-9]*")}), "", 10);
        field.replaceSelection("a1b23");
        assertEquals("123", field.getText());
    }

    @Test
    public void dropDownButtonOpensItsMenuAndRunsTheChosenAction() throws Exception {
        // The action sets this flag on the event thread and the test thread reads it, so it is
        // atomic.
        final AtomicBoolean ran = new AtomicBoolean();
        final DropDownButton[] button = new DropDownButton[1];
        final JMenuItem[] item = new JMenuItem[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                button[0] = new DropDownButton("More");
                item[0] = button[0].addDropDownAction(new AbstractAction("Print") {
                    public void actionPerformed(ActionEvent e) {
                        ran.set(true);
                    }
                });
                frame = new JFrame();
                frame.getContentPane().add(button[0]);
                frame.pack();
                frame.setVisible(true);
                // The click happens in the same event-thread task that shows the frame. The menu
                // is checked in a later task.
                button[0].doClick();
            }
        });
        // The first invokeAndWait has returned before this one starts, so the click from that task
        // has already been handled.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                assertTrue(button[0].getDropDownMenu().isVisible());
                // Clicking the returned menu item runs the action that was passed to
                // addDropDownAction.
                item[0].doClick();
            }
        });
        assertTrue(ran.get());
    }

    @Test(timeout = 20000)
    public void progressMeterShowsWhileWorkRunsAndCancelStopsIt() throws Exception {
        // The meter has a null parent and a range of 0 to 100. At 50 ms a step the worker needs
        // about five seconds, which gives the test thread time to find the dialog and cancel it.
        final ProgressMeter meter = new ProgressMeter(null, "Working", 0, 100);
        Thread worker = new Thread() {
            public void run() {
                // The loop stops at the first step after cancel, and close runs after the loop. An
                // interrupt returns without calling close.
                for (int i = 0; i < 100 && !meter.isCanceled(); i++) {
                    meter.setNote("Step " + i);
                    meter.setProgress(i);
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                meter.close();
            }
        };
        worker.start();
        // "Progress..." is the title this test expects on the meter's dialog.
        JDialog dialog = (JDialog) waitForWindow("Progress...");
        pressButton(dialog, "Cancel");
        // The join makes sure the worker has seen the cancel and called close before the dialog is
        // checked.
        worker.join();
        assertTrue(meter.isCanceled());
        assertFalse(dialog.isVisible());
    }

    @Test(timeout = 20000)
    public void defaultProgressDialogReportsCancel() throws Exception {
        // The dialog is made, set up and shown from the test thread, not the event thread.
        final DefaultProgressDialog dialog = new DefaultProgressDialog((Frame) null);
        dialog.setTitle("Copying");
        dialog.setMaximum(10);
        dialog.setProgress(3);
        dialog.setVisible(true);
        waitForWindow("Copying");
        assertFalse(dialog.isCanceled());
        // A null text presses the first JButton found in the dialog.
        pressButton(dialog, null);
        assertTrue(dialog.isCanceled());
        assertFalse(dialog.isVisible());

        // shown and hidden again at once on the event thread, as a task that ends quickly does
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dialog.setVisible(true);
                dialog.setVisible(false);
            }
        });
        // This check runs in a later event-thread task, so it sees the dialog only after the quick
        // show and hide have been handled.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                assertFalse(dialog.isVisible());
                dialog.dispose();
            }
        });
    }

    @Test
    public void watermarkPaintersPaintThePanelBackground() {
        // One solid green 10 by 10 tile is shared by both image painters.
        BufferedImage tile = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        Graphics g = tile.getGraphics();
        g.setColor(Color.GREEN);
        g.fillRect(0, 0, 10, 10);
        g.dispose();

        BufferedImage gradient = paint(new WatermarkPanel(new GradientPainter(Color.RED, Color.BLUE)));
        // At x 1 the 100-pixel-wide panel is mostly red and at x 98 mostly blue, so the gradient
        // runs from left to right.
        assertTrue(new Color(gradient.getRGB(1, 10)).getRed() > 200);
        assertTrue(new Color(gradient.getRGB(98, 10)).getBlue() > 200);

        // Anchored at the right and bottom of the 100 by 20 panel, the tile covers x 90 to 99 and
        // y 10 to 19. Point (95,15) falls inside it and (5,5) does not.
        BufferedImage corner = paint(new WatermarkPanel(new ImagePainter(tile, ImagePainter.RIGHT, ImagePainter.BOTTOM)));
        assertEquals(Color.GREEN.getRGB(), corner.getRGB(95, 15));
        assertFalse(Color.GREEN.getRGB() == corner.getRGB(5, 5));

        // The repeated tile covers the whole panel, so points in both far corners are green.
        BufferedImage tiled = paint(new WatermarkPanel(new RepeatingImagePainter(tile)));
        assertEquals(Color.GREEN.getRGB(), tiled.getRGB(5, 5));
        assertEquals(Color.GREEN.getRGB(), tiled.getRGB(95, 15));
    }

    @Test(timeout = 10000)
    public void aTiledWatermarkWhoseImageCannotLoadPaintsJustTheBackground() {
        // An image of no bytes never loads, so its size stays unknown.
        Image broken = Toolkit.getDefaultToolkit().createImage(new byte[0]);
        BufferedImage painted = paint(new WatermarkPanel(new RepeatingImagePainter(broken)));
        // The white background set in paint is all that shows where the tile would be.
        assertEquals(Color.WHITE.getRGB(), painted.getRGB(5, 5));
    }

    @Test
    public void quickSearchKeepsTheRowsWhoseShownTextHasTheTerm() {
        // Both "Atlanta" and "Atlantic City" contain "ATL" regardless of case, so the filtered
        // table keeps Alex and Cara, and Cara is view row 1.
        final String[][] rows = {{"Alex", "Atlanta"}, {"Beth", "Denver"}, {"Cara", "Atlantic City"}};
        AbstractQuickSearchTableModel model = new AbstractQuickSearchTableModel() {
            public int getModelRowCount() {
                return rows.length;
            }

            public int getColumnCount() {
                return 2;
            }

            public Object getValueAt(int row, int column) {
                // getFilteredRow maps a view row to its index in rows. Without it, the filtered
                // table would show the wrong people.
                return rows[getFilteredRow(row)][column];
            }
        };
        JTable table = new JTable(model);
        // The table is passed to quickSearch, and its row count changes to match the filter.
        model.quickSearch("ATL", table);
        assertEquals(2, table.getRowCount());
        assertEquals("Cara", table.getValueAt(1, 0));
        // The longer term "ATLANTIC" matches only "Atlantic City".
        model.quickSearch("ATLANTIC", table);
        assertEquals(1, table.getRowCount());
        assertEquals("Cara", table.getValueAt(0, 0));
        // An empty term brings back all three rows.
        model.quickSearch("", table);
        assertEquals(3, table.getRowCount());
    }

    /**
     * The panel is never shown. setSize gives it the 100 by 20 size of the image, and the white
     * background is what shows through wherever a painter leaves pixels untouched.
     */
    private static BufferedImage paint(WatermarkPanel panel) {
        panel.setBackground(Color.WHITE);
        panel.setSize(100, 20);
        BufferedImage image = new BufferedImage(100, 20, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        panel.paint(g);
        g.dispose();
        return image;
    }

    /** Waits for a showing window with the given title. */
    static Window waitForWindow(String title) throws InterruptedException {
        Window dialog;
        // The loop polls every 20 ms with no limit of its own. Only the test timeout ends it if
        // the window never shows.
        while ((dialog = DialogRunner.showingDialog(title)) == null)
            Thread.sleep(20);
        return dialog;
    }

    /** Presses the window's button with the given text (any button when null) on the event thread. */
    static void pressButton(final Window window, final String text) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // With no text, the first JButton found is cast and clicked. Otherwise the button
                // whose text matches is clicked.
                AbstractButton button = text == null ? (AbstractButton) DialogRunner.find(window, JButton.class, 0)
                        : DialogRunner.button(window, text);
                button.doClick();
            }
        });
    }
}
