/*
 * Edits a time value in a 16-column text field, followed by a help label that shows the expected
 * format in parentheses. The SchemaTimeStrategy converts between the displayed text and the schema
 * form. setValue parses the schema value and formats it using the help string as the pattern, and
 * getValue turns typed text back into schema form. Text that cannot be converted in either
 * direction is passed through unchanged.
 */
package net.talvomex.cpe.typecomponent;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.type.SchemaTimeStrategy;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.SimpleTypeFactory;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.cpe.view.SwingUtils;

public class TimeTypeComponent extends SingleLineStringTypeComponent {

    private JLabel formatHelpLabel;

    private SchemaTimeStrategy schemaHelper;

    public TimeTypeComponent(TypeInstance element, SchemaTimeStrategy sth) {
        super(element);
        this.schemaHelper = sth;
    }

    public TimeTypeComponent(
        TypeInstance element,
        ErrorTracker dis,
        SchemaTimeStrategy sth) {
        this(element, sth);
    }

    public Object getValue() {
        try {
            // If the typed text cannot be parsed, it is returned exactly as typed, so the caller
            // still receives the user's input.
            String formatted = schemaHelper.formatTime(entryField.getText());
            return formatted;
        }
        catch (ParseException e) {
            //formatting impossible. Return value unchanged
            return entryField.getText();
        }
    }

    public void setValue(Object o) {
        String time = (String) o;
        String formatted;
        try {
            Calendar parsed = schemaHelper.parse(time);
            // The help string doubles as the SimpleDateFormat pattern, so the displayed text
            // matches the hint beside the field; changing one changes both.
            DateFormat df = new SimpleDateFormat(schemaHelper.getFormatHelpString());
            // Formats in GMT instead of the JVM's default time zone, so the result does not depend
            // on the machine's zone setting.
            df.setTimeZone(TimeZone.getTimeZone("GMT"));
            formatted = df.format(parsed.getTime());
        }
        catch (ParseException pe) {
            //formatting impossible. Use value unchanged
            formatted = time;
        }
        entryField.setText(formatted);
    }

    /**
     * Keeps the format help label enabled.
     */
    protected void internalSetReadOnly() {
        super.internalSetReadOnly();
        // The label is re-enabled after the superclass call so the format hint stays readable
        // while the field is read-only. The label is null until createTextField runs.
        if (formatHelpLabel != null) {
            formatHelpLabel.setEnabled(true);
        }
    }

    public int getFill() {
        // NONE stops the grid layout from stretching the fixed-width field and its label.
        return GridBagConstraints.NONE;
    }

    protected void createTextField() {
        entryField = new JTextField(16);
        getPanel().add(entryField);
        getPanel().add(Box.createHorizontalStrut(5));
        formatHelpLabel = new JLabel(
            I18n.wrapInParens(schemaHelper.getFormatHelpString()));
        SwingUtils.italicizeLabel(formatHelpLabel);
        getPanel().add(formatHelpLabel);
    }

    public static void main(String[] parms) throws Exception {
        SimpleTypeFactory sttf = new SimpleTypeFactory(true);
        SimpleType type =
            sttf.getType(SimpleTypeFactory.TIME_TYPE_NAME);
        ComplexTypeAttribute cta =
            new ComplexTypeAttribute("start", type, null, null);
        TypeInstance element =
            new TypeInstance(null, cta, "testComplexType");
        TimeTypeComponent ttc =
            new TimeTypeComponent(element, new SchemaTimeStrategy());
        JFrame jf = new JFrame();
        jf.getContentPane().setLayout(new FlowLayout());
        jf.getContentPane().add(ttc.getComponent());
        jf.getContentPane().add(new JCheckBox("Something else: "));
        jf.setSize(400, 400);
        jf.setVisible(true);
    }

}
