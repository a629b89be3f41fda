/*
 * Edits a weekly schedule as a grid of 24 hour rows by seven day columns, with each cell switched
 * between black (selected) and white through the ColoredCell attributes of the table model. The
 * constructor resolves the localized labels first. createComponent then builds the table and only
 * afterwards loads the instance value with setValue, because parsing writes into cell attributes
 * that must already exist. Mouse releases toggle the selected cells, the two buttons clear or fill
 * the whole grid, and updateLabel warns whenever no cell is black. getValue and setValue convert
 * between black cells and a text of per-day hour ranges.
 */
package net.talvomex.cml.ESPlugin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

import net.talvomex.cml.ESPlugin.I18n.I18nStringResolver;
import net.talvomex.cml.ESPlugin.cell.AttributiveCellRenderer;
import net.talvomex.cml.ESPlugin.cell.AttributiveCellTableModel;
import net.talvomex.cml.ESPlugin.cell.ColoredCell;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

/**
 * A {@link TypeComponent} that lets the user select hours of each weekday
 * in a table, marking selected cells black.
 *
 */
public class TableSelectionTypeComponent extends TypeComponent implements
        MouseListener,
        ActionListener {

    JTable table;
    JLabel statusLabel;
    JLabel legendLabel_1;
    JLabel legendLabel_black;
    JLabel legendLabel_2;
    JLabel legendLabel_white;
    JScrollPane scrollPane;
    JButton clearButton;
    JButton fillButton;
    DefaultTableColumnModel dtcm;
    AttributiveCellTableModel dtm;
    /**
     * Cell colors are the only record of the schedule. Every method that reads or changes the
     * selection goes through this object, which comes from dtm.
     */
    ColoredCell cellAtt;
    public String SUNDAY = "";
    public String MONDAY = "";
    public String TUESDAY = "";
    public String WEDNESDAY = "";
    public String THURSDAY = "";
    public String FRIDAY = "";
    public String SATURDAY = "";
    public String AM = "";
    public String PM = "";
    public String BLACK_FILLED_CELL = "";
    public String WHITE_FILLED_CELL = "";
    public String CLEAR_ALL = "";
    public String FILL_ALL = "";
    public String EMPTY_SCAN_WINDOW = "";
    /**
     * Index 0 is the blank header of the hour-label column, and indexes 1 to 7 run from Sunday to
     * Saturday. This is the same order as the Sun to Sat prefixes in getValue and setValue, so a
     * column index is also the day number in those texts.
     */
    public String daysOfWeek[] = new String[8];
    /**
     * The index is the hour of day, 0 to 23, which is also the row number written into the range
     * texts.
     */
    public String hours[] = new String[24];
    /**
     * Its length of 24 bounds every row loop in this class. Each vector only receives its hour
     * label.
     */
    Vector rows[] = new Vector[hours.length];
    TableColumn columns[] = new TableColumn[daysOfWeek.length];

    public TableSelectionTypeComponent(TypeInstance instance,
            ErrorTracker errorTracker) {

        super(instance, errorTracker);

        // addContentPanel reads these strings for the headers, legend and buttons. actionPerformed
        // compares button commands against CLEAR_ALL and FILL_ALL.
        I18nStringResolver resolver = new I18nStringResolver(instance);
        this.AM = resolver.getString("AM");
        this.PM = resolver.getString("PM");
        this.BLACK_FILLED_CELL = resolver.getString("BlackFilledCell");
        this.WHITE_FILLED_CELL = resolver.getString("WhiteFilledCell");
        this.CLEAR_ALL = resolver.getString("ClearAll");
        this.FILL_ALL = resolver.getString("FillAll");
        this.EMPTY_SCAN_WINDOW = resolver.getString("EmptyScanWindowsWarning");
        daysOfWeek[0] = "";
        daysOfWeek[1] = resolver.getString("Sunday");
        daysOfWeek[2] = resolver.getString("Monday");
        daysOfWeek[3] = resolver.getString("Tuesday");
        daysOfWeek[4] = resolver.getString("Wednesday");
        daysOfWeek[5] = resolver.getString("Thursday");
        daysOfWeek[6] = resolver.getString("Friday");
        daysOfWeek[7] = resolver.getString("Saturday");
        // Row n is labeled with hour n on a 12-hour clock, e.g. row 0 is 12:00 AM and row 13 is
        // 1:00 PM.
        hours[0] = " 12:00 " + AM;
        hours[1] = " 1:00 " + AM;
        hours[2] = " 2:00 " + AM;
        hours[3] = " 3:00 " + AM;
        hours[4] = " 4:00 " + AM;
        hours[5] = " 5:00 " + AM;
        hours[6] = " 6:00 " + AM;
        hours[7] = " 7:00 " + AM;
        hours[8] = " 8:00 " + AM;
        hours[9] = " 9:00 " + AM;
        hours[10] = " 10:00 " + AM;
        hours[11] = " 11:00 " + AM;
        hours[12] = " 12:00 " + PM;
        hours[13] = " 1:00 " + PM;
        hours[14] = " 2:00 " + PM;
        hours[15] = " 3:00 " + PM;
        hours[16] = " 4:00 " + PM;
        hours[17] = " 5:00 " + PM;
        hours[18] = " 6:00 " + PM;
        hours[19] = " 7:00 " + PM;
        hours[20] = " 8:00 " + PM;
        hours[21] = " 9:00 " + PM;
        hours[22] = " 10:00 " + PM;
        hours[23] = " 11:00 " + PM;
    }

    /**
     * Build and initialize the component.
     *
     * <p>Implements the method specified in the superclass</p>
     */
    protected void createComponent() {

        JPanel mainPanel = getPanel();

        // This must come before setValue, since setValue writes into cellAtt, which
        // addContentPanel creates.
        addContentPanel(mainPanel);

        setValue(relatedInstance.getValue());

        table.addFocusListener((FocusListener) getValidationListener());
    }

    /**
     * Lays out three grid-bag rows in column 0: the red status line, then the legend, then the
     * table with its buttons.
     */
    private void addContentPanel(JPanel mainPanel) {

        GridBagLayout gbl = new GridBagLayout();
        mainPanel.setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();

        statusLabel = new JLabel(" ");
        statusLabel.setForeground(Color.red);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.ipady = 10;
        gbl.setConstraints(statusLabel, gbc);
        mainPanel.add(statusLabel);

        JPanel legendPanel = new JPanel();

        JPanel legendPanel_black = new JPanel();
        JPanel legendPanel_white = new JPanel();

        // The text 11 is drawn in the same color as its opaque background, so it is not readable
        // and only gives the color swatch its size.
        legendLabel_black = new JLabel("11");
        legendLabel_black.setOpaque(true);
        legendLabel_black.setForeground(Color.black);
        legendLabel_black.setBackground(Color.black);
        legendPanel_black.add(legendLabel_black);

        legendLabel_1 = new JLabel(BLACK_FILLED_CELL);
        legendPanel_black.add(legendLabel_1);

        legendPanel.add(legendPanel_black);

        legendLabel_white = new JLabel("11");
        legendLabel_white.setOpaque(true);
        legendLabel_white.setForeground(Color.white);
        legendLabel_white.setBackground(Color.white);
        legendPanel_white.add(legendLabel_white);

        legendLabel_2 = new JLabel(WHITE_FILLED_CELL);
        legendPanel_white.add(legendLabel_2);

        legendPanel.add(legendPanel_white);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.ipady = 10;
        gbl.setConstraints(legendPanel, gbc);
        mainPanel.add(legendPanel);

        dtcm = new DefaultTableColumnModel();

        // Column 0 holds the hour labels and is fixed at 60 pixels, while the day columns are
        // fixed at 40. Neither can be resized, and the header forbids reordering, which keeps the
        // column index equal to the day number.
        columns[0] = new TableColumn(0);
        columns[0].setHeaderValue(daysOfWeek[0]);
        columns[0].setMinWidth(60);
        columns[0].setMaxWidth(60);
        columns[0].setResizable(false);
        dtcm.addColumn(columns[0]);

        for (int inx = 1; inx < daysOfWeek.length; inx++) {
            columns[inx] = new TableColumn(inx);
            columns[inx].setHeaderValue(daysOfWeek[inx]);
            columns[inx].setMinWidth(40);
            columns[inx].setMaxWidth(40);
            columns[inx].setResizable(false);
            dtcm.addColumn(columns[inx]);
        }

        // The model has 24 rows by 8 columns. Only column 0 gets values, the hour labels, while
        // day cells carry their state solely as colors.
        dtm = new AttributiveCellTableModel(24, daysOfWeek.length);
        cellAtt = (ColoredCell) dtm.getCellAttribute();

        for (int inx = 0; inx < rows.length; inx++) {
            rows[inx] = new Vector();
            rows[inx].addElement(hours[inx]);
            dtm.setValueAt(hours[inx], inx, 0);
        }

        table = new JTable(dtm, dtcm);

        table.setColumnSelectionAllowed(false);
        // Enabling cell selection turns row and column selection on together, so a drag picks a
        // rectangular block of days and hours for mouseReleased to toggle.
        table.setCellSelectionEnabled(true);
        table.getTableHeader().setReorderingAllowed(false);
        table.setDefaultRenderer(Object.class, new AttributiveCellRenderer());
        table.addMouseListener(this);

        scrollPane = new JScrollPane(table);
        scrollPane.setMaximumSize(new Dimension(341, 407));
        scrollPane.setMinimumSize(new Dimension(341, 407));

        JButton clearButton = new JButton(CLEAR_ALL);
        JButton fillButton = new JButton(FILL_ALL);

        // Both buttons share actionPerformed, which tells them apart by the action command. That
        // defaults to the button text, i.e. the localized CLEAR_ALL or FILL_ALL string.
        clearButton.addActionListener(this);
        fillButton.addActionListener(this);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(
                new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(clearButton);
        buttonPanel.add(fillButton);
        JPanel panel = new JPanel();

        panel.setLayout(
                new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(scrollPane);
        panel.add(Box.createVerticalStrut(10));
        panel.add(buttonPanel);

        gbc.gridx = 0;
        gbc.gridy = 2;
        gbl.setConstraints(panel, gbc);
        mainPanel.add(panel);

        // Runs once all columns exist. updateLabel then sets the warning for the freshly built
        // grid before setValue loads any value.
        fixUpTableHeaderRenderersForCorrectHeaderHeight();
        updateLabel();
    }

    /**
     * Obtains the current renderer for each column and resets it by re assigning it to the column.
     * This causes the header height to include the tallest cell.
     */
    private void fixUpTableHeaderRenderersForCorrectHeaderHeight() {

        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {

            TableColumn aColumn = table.getColumnModel().getColumn(i);
            aColumn.setHeaderRenderer(table.getTableHeader().getDefaultRenderer());
        }
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }

    /**
     * Toggles every selected day cell: black becomes white, and white or any other color becomes
     * black. Column 0 is skipped, so hour labels never change color. A block holding both colors
     * is therefore inverted cell by cell rather than set to one state.
     */
    public void mouseReleased(MouseEvent event) {
        for (int row = 0; row < rows.length; row++) {
            for (int column = 1; column < daysOfWeek.length; column++) {

                if (this.table.isCellSelected(row, column)) {
                    Color currentColor = cellAtt.getBackground(row, column);

                    // This compares by reference with the Color.black constant, the same object
                    // this class stores for selected cells.
                    if (currentColor == Color.black) {
                        cellAtt.setBackground(Color.white, row, column);
                        cellAtt.setForeground(Color.white, row, column);
                    } else {
                        cellAtt.setBackground(Color.black, row, column);
                        cellAtt.setForeground(Color.black, row, column);
                    }
                }
            }
        }
        updateLabel();
        // Clearing the selection ends the toggled block. Moving focus off the table then sends a
        // focus-lost event to the validation listener added in createComponent.
        table.clearSelection();
        table.revalidate();
        table.repaint();
        table.transferFocus();
    }

    public void mouseClicked(MouseEvent event) {
    }

    public void mousePressed(MouseEvent event) {
    }

    /**
     * Counts black cells over the seven day columns. If there are none, the red status label shows
     * the empty-scan-window warning; otherwise it returns to a single space, so one black cell
     * anywhere clears the warning.
     */
    public void updateLabel() {
        int count = 0;
        for (int column = 1; column < daysOfWeek.length; column++) {
            for (int row = 0; row < rows.length; row++) {
                Color currentColor = cellAtt.getBackground(row, column);

                if (currentColor == Color.black) {
                    count = count + 1;
                }
            }
        }
        if (count == 0) {
            statusLabel.setText(this.EMPTY_SCAN_WINDOW);
        } else {
            statusLabel.setText(" ");
        }
    }

    /**
     * Unlike mouseReleased, this sets all day cells to one state whatever their current color. It
     * then refreshes the label and table and calls synchronizeModelAndValidate. A command matching
     * neither label changes no cells but still goes through these refresh steps.
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().
                equals(CLEAR_ALL)) {
            for (int row = 0; row < rows.length; row++) {
                for (int column = 1; column < daysOfWeek.length; column++) {
                    cellAtt.setBackground(Color.white, row, column);
                    cellAtt.setForeground(Color.white, row, column);
                }
            }
        } else if (event.getActionCommand().
                equals(FILL_ALL)) {
            for (int row = 0; row < rows.length; row++) {
                for (int column = 1; column < daysOfWeek.length; column++) {
                    cellAtt.setBackground(Color.black, row, column);
                    cellAtt.setForeground(Color.black, row, column);
                }
            }
        }
        updateLabel();
        table.clearSelection();
        table.revalidate();
        table.repaint();
        table.transferFocus();

        synchronizeModelAndValidate();
    }

    /**
     * Accepts every string, including an empty one.
     */
    public static boolean validate(String value) {
        return true;
    }

    /**
     * Sets the value or content of the component to the given value.
     *
     * @param value the value to which to set the component's content.
     *
     * <p>Implements the method specified in the superclass</p>
     */
    public void setValue(Object value) {

        // Each of the seven groups captures the text between a day prefix and the next semicolon,
        // e.g. 0-3,5-7 from Sun0-3,5-7;. The group number equals the day's column index.
        final String REGEX = ("Sun([^;]*);Mon([^;]*);Tue([^;]*);Wed([^;]*);Thu([^;]*);Fri([^;]*);Sat([^;]*);");

        // An empty value leaves the grid unchanged, as does text in which the pattern is not
        // found. Because find searches anywhere, any text before Sun is ignored.
        if ("".equals(value)) {
            return;
        }

        Pattern regexPattern = Pattern.compile(REGEX);
        Matcher regexMatch = regexPattern.matcher((String) value);
        if (!regexMatch.find()) {
            return;
        }

        if (regexMatch.groupCount() == 1) {
            return;
        }

        for (int inx = 1; inx <= regexMatch.groupCount(); inx++) {
            String rangeSection = regexMatch.group(inx);
            int indexMax = rangeSection.length();
            int index = 0;

            // Reads comma-separated start-end pairs with an exclusive end. For 0-3,5-7, the first
            // pass takes 0 up to the dash at 1 and 3 up to the comma at 3, blackening rows 0 to 2,
            // then resumes at 4. With no comma left, the end runs to the section length, giving
            // 5-7, which blackens rows 5 and 6. An empty section such as Mon; skips the loop.
            while (index < indexMax) {
                int dashLocation = rangeSection.indexOf('-', index);
                int commaLocation = rangeSection.indexOf(',', index);

                if (commaLocation == -1) {
                    commaLocation = indexMax;
                }

                String start = rangeSection.substring(index, dashLocation);
                index = dashLocation + 1;

                String end = rangeSection.substring(index, commaLocation);
                index = commaLocation + 1;

                // Cells are only ever blackened here, so cells that were already black before the
                // call stay black.
                for (int jnx = (new Integer(start)).intValue();
                        jnx < (new Integer(end)).intValue(); jnx++) {
                    cellAtt.setBackground(Color.black, jnx, inx);
                    cellAtt.setForeground(Color.black, jnx, inx);
                }
            }
        }
        // Brings the warning in line with the cells just loaded.
        updateLabel();
    }

    /**
     * Answers the current value or content of the component.
     *
     * <p>Implements the method specified in the superclass</p>
     *
     * @return the component's content
     */
    public Object getValue() {
        // Builds one section per day: the day's three-letter prefix, then runs of consecutive black
        // rows written as start-end with an exclusive end and separated by commas, then a semicolon.
        // Black rows 2, 3, 22 and 23 give the prefix followed by 2-4,22-24; and a day with no black
        // rows gives just the prefix and ;.
        String selectedValues = "";

        for (int column = 1; column < daysOfWeek.length; column++) {
            // started means a run is open and waits for its end. ended means a run has been
            // closed, so the next black row must first write a comma.
            boolean started = false;
            boolean ended = false;
            // Picks this day's three letters, e.g. column 3 gives substring(6, 9), which is Tue.
            selectedValues = selectedValues
                    + "SunMonTueWedThuFriSat".substring((column - 1) * 3, column * 3);

            for (int row = 0; row < rows.length; row++) {
                Color currentColor = cellAtt.getBackground(row, column);

                if (currentColor == Color.black) {
                    if (ended == true) {
                        selectedValues = selectedValues + ",";
                        ended = false;
                    }
                    if (started == false) {
                        selectedValues =
                                selectedValues + Integer.toString(row) + "-";
                        started = true;
                    }
                } else {
                    if (started == true) {
                        // A white row closes the open run, using its own index as the exclusive
                        // end; rows 5 to 8 black followed by white row 9 give 5-9.
                        selectedValues = selectedValues + Integer.toString(row);
                        started = false;
                        ended = true;
                    }
                }
            }

            if (started == true) {
                // A run that reaches the last row is closed with 24, one past row 23.
                selectedValues = selectedValues + Integer.toString(24);
                started = false;
            }
            selectedValues = selectedValues + ";";

        }

        return selectedValues;
    }

}
