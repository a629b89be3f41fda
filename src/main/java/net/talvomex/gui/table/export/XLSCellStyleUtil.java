package net.talvomex.gui.table.export;

import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Gives the cell styles of a workbook by data format, one style per format. A workbook holds only
 * a few thousand styles, so cells of the same format share one.
 */
public class XLSCellStyleUtil
{
    HSSFWorkbook workbook;
    Map stylesByFormat = new HashMap();

    /**
     * @param workbook - the workbook whose styles are made.
     */
    public XLSCellStyleUtil(HSSFWorkbook workbook)
    {
        this.workbook = workbook;
    }

    /**
     * @param dataFormat - an Excel data format, such as "0" or "m/d/yy h:mm".
     * @return the workbook's style with that format, made on first use.
     */
    public HSSFCellStyle getCellStyle(String dataFormat)
    {
        HSSFCellStyle style = (HSSFCellStyle) stylesByFormat.get(dataFormat);
        if (style == null)
        {
            style = workbook.createCellStyle();
            style.setDataFormat(workbook.createDataFormat().getFormat(dataFormat));
            stylesByFormat.put(dataFormat, style);
        }
        return style;
    }
}
