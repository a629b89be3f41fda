/*
 * Each test opens its own copy of the sample policy Checks.xml through SamplePolicy and drives its
 * model and editors: the three catalogue checks and their parameters, the name picker of a new row
 * that fills in the check id, the compliance policy combo that sets each check's Enabled value,
 * and the CSV picker dialog. A last test reads CsvReader records straight from strings. The
 * helpers reach a parameter's value through the DOM adapters, expect a ValidationException for a
 * refused value, and compare the three Enabled values as one string.
 */
package net.talvomex.cml.cam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import net.talvomex.cpe.plugins.SamplePolicy;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.domadapter.CompositePolicyElementDomAdapter;
import net.talvomex.cpe.domadapter.TypeInstanceDomAdapter;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.gui.DialogRunner;

import org.junit.Test;

/**
 * The compliance checks of the sample policy Checks.xml: the check list from the catalogue in the
 * support files, a new row picking its check, the parameter editors, the compliance policy combo
 * and the CSV check picker.
 */
public class ComplianceChecksTest {

    /**
     * Walks one opened policy through its catalogue, parameters, new row and compliance combo;
     * later steps rely on earlier ones, such as the max changed before row 0 is copied.
     */
    @Test
    public void checksComeFromTheCatalogueAndFollowThePolicy() throws Exception {
        SamplePolicy sample = SamplePolicy.open("Checks.xml");

        // the catalogue: checks.csv joined with conditions.csv, os.csv and the data catalogue
        ListPolicyElement checks = (ListPolicyElement) sample.element(".policy.CheckList.Check");
        assertEquals(3, checks.size());
        CompositePolicyElement weak = checks.get(0);
        assertEquals("Password_Weak", weak.getTypeInstance("checkName").getValue());
        // renderValue gives the text shown for the severity, which is what is compared here rather
        // than its stored value.
        assertEquals("High", weak.getTypeInstance("severity").renderValue());
        // The OS names are joined with a comma, and the CVE ids below with a space.
        assertEquals("Generic Windows,Windows XP", weak.getTypeInstance("osIds").getValue());
        assertEquals("CVE-2000-0001 CVE-2000-0002", weak.getTypeInstance("cveIds").getValue());

        // its parameters, each with the editor and the range of its kind
        List params = ((PolicyDomElement) new CompositePolicyElementDomAdapter(weak).getChildren().get(0)).getChildren();
        // The check's first DOM child holds its parameters, four for this check.
        assertEquals(4, params.size());
        TypeInstance minLength = value(params, 0);
        assertEquals("Minimum length", minLength.getLabel());
        // The built editor shows the default minimum length 8, and 65 lies outside the allowed
        // range.
        assertEquals("8", SamplePolicy.built(minLength.createTypeComponent()).getValue());
        assertRefused(minLength, "65");
        assertEquals("true", value(params, 1).getValue());
        assertEquals("words.txt", value(params, 2).getValue());
        // 1000 is taken and 1001 refused, so the upper bound of this parameter is inclusive.
        value(params, 3).setValue("1000");
        assertRefused(value(params, 3), "1001");
        // a count whose max is 0 has no upper bound, and still takes no negative number
        ((PolicyDomElement) ((PolicyDomElement) params.get(3)).getChildren().get(0)).getAttribute("max").setValue("0");
        // The copy of row 0 is made after max became 0, so its fourth parameter takes 5000, far
        // above the old 1000, yet still refuses -1.
        CompositePolicyElement copy = checks.createNewElement(new int[] {0});
        TypeInstance attempts = value(((PolicyDomElement) new CompositePolicyElementDomAdapter(copy).getChildren().get(0)).getChildren(), 3);
        attempts.setValue("5000");
        assertRefused(attempts, "-1");

        // a new row picks its check from the catalogue, which gives it the check's id
        CompositePolicyElement added = checks.createNewElement();
        // SamplePolicy.built gives the checkName editor with its component built; the first combo
        // in it lists the catalogue names.
        TypeComponent picker = SamplePolicy.built(added.getTypeInstance("checkName").createTypeComponent());
        JComboBox names = (JComboBox) DialogRunner.find(picker.getComponent(), JComboBox.class, 0);
        assertEquals(3, names.getItemCount());
        names.setSelectedItem("Guest_Enabled");
        assertEquals("Guest_Enabled", picker.getValue());
        // Choosing Guest_Enabled in the combo sets both the name and the checkId of the same row,
        // here CAM_1002.
        assertEquals("CAM_1002", added.getTypeInstance("checkId").getValue());

        // the compliance policy: none clears, all enables, a defined policy enables its members
        ComplianceComboTypeComponent policy = (ComplianceComboTypeComponent)
            sample.component(".policy.Compliance.PolicyList.uCompPolicyId");
        // Policy 0 sets all three Enabled values to false, 1 sets all to true, and 200 enables
        // only the first two checks.
        policy.setValue("0");
        assertEnabled(checks, "false", "false", "false");
        policy.setValue("1");
        assertEnabled(checks, "true", "true", "true");
        policy.setValue("200");
        assertEnabled(checks, "true", "true", "false");

        // reset sets a customized check back to the policy
        checks.get(2).getTypeInstance("Enabled").setValue("true");
        // The third check was set to true by hand; reset brings it back to false, as policy 200
        // gives.
        policy.resetButton.doClick();
        assertEnabled(checks, "true", "true", "false");
    }

    /**
     * The params are read from row 0 after the edit copy of it was made, and the parameter at
     * index i must build the editor named at index i.
     */
    @Test
    public void editingACheckOpensItsParameterEditors() throws Exception {
        SamplePolicy sample = SamplePolicy.open("Checks.xml");
        ListPolicyElement checks = (ListPolicyElement) sample.element(".policy.CheckList.Check");

        // Edit... copies the catalogue row, with the kinds each parameter does not use
        checks.createNewElement(new int[] {0});
        List params = ((PolicyDomElement) new CompositePolicyElementDomAdapter(checks.get(0)).getChildren().get(0)).getChildren();
        String[] editors = {"SpinnerBoundedInt", "MultiState", "SingleLineString", "SliderBoundedInt"};
        for (int i = 0; i < editors.length; i++) {
            assertEquals(editors[i] + "TypeComponent",
                SamplePolicy.built(value(params, i).createTypeComponent()).getClass().getSimpleName());
        }
        // The slider keeps the bound 1000, and an accepted 500 is written into the policy XML next
        // to that max.
        assertRefused(value(params, 3), "1001");
        value(params, 3).setValue("500");
        // indexOf greater than 0 means the attributes appear in this order somewhere after the
        // start of the XML.
        assertTrue(sample.policy().getXml().indexOf("name='Attempts' label='Guesses per account' max='1000' value='500'") > 0);
    }

    @Test
    public void aNewRowPickingTheFirstCheckGetsItsId() throws Exception {
        SamplePolicy sample = SamplePolicy.open("Checks.xml");
        ListPolicyElement checks = (ListPolicyElement) sample.element(".policy.CheckList.Check");
        CompositePolicyElement added = checks.createNewElement();
        TypeComponent picker = SamplePolicy.built(added.getTypeInstance("checkName").createTypeComponent());
        ((JComboBox) DialogRunner.find(picker.getComponent(), JComboBox.class, 0)).setSelectedIndex(0);
        assertEquals("CAM_1001", added.getTypeInstance("checkId").getValue());
        // After addElement, the row with its picked name and id shows in the policy XML.
        checks.addElement(added);
        assertTrue(sample.policy().getXml().indexOf("checkName='Password_Weak' checkId='CAM_1001'") > 0);
    }

    @Test
    public void theCsvPickerShowsTheChecksAndTakesTheChosenOne() throws Exception {
        SamplePolicy sample = SamplePolicy.open("Checks.xml");
        final TypeComponent picker = sample.component(".policy.Report.featuredCheck");
        // runAndAnswer runs the click on the ... button and hands the dialog it opens to the
        // answer, which checks the table and closes the dialog.
        DialogRunner.runAndAnswer(new Runnable() {
            public void run() {
                DialogRunner.button(picker.getComponent(), "...").doClick();
            }
        }, new DialogRunner.Answer() {
            public void answer(JDialog dialog) {
                JTable table = (JTable) DialogRunner.find(dialog, JTable.class, 0);
                assertEquals(3, table.getRowCount());
                // Row 2 is the third check; OK makes it the picker's value, and the picker's third
                // label then shows the same name.
                table.setRowSelectionInterval(2, 2);
                SamplePolicy.press(dialog, JOptionPane.OK_OPTION);
            }
        });
        assertEquals("Telnet_Open", picker.getValue());
        assertEquals("Telnet_Open", ((JLabel) DialogRunner.find(picker.getComponent(), JLabel.class, 2)).getText());
    }

    /**
     * The timeout makes a reader that loops at the end of input fail the test instead of hanging
     * it.
     */
    @Test(timeout = 10000)
    public void theCsvReaderEndsWhereTheInputEnds() throws Exception {
        // a last line without a newline is read; a comment or an open quote at the end ends it
        BufferedReader csv = new BufferedReader(new StringReader("200,Basic Audit\n201,Password Audit"));
        // Each CsvRecordRead call returns the next record, field 1 being the second column, and
        // null once the input is used up; the last line here has no newline.
        assertEquals("Basic Audit", CsvReader.CsvRecordRead(csv).CsvRecordField(1));
        assertEquals("Password Audit", CsvReader.CsvRecordRead(csv).CsvRecordField(1));
        assertNull(CsvReader.CsvRecordRead(csv));
        // A comment line as the last line gives no record, so the call after the first record
        // returns null.
        csv = new BufferedReader(new StringReader("200,Basic Audit\n# end of list"));
        assertEquals("200", CsvReader.CsvRecordRead(csv).CsvRecordField(0));
        assertNull(CsvReader.CsvRecordRead(csv));
        // A quote left open reaches to the end of input, so field 1 is the text after the quote.
        csv = new BufferedReader(new StringReader("200,\"Basic Audit"));
        assertEquals("Basic Audit", CsvReader.CsvRecordRead(csv).CsvRecordField(1));
        assertNull(CsvReader.CsvRecordRead(csv));
    }

    /** The value attribute of the index-th parameter (Param, then its BoolParam, IntParam...). */
    private static TypeInstance value(List params, int index) {
        // A parameter's first child is its kind element, such as BoolParam or IntParam, whose
        // value attribute adapter holds the TypeInstance that editors and validation use.
        PolicyDomElement param = (PolicyDomElement) params.get(index);
        PolicyDomElement kind = (PolicyDomElement) param.getChildren().get(0);
        return ((TypeInstanceDomAdapter) kind.getAttribute("value")).getTypeInstance();
    }

    /**
     * Passes only when setValue throws ValidationException; an accepted value ends in an
     * AssertionError.
     */
    private static void assertRefused(TypeInstance instance, String value) {
        try {
            instance.setValue(value);
        } catch (ValidationException e) {
            return;
        }
        throw new AssertionError(value + " is refused");
    }

    private static void assertEnabled(ListPolicyElement checks, String first, String second, String third) {
        // The three Enabled values are compared as one space-joined string, so a failure shows all
        // three at once.
        assertEquals(first + " " + second + " " + third,
            checks.get(0).getTypeInstance("Enabled").getValue() + " "
            + checks.get(1).getTypeInstance("Enabled").getValue() + " "
            + checks.get(2).getTypeInstance("Enabled").getValue());
    }
}
