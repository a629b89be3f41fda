package net.talvomex.gui.calendar;

import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Spinners for the time fields of a date pattern, in the pattern's order: hours (H 0-23, k 1-24,
 * K 0-11, h 1-12), minutes (m), seconds (s) and AM/PM (a), with the pattern's literal text between
 * them (e.g. ":"). A spinner change sets the time of the {@link CalendarValueModel}; a time outside
 * the model's range is refused and the spinners go back to the model's time. The spinners follow
 * every change of the model.
 */
public class TimePanel extends JPanel implements CalendarListener {

    private static final String TIME_LETTERS = "HkKhmsa";

    private CalendarValueModel valueModel;

    private SimpleDateFormat timeFormat;

    /** One TimeField per spinner, in pattern order. */
    private List fields = new ArrayList();

    /**
     * @param valueModel the date whose time is edited
     * @param timeFormat the pattern whose time fields get spinners (date fields are ignored)
     */
    public TimePanel(CalendarValueModel valueModel, SimpleDateFormat timeFormat) {
        super(new FlowLayout(FlowLayout.CENTER, 2, 2));
        this.valueModel = valueModel;
        this.timeFormat = timeFormat;
        buildFields(timeFormat.toPattern());
        valueModel.addCalendarListener(this);
    }

    /**
     * @return true if the pattern has no time field, so the panel shows nothing
     */
    public boolean isEmpty() {
        return fields.isEmpty();
    }

    /**
     * Shows the model's time.
     */
    public void dateChanged() {
        Calendar calendar = valueModel.getUnderlyingCalendar();
        for (Iterator it = fields.iterator(); it.hasNext();) {
            TimeField field = (TimeField) it.next();
            field.spinner.setValue(field.fromCalendar(calendar), false);
        }
    }

    /**
     * Walks the pattern: quoted text is literal, runs of one letter are fields. Literal text
     * between two time fields is shown between their spinners.
     */
    private void buildFields(String pattern) {
        StringBuffer between = new StringBuffer();
        boolean afterTimeField = false;
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            if (c == '\'') {
                int end = i + 1;
                StringBuffer quoted = new StringBuffer();
                while (end < pattern.length()) {
                    if (pattern.charAt(end) == '\'') {
                        if (end + 1 < pattern.length() && pattern.charAt(end + 1) == '\'') {
                            quoted.append('\'');
                            end += 2;
                            continue;
                        }
                        break;
                    }
                    quoted.append(pattern.charAt(end++));
                }
                if (end == i + 1) {
                    quoted.append('\'');
                }
                between.append(quoted);
                i = end + 1;
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                int end = i;
                while (end < pattern.length() && pattern.charAt(end) == c) {
                    end++;
                }
                if (TIME_LETTERS.indexOf(c) >= 0) {
                    if (afterTimeField && between.toString().trim().length() > 0) {
                        add(new JLabel(between.toString().trim()));
                    }
                    addField(c);
                    afterTimeField = true;
                } else {
                    afterTimeField = false;
                }
                between.setLength(0);
                i = end;
            } else {
                between.append(c);
                i++;
            }
        }
    }

    private void addField(char letter) {
        Calendar calendar = valueModel.getUnderlyingCalendar();
        final TimeField field = new TimeField(letter);
        if (letter == 'a') {
            field.spinner = new AmPmSpinner(timeFormat, field.fromCalendar(calendar));
        } else {
            field.spinner = new IntegerSpinner(field.fromCalendar(calendar), field.min, field.max, 2);
        }
        field.spinner.addSpinnerListener(new SpinnerListener() {
            public void spinnerValueChanged(int newValue) {
                Calendar changed = (Calendar) valueModel.getUnderlyingCalendar().clone();
                field.toCalendar(changed, newValue);
                if (!valueModel.setCalendar(changed)) {
                    Toolkit.getDefaultToolkit().beep();
                    dateChanged();
                }
            }
        });
        fields.add(field);
        add(field.spinner);
    }

    /**
     * One time field of the pattern: its spinner's range and how its value maps to the calendar.
     */
    private static class TimeField {
        char letter;
        int min;
        int max;
        Spinner spinner;

        TimeField(char letter) {
            this.letter = letter;
            switch (letter) {
                case 'H': min = 0; max = 23; break;
                case 'k': min = 1; max = 24; break;
                case 'K': min = 0; max = 11; break;
                case 'h': min = 1; max = 12; break;
                case 'a': min = Calendar.AM; max = Calendar.PM; break;
                default: min = 0; max = 59; break;
            }
        }

        int fromCalendar(Calendar calendar) {
            switch (letter) {
                case 'H': return calendar.get(Calendar.HOUR_OF_DAY);
                case 'k': return calendar.get(Calendar.HOUR_OF_DAY) == 0 ? 24 : calendar.get(Calendar.HOUR_OF_DAY);
                case 'K': return calendar.get(Calendar.HOUR);
                case 'h': return calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR);
                case 'm': return calendar.get(Calendar.MINUTE);
                case 's': return calendar.get(Calendar.SECOND);
                default: return calendar.get(Calendar.AM_PM);
            }
        }

        void toCalendar(Calendar calendar, int value) {
            switch (letter) {
                case 'H': calendar.set(Calendar.HOUR_OF_DAY, value); break;
                case 'k': calendar.set(Calendar.HOUR_OF_DAY, value == 24 ? 0 : value); break;
                case 'K': calendar.set(Calendar.HOUR, value); break;
                case 'h': calendar.set(Calendar.HOUR, value == 12 ? 0 : value); break;
                case 'm': calendar.set(Calendar.MINUTE, value); break;
                case 's': calendar.set(Calendar.SECOND, value); break;
                default: calendar.set(Calendar.AM_PM, value); break;
            }
        }
    }
}
