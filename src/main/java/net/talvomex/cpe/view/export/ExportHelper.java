package net.talvomex.cpe.view.export;

import com.klg.jclass.page.EndOfFrameException;
import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPage;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCPageTemplate;
import com.klg.jclass.page.JCTableStyle;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;
import com.klg.jclass.page.TextMacro;
import com.klg.jclass.page.adobe.pdf.JCPDFPrinter;
import com.klg.jclass.page.adobe.postscript.FontMetricsPS;
import com.klg.jclass.page.adobe.postscript.FontPS;
import com.klg.jclass.page.awt.JCAWTPrinter;

import foxtrot.Task;
import foxtrot.Worker;

import java.awt.Component;
import java.awt.Font;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import net.talvomex.cpe.I18n;
import net.talvomex.util.BlockingPanel;
import net.talvomex.util.ThreeTabbedExceptionDialog;

/**
 * Move a table from a JTable to the printer. Understands several different
 * types of output.
 */
public class ExportHelper {
  /**
   * The order must match HTML, PDF and PS below, because the dialog uses the combo index as the
   * output type.
   */
  public static final String[] OUTPUT_TYPES = new String[] { "HTML", "PDF",
      "PS" };

  public static final int HTML = 0;

  public static final int PDF = 1;

  public static final int PS = 2;

  /**
   * AWT has no entry in OUTPUT_TYPES, so only a caller that names it, such as the print dialog, uses it.
   */
  public static final int AWT = 5;

  /**
   * Static, so the PDF work-around runs at most once per loaded class. It is set after the first
   * export of any type, including PDF.
   */
  protected static boolean haveExportedPDFWorkAround = false;

  /**
   * 0.1 inch added to every measured string width.
   */
  private final static double STRING_WIDTH_FUDGE_FACTOR = .1;

  protected JTable table;

  protected String title;

  protected int outputType;

  private JCUnit.Measure[] columnWidths;

  private JCUnit.Measure[] columnMinimumWidths;

  private int columnCount;

  private Component parent;

  private PrintStrategy strategy;

  private JCTextStyle headerStyle;

  private JCTextStyle cellStyle;

  private static final Font plainFont = new Font(I18n.get("GUI", "UI.Print.Font"),
      Font.PLAIN, 8);

  private static final Font boldFont = new Font(I18n.get("GUI", "UI.Print.Font"),
      Font.BOLD, 8);

  JCFrame headerFrame;

  JCFrame footerFrame;

  JCFrame bodyFrame;

  /**
   * The constructor does the whole export synchronously and reports its own errors. No instance is
   * returned.
   */
  public static void printTableToType(JTable table, String title, int type,
      Component parent, Orientation orientation) {
    new ExportHelper(table, title, type, parent, orientation);
  }

  /**
   * Exports the given table to the given output type.
   * 
   * @param parent the component to use as the "parent" for data display and
   *          error popups.
   */
  private ExportHelper(JTable table, String title, int type, Component parent,
      Orientation orientation) {
    this.table = table;
    this.title = title;
    this.outputType = type;
    this.parent = parent;

    cellStyle = new JCTextStyle();
    cellStyle.setFont(plainFont);

    headerStyle = new JCTextStyle();
    headerStyle.setFont(boldFont);

    try {
      // Skipped when the first export is PDF, because a PDF printer gets created anyway. This
      // writes a file named "test" in the working directory.
      if (!haveExportedPDFWorkAround && outputType != PDF) {
        // work-around: create a PDF printer once before exporting
        // to any other format.
        FileOutputStream workAroundStream = new FileOutputStream(new File("test"));
        try {
          new JCPDFPrinter(workAroundStream);
        }
        finally {
          try {
            workAroundStream.close();
          }
          catch (IOException ignore) {
            // the work-around file is not used afterwards
          }
        }
      }
      haveExportedPDFWorkAround = true;

      createStrategy(this.title, orientation);
      print();
    }
    catch (JCAWTPrinter.PrinterJobCancelledException ex) {
      // the job was cancelled; nothing to report
    }
    catch (FileNotFoundException ex) {
      // the work-around file could not be opened
      ThreeTabbedExceptionDialog.showDialog(parent,
          I18n.getEx("UI.ExportHelper.ErrorTitle"), ex.getMessage(), null, ex);
    }
    catch (PrintOptionUnsupportedException poue) {
      showOptionErrorMessage(poue);
    }
    catch (PrinterException ex1) {
      showErrorMessage(ex1);
    }
  }

  protected void createStrategy(String title, Orientation orientation)
      throws JCAWTPrinter.PrinterJobCancelledException, PrinterException {
    int index = title.lastIndexOf(".");
    if (index > 0) {
      title = title.substring(0, index);
    }

    if (outputType == PDF) {
      strategy = new PdfStrategy(this.parent, title, orientation);
    }
    else if (outputType == PS) {
      strategy = new PsStrategy(this.parent, title, orientation);
    }
    else if (outputType == HTML) {
      strategy = new HtmlStrategy(this.parent, title);
    }
    else if (outputType == AWT) {
      strategy = new PrinterStrategy();
    }

    try {
      // An IOException is reported here, then turned into a cancellation. The constructor's catch
      // stays silent, and print is never reached.
      strategy.createPrinter();
    }
    catch (IOException ex) {
      showErrorMessage(ex);
      throw new JCAWTPrinter.PrinterJobCancelledException();
    }
  }

  /**
   * for debugging
   * @param paper paper
   * @param name name
   */
  public void printpaper(Paper paper, String name) {
    System.out.print(name + "\t");

    System.out.print(" h:" + paper.getHeight());
    System.out.print(" w:" + paper.getWidth());
    System.out.print(" ih:" + paper.getImageableHeight());
    System.out.print(" iw:" + paper.getImageableWidth());
    System.out.print(" ix" + paper.getImageableX());
    System.out.println(" iy" + paper.getImageableY());
  }

  /**
   * for debugging
   * @param pageFormat page format
   * @param name name
   */
  public void printPageFormat(PageFormat pageFormat, String name) {
    System.out.print(name + "\t");

    System.out.print(" h:" + pageFormat.getHeight());
    System.out.print(" w:" + pageFormat.getWidth());
    System.out.print(" ih:" + pageFormat.getImageableHeight());
    System.out.print(" iw:" + pageFormat.getImageableWidth());
    System.out.print(" ix" + pageFormat.getImageableX());
    System.out.println(" iy" + pageFormat.getImageableY());
  }

  protected void print() throws JCAWTPrinter.PrinterJobCancelledException {
    // The root pane is disabled while printing, and finally re-enables it even when printing
    // fails.
    BlockingPanel bp = new BlockingPanel(parent);
    try {
      bp.disableRootPane();
      doPrint();
    }
    catch (Exception ex1) {
      // The error is shown once here. It is rethrown as a cancellation so the constructor does not
      // show a second dialog.
      showErrorMessage(ex1);
      throw new JCAWTPrinter.PrinterJobCancelledException();
    }
    finally {
      bp.enableRootPane();

      try {
        // The stream is closed after both success and failure. The printer may be null if no
        // printer was created.
        if (strategy.getPrinter() != null) {
          OutputStream out = strategy.getPrinter().getOutputStream();
          if (out != null) {
            out.close();
          }
        }
      }
      catch (IOException ex2) {
        showErrorMessage(ex2);
      }
    }
  }

  /**
   * This method actually creates the page tables and prints the output. Call
   * strategy specific methods where needed.
   * @throws Exception if a page table could not be created or printed
   */
  protected void doPrint() throws Exception {

    // Worker.post runs the task off the event thread while still dispatching events. The caller
    // waits, and any exception from run is rethrown here.
    Worker.post(new Task() {
      public Object run() throws Exception {
        final TableModel model = table.getModel();
        // These arrays are sized here. Every later helper indexes them by columnCount.
        columnCount = model.getColumnCount();
        columnWidths = new JCUnit.Measure[columnCount];
        columnMinimumWidths = new JCUnit.Measure[columnCount];
        for (int i = 0; i < columnWidths.length; i++) {
          // Widths start at zero, so measuring only ever widens them.
          columnWidths[i] = new JCUnit.Measure(JCUnit.INCHES, 0.0);
          columnMinimumWidths[i] = new JCUnit.Measure(JCUnit.INCHES, 0.0);
        }

        // The strategy's template must define a page named "template" with "header", "body" and
        // "footer" frames. They are looked up by name below.
        final List templates = JCPageTemplate.loadTemplates(new StringReader(strategy
                    .getTemplate()));

        // create the document, and apply footer information.
        final JCDocument document = new JCDocument(strategy.getPrinter(),
            templates);
        // Must come before the footer and the flow, which use the frames sized here.
        layoutDocument(document);

        createFooter(document);
        JCFlow flow = new JCFlow(document);

        JCPage firstPage = createFirstPageHeader(title, flow);

        // createBody measures the rows first, which fills columnWidths before they are applied.
        JCPageTable pageTable = createBody(model, document, flow, firstPage);
        createHeaderColumns(pageTable, model);

        flow.print(pageTable);
        document.print();
        return null;
      }
    });
  }

  /**
   * This method applies the overall layout of the doc results. It sets a "box"
   * for the header, the body and the footer. The layout is done with
   * JCFrames, which are logical sections within a page layout. The following
   * sample may help you visualize the layout.
   * 
   * <pre>
   *     page width and height is the (0,0) position starts at the upper left
   *      |                             p.getWidth()                    |
   *      |--------------------------------------------------------------
   *     -
   *     |  p.getImageableX();                                          |
   *     |  p.getImageableY()-----------------------------   
   *     |                   |                           |   
   *     |                   | headerFrame               |   
   *     |                   -----------------------------
   *     |                   -----------------------------
   *     |                   |                           | 
   *     |                   |                           | 
   *     |                   |                           |
     p.getHeight() |                   |                           |
     |  bodyFrame                |
     |                   |                           |
     |                   |                     
     |                   |                           |
     |                   |                           |
     |                   |                           |
     |                   -----------------------------
     |                   -----------------------------
     |                   | footerFrame               |
     |                   -----------------------------
     
     |                                            
     |p.getImageableWidth()                          
     |                                            
     |-----------------------------------------------
     |                                            
     |                                           
     |p.getImageableHeight()                    
     |                                   
     |                                   
     -----------------------------------             
   *     
   * </pre>
   */
  protected void layoutDocument(JCDocument document) {

    final JCPage page = document.stringToTemplate("template");

    PageFormat p = strategy.getPageFormat();
    // PageFormat is in points (1/72 inch). For example, 612 x 792 points becomes 8.5 x 11 inches.
    final JCUnit.Dimension dim = new JCUnit.Dimension(JCUnit.INCHES, p
        .getWidth() / 72, p.getHeight() / 72);
    page.setSize(dim);

    double imageableX = p.getImageableX() / 72;
    double imageableY = p.getImageableY() / 72;
    double imageableWidth = p.getImageableWidth() / 72;

    // Header and footer take 0.35 inch each, and the body gets the rest. For example, with an
    // imageable height of 720 points (10 inches), the body is 9.3 inches tall and starts 0.35 inch
    // below imageableY.
    double headerHeight = .35;
    double footerHeight = .35;
    double bodyHeight = (p.getImageableHeight() / 72) - headerHeight - footerHeight;
    double bodyX = imageableX;
    double bodyY = imageableY + headerHeight;

    double footerX = imageableX;
    // The footer sits at the bottom of the imageable area. For example, 10 - 0.35 = 9.65 inches
    // below imageableY.
    double footerY = p.getImageableHeight() / 72 - footerHeight + imageableY;
    double footerWidth = imageableWidth;

    // set up header frame, this is for the document title
    final JCUnit.Dimension headerDimensions = new JCUnit.Dimension(
        JCUnit.INCHES, imageableWidth, headerHeight);
    final JCUnit.Point headerPoint = new JCUnit.Point(JCUnit.INCHES, imageableX,
        imageableY);
    headerFrame = page.stringToFrame("header");
    headerFrame.setLocation(headerPoint);
    headerFrame.setSize(headerDimensions);

    // set up bottom frame, this is for the footer
    JCUnit.Dimension footerDimensions = new JCUnit.Dimension(JCUnit.INCHES,
        footerWidth, footerHeight);
    JCUnit.Point footerPoint = new JCUnit.Point(JCUnit.INCHES, footerX,
        footerY);
    footerFrame = page.stringToFrame("footer");
    footerFrame.setLocation(footerPoint);
    footerFrame.setSize(footerDimensions);

    // set up the body frame, this is center frame
    JCUnit.Point bodyPoint = new JCUnit.Point(JCUnit.INCHES, bodyX, bodyY);
    JCUnit.Dimension bodyDimensions = new JCUnit.Dimension(JCUnit.INCHES,
        imageableWidth, bodyHeight);
    bodyFrame = page.stringToFrame("body");
    bodyFrame.setLocation(bodyPoint);
    bodyFrame.setSize(bodyDimensions);

  }

  /**
   * Printed into the template's footer frame, not into a single page. The text is the label, a
   * space, then the page-number macro.
   */
  private void createFooter(JCDocument document) throws EndOfFrameException {
    JCPage page = document.stringToTemplate("template");
    JCFrame footerFrame = page.stringToFrame("footer");

    JCTextStyle textStyle = new JCTextStyle();
    textStyle.addTab(3, new JCUnit.Measure(JCUnit.CM, 3));
    textStyle.setAlignment(4);
    textStyle.setFont(new Font(I18n.get("GUI", "UI.Print.Font"), Font.BOLD, 8));
    footerFrame.print(textStyle, I18n.get("GUI", "UI.ExportHelper.PageFooterLabel"));
    footerFrame.print(textStyle, " ");
    footerFrame.print(textStyle, TextMacro.PAGE_NUMBER);
  }

  protected JCPageTable createBody(TableModel model, JCDocument document,
      JCFlow flow, JCPage firstPage) {

    // ok, now lets do the body and the columns
    JCFrame bodyFrame = firstPage.stringToFrame("body");

    // write out each of the rows after giving the headers
    JCPageTable pageTable = new JCPageTable(document, model.getColumnCount(),
        JCTableStyle.STYLE_1);
    pageTable.setDefaultStyle(JCTextStyle.HEADING_BOLD);
    flow.setCurrentTextStyle(JCTextStyle.NORMAL);
    // Must run before setColumnWidths, because it fills columnWidths and columnMinimumWidths.
    List rows = createRows(model);

    pageTable.setDefaultBottomMargin(new JCUnit.Measure(JCUnit.POINTS, 0.0));
    pageTable.setDefaultTopMargin(new JCUnit.Measure(JCUnit.POINTS, 0.0));

    setColumnWidths(bodyFrame, pageTable);

    populatePageTable(pageTable, rows);

    return pageTable;
  }

  /**
   * Try to keep the size of the columns so that every column shows up on the
   * page. Three concessions: <LI> Last column gets the width remaining up to
   * the right side of the page. <LI> Widths can be larger than the page. <LI>
   * Trying to determine width of data elements versus font is imprecise at
   * best.
   */
  private void setColumnWidths(JCFrame bodyFrame, JCPageTable pageTable) {
    // Usable width is the body width minus the frame's left and right margins, minus 0.01 inch of
    // slack.
    JCUnit.Measure availableWidth = bodyFrame.getSize().getWidth();
    JCUnit.Margins margins = bodyFrame.getMargins();
    availableWidth.subtract(margins.getLeft());
    availableWidth.subtract(margins.getRight());
    availableWidth.subtract(new JCUnit.Measure(JCUnit.INCHES, 0.01));

    //add the margins the table will use
    JCUnit.Measure marginWidth = pageTable.getDefaultLeftMargin();
    // Per-column overhead is the table's left and right margins plus two column border widths.
    marginWidth.add(pageTable.getDefaultRightMargin());
    JCUnit.Measure columnBorderWidth = pageTable.getColumnBorder()
        .getDrawnWidth();
    marginWidth.add(columnBorderWidth);
    // have one for the beginning and one at the end
    marginWidth.add(columnBorderWidth);
    //add the extra margins to each of our columns
    for (int i = 0; i < columnCount; i++) {
      // Every column, including the last, grows by this overhead.
      columnWidths[i].add(marginWidth);
    }

    //get the total we are currently using
    JCUnit.Measure attemptedWidth = new JCUnit.Measure(JCUnit.INCHES, 0);
    // Sums every column except the last. At least one column is required, since columnCount - 1 is
    // used as an index below.
    for (int i = 0; i < columnCount - 1; i++) {
      attemptedWidth.add(columnWidths[i]);
    }
    //now figure out what width is available for last column
    JCUnit.Measure availableLastColumnWidth = new JCUnit.Measure(
        availableWidth.units, availableWidth.distance);
    // Works on a copy, so availableWidth itself is not reduced.
    availableLastColumnWidth.subtract(attemptedWidth);

    //if too little is left, fall back to the first column's width
    if (availableLastColumnWidth.lessThan(columnWidths[columnCount - 1])) {
      // For example, with 10 inches available and 9.5 inches used, a last column wanting 1.0 inch
      // falls back to column 0's width. Both slots then hold the same Measure object.
      availableLastColumnWidth = columnWidths[0];
    }

    columnWidths[columnCount - 1] = availableLastColumnWidth;
    pageTable.setColumnWidths(columnWidths);

    adjustTableColumnWidths(bodyFrame, pageTable, 0);
  }

  /**
   * fitToFrame may squeeze columns below their header-based minimum. Those columns are reset to
   * their measured width plus 0.1 inch and refitted. There are at most columnCount + 1 passes.
   */
  private void adjustTableColumnWidths(JCFrame bodyFrame,
      JCPageTable pageTable, int count) {
    boolean changed = false;

    pageTable.fitToFrame(bodyFrame, JCTextStyle.NORMAL);
    for (int i = 0; i < columnCount; i++) {

      // Minimums come from header text only, measured before any row data.
      if (pageTable.getColumn(i).getWidth().lessThan(
          columnMinimumWidths[i])) {
        JCUnit.Measure preferredWidth = new JCUnit.Measure(JCUnit.INCHES,
            STRING_WIDTH_FUDGE_FACTOR);
        preferredWidth.add(columnWidths[i]);
        pageTable.setColumnWidth(i, preferredWidth);
        changed = true;
      }
    }

    //only try 'n' number of times.. one for each column
    if (changed && count < columnCount) {
      pageTable.fitToFrame(bodyFrame, JCTextStyle.NORMAL);
      adjustTableColumnWidths(bodyFrame, pageTable, ++count);
    }
    else if (changed) {
      pageTable.fitToFrame(bodyFrame, JCTextStyle.NORMAL);
    }
  }

  private JCPage createFirstPageHeader(String title, JCFlow flow)
      throws EndOfFrameException {

    JCTextStyle textStyle = new JCTextStyle();
    JCPage firstPage = flow.getCurrentPage();
    //   page title using 3 centimeters from left
    textStyle.addTab(1, new JCUnit.Measure(JCUnit.CM, 3));
    textStyle.setFont(new Font(I18n.get("GUI", "UI.Print.Font"), Font.BOLD, 10));

    // print the title into the "header" frame of the first page
    JCFrame headerFrame = firstPage.stringToFrame("header");
    headerFrame.print(textStyle, title);

    return firstPage;
  }

  /**
   * This creates a the columns headers for the current page.
   */
  private void createHeaderColumns(JCPageTable pageTable, TableModel model)
      throws EndOfFrameException {
    JCTextStyle textStyle = new JCTextStyle();
    textStyle.setFont(new Font(I18n.get("GUI", "UI.Print.Font"), Font.BOLD, 8));
    JCPageTable headers = pageTable.createHeaders();

    int columnCount = model.getColumnCount();
    for (int j = 0; j < columnCount; j++) {
      JCFrame frame = headers.getCellFrame(0, j);
      frame.print(textStyle, model.getColumnName(j));
    }
  }

  private List createRows(TableModel model) {
    FontPS ps = null;
    // PostScript font metrics are used to measure text for every output type.
    ps = (FontPS) FontPS.getNativeFont(cellStyle.getFont());
    FontMetricsPS fontMetrics = new FontMetricsPS(ps);

    FontPS psHeader = (FontPS) FontPS.getNativeFont(headerStyle.getFont());
    FontMetricsPS headerFontMetrics = new FontMetricsPS(psHeader);
    // Headers are measured first so the minimum widths reflect the header text alone.
    calculateHeaderSizes(model, headerFontMetrics);

    int rowCount = model.getRowCount();
    ArrayList rows = new ArrayList(rowCount);
    for (int i = 0; i < rowCount; i++) {
      rows.add(rowToArray(model, i, fontMetrics));
    }
    return rows;
  }

  private void calculateHeaderSizes(TableModel model,
      FontMetricsPS fontMetrics) {
    for (int i = 0; i < columnCount; i++) {
      adjustColumnWidth(fontMetrics, i, model.getColumnName(i));
      // Taken right after the header is measured, before any row widens the column.
      columnMinimumWidths[i].assign(columnWidths[i]);
    }
  }

  /**
   * Happily adds rows to the page table.
   */
  private void populatePageTable(JCPageTable pageTable, List rows) {
    for (Iterator it = rows.iterator(); it.hasNext();) {
      pageTable.addRow(cellStyle, (String[]) it.next());
    }
  }

  /**
   * Converts a table row to strings and widens the column widths to fit the
   * data (except the last column).
   */
  private String[] rowToArray(TableModel model, int row, FontMetricsPS fontMetrics) {

    // Null cells become empty strings and do not affect column widths.
    String[] row1 = new String[columnCount];
    for (int i = 0; i < columnCount; i++) {
      Object value = model.getValueAt(row, i);

      if (value != null) {
        String stringToPrint;
        // Characters outside US-ASCII are replaced by '?' during the byte conversion.
        if (strategy.shouldTranslateUnicode()) {
          stringToPrint = unicodeToAscii(value);
        }
        else {
          stringToPrint = value.toString();
        }

        row1[i] = stringToPrint;
        // The last column is not measured. Its width comes from the space left over.
        if (i < columnCount - 1) {
          adjustColumnWidth(fontMetrics, i, stringToPrint);
        }
      }
      else {
        row1[i] = "";
      }
    }
    return row1;
  }

  private void adjustColumnWidth(FontMetricsPS fontMetrics, int i,
      String stringToPrint) {
    // Width in inches at the font's own size, plus 0.1 inch. For example, a 1.2 inch string gives
    // 1.3 inches. A column only ever widens.
    double dataWidth = fontMetrics.stringWidth(JCUnit.INCHES, fontMetrics
        .getFont().getSize(), stringToPrint);
    JCUnit.Measure preferredWidth = new JCUnit.Measure(JCUnit.INCHES,
        dataWidth + STRING_WIDTH_FUDGE_FACTOR);
    if (preferredWidth.greaterThan(columnWidths[i])) {
      columnWidths[i] = preferredWidth;
    }
  }

  private static String unicodeToAscii(Object object) {
    String newString;
    try {
      newString = new String(object.toString().getBytes("US-ASCII"),
          "US-ASCII");
    }
    catch (UnsupportedEncodingException ignore) {
      // US-ASCII is a standard charset on every Java platform, so this branch is not expected to
      // run.
      newString = "";
    }
    return newString;
  }

  protected void showErrorMessage(Exception ex1) {
    ThreeTabbedExceptionDialog
        .showDialog(
            parent,
            I18n.getEx("UI.ExportHelper.ErrorTitle"),I18n.getEx("UI.ExportHelper.ErrorMessage",strategy.getDestinationName()),
            null, ex1);
  }

  private void showOptionErrorMessage(PrintOptionUnsupportedException poue) {
    ThreeTabbedExceptionDialog.showDialog(parent,
        I18n.getEx("UI.ExportHelper.PrintOptionErrorTitle"),poue.getMessage(), null, new Exception());
  }

  /**
   * Demo: builds a two-row, five-column table and exports it as PDF.
   */
  public static void main(String[] args) throws Exception {

    String[][] data = new String[2][5];
    for (int i = 0; i < 2; i++) {
      data[i][0] = "some-check";
      data[i][1] = "BuiltinExploitsB";
      data[i][2] = "NT-Policy";
      data[i][3] = "High";
      data[i][4] = "This is a check that is run by Internet Scanner.  "
          + "I'm not adf adsf adsf dasf asfd adsf asdf asdf adsf "
          + "dasf asf asfd asdf asdf asfd dasf asdf asfd asfd really sure what it does, "
          + "but it must be important";
    }

    Object[] columnNames = { "Check Name", "Short Description", "Module",
        "Class", "Severity" };

    DefaultTableModel dataModel = new DefaultTableModel(data, columnNames);
    final JTable table = new JTable(dataModel);
    table.setShowGrid(false);
    final JDialog jd = new JDialog();
    jd.getContentPane().add(table);
    jd.setVisible(true);
    // foxtrot's Worker.post, which the export runs through, takes calls from the event thread only
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        printTableToType(table, "Export Title", PDF, jd, Orientation.PORTRAIT_ORIENTATION);
      }
    });
  }

  /**
   * Instances are fixed by the private constructor, so they can be compared by identity.
   */
  public static class Orientation {
    public static final Orientation PORTRAIT_ORIENTATION = new Orientation(
        "portrait");

    public static final Orientation LANDSCAPE_ORIENTATION = new Orientation(
        "landscape");

    public static final Orientation UNSPECIFIED_ORIENTATION = new Orientation(
        "unspecified");

    public static final Orientation[] instances = {
        PORTRAIT_ORIENTATION, LANDSCAPE_ORIENTATION, UNSPECIFIED_ORIENTATION};

    public final String orientation;

    private Orientation(String orientation) {
      this.orientation = orientation;
    }

    /**
     * An unknown string gives UNSPECIFIED_ORIENTATION. A null argument throws NullPointerException
     * on equals.
     */
    public static Orientation getInstance(String instanceOf) {
      Orientation o = UNSPECIFIED_ORIENTATION;
      for (int i = 0; i < instances.length; i++) {
        if (instanceOf.equals(instances[i].orientation)) {
          o = instances[i];
          break;
        }
      }
      return o;
    }
  }

}
