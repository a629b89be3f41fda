/*
 * Runs three type component demos one after another and checks the component each one shows in a
 * new frame. seen starts with the frames that exist before the test, so newFrame returns only the
 * frame the latest demo opened. opened collects those frames so closeFrames can dispose them after
 * each test.
 */
package net.talvomex.cpe.typecomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.talvomex.gui.DialogRunner;

import org.junit.After;
import org.junit.Test;

/**
 * The main() demos of the type components that read the shipped test data
 * (net/talvomex/cpe/testdata/TestData.xml through TestXmlUtils): nothing else in the program
 * reaches that data. Each demo shows its component on its own in a frame.
 */
public class TypeComponentDemosTest {

    /**
     * JUnit creates a new instance for each test, so this snapshot of existing frames is taken
     * afresh before each test runs.
     */
    private final List seen = new ArrayList(Arrays.asList(Frame.getFrames()));

    private final List opened = new ArrayList();

    @After
    public void closeFrames() throws Exception {
        // Frames are disposed on the event thread, where Swing expects work on its components to
        // be done.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (int i = 0; i < opened.size(); i++) {
                    ((Frame) opened.get(i)).dispose();
                }
            }
        });
    }

    @Test
    public void theDemosShowTheirComponentsBuiltFromTheTestData() throws Exception {
        ComboTypeComponent.main(new String[0]);
        JComboBox combo = (JComboBox) find(newFrame(), JComboBox.class);
        // The combo box holds one item for each time zone ID the JVM knows.
        assertEquals(TimeZone.getAvailableIDs().length, combo.getItemCount());

        SliderBoundedIntTypeComponent.main(new String[0]);
        JSlider slider = (JSlider) find(newFrame(), JSlider.class);
        assertEquals(0, slider.getMinimum());
        assertEquals(1000, slider.getMaximum());

        SingleLineStringTypeComponent.main(new String[0]);
        assertTrue(find(newFrame(), JTextField.class).isShowing());
    }

    /** The frame the last demo opened. */
    private JFrame newFrame() throws Exception {
        // The empty task waits out the events queued before it, so a frame that the demo shows
        // through the event queue is visible before the scan.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            // Only a frame that is new and showing counts; adding it to seen makes the next call
            // skip it.
            if (!seen.contains(frames[i]) && frames[i].isShowing()) {
                seen.add(frames[i]);
                opened.add(frames[i]);
                return (JFrame) frames[i];
            }
        }
        throw new AssertionError("the demo shows no frame");
    }

    private static Component find(JFrame frame, Class type) {
        // A null from find means no match, and the assertion turns it into a failure that names
        // the type.
        Component found = DialogRunner.find(frame, type, 0);
        assertTrue("a " + type.getName() + " in the frame", found != null);
        return found;
    }
}
