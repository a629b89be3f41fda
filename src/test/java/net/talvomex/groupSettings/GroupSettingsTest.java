/*
 * Reads the sample policy GroupSettings.xml, then drives the first controller's chooser: a click
 * opens a modal dialog listing the controllers, the test picks one and confirms, and that
 * controller entry's five fields must then hold the chosen controller's values.
 */
package net.talvomex.groupSettings;

import static org.junit.Assert.assertEquals;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;

import net.talvomex.cpe.plugins.SamplePolicy;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.gui.DialogRunner;

import org.junit.Test;

/**
 * The group settings of the sample policy GroupSettings.xml: the poster group id from
 * group.properties and the desktop controller chooser filled from DcProperties.list.
 */
public class GroupSettingsTest {

    @Test
    public void groupIdAndControllerComeFromTheSupportFiles() throws Exception {
        SamplePolicy sample = SamplePolicy.open("GroupSettings.xml");
        assertEquals("DesktopGroup1", ((TypeInstance) sample.element(".policy.group-id")).getValue());

        ListPolicyElement controllers = (ListPolicyElement) sample.element(".policy.controller-list.controller-info");
        final CompositePolicyElement controller = controllers.get(0);
        final TypeComponent chooser = SamplePolicy.built(controller.getTypeInstance("name").createTypeComponent());
        // The click opens a modal dialog that blocks the event thread until it closes, so
        // runAndAnswer clicks on that thread and answers from its own wait; it returns only after
        // the click has returned, so the check below sees the applied choice.
        DialogRunner.runAndAnswer(new Runnable() {
            public void run() {
                DialogRunner.button(chooser.getComponent(), "Choose Controller...").doClick();
            }
        }, new DialogRunner.Answer() {
            public void answer(JDialog dialog) {
                JList list = (JList) DialogRunner.find(dialog, JList.class, 0);
                assertEquals(2, list.getModel().getSize());
                list.setSelectedValue("Branch@localhost", false);
                // The answer has to close the dialog, since runAndAnswer fails if it is still
                // showing afterwards.
                SamplePolicy.press(dialog, JOptionPane.OK_OPTION);
            }
        });
        assertEquals("Branch localhost 3996 operator branch-secret",
            controller.getTypeInstance("name").getValue() + " "
            + controller.getTypeInstance("host-name").getValue() + " "
            + controller.getTypeInstance("port").getValue() + " "
            + controller.getTypeInstance("user-name").getValue() + " "
            + controller.getTypeInstance("passwd").getValue());
    }
}
