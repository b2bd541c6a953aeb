/*
 * Turns a range name into a Range of sheet and cell bounds for a jxl workbook. A name starting
 * with "=" is parsed as a sheet and cell reference by buildEqualsRange. Any other name is looked
 * up among the workbook's named ranges, and null is returned when none match.
 */
package com.alvator.data2.datasource.excel;

import com.alvator.util.StringUtil;

import java.awt.Point;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

public class XLSRangeBuilder {
  public XLSRangeBuilder() {
  }

//----------------------------------------------------------------------------
  public static Range getRange(Workbook book, String rangeName) {

    if (rangeName.startsWith("=")) {
      return buildEqualsRange(book, rangeName);
    }
    else {
      jxl.Range[] ranges = book.findByName(rangeName);
      // When a name resolves to several ranges, only the first one is used.
      if (ranges != null && ranges.length > 0) {
        jxl.Range range = ranges[0];
        Cell topLeft = range.getTopLeft();
        Cell bottomRight = range.getBottomRight();

        Range ret = new Range(topLeft.getColumn(), topLeft.getRow(),
                              bottomRight.getColumn(), bottomRight.getRow());

        ret.firstSheet = range.getFirstSheetIndex();
        ret.lastSheet = range.getLastSheetIndex();

        return ret;
      }
    }

    return (null);
  }

//----------------------------------------------------------------------------
  private static Range buildEqualsRange(Workbook book, String rangeName) {
    Range ret = new Range();
    // Without a cell part, the range reaches column index 255 and an unbounded row count, and
    // readers must stop at the end of the data.
    ret.right = 255;
    ret.bottom = Integer.MAX_VALUE;
    String buff;

    if (rangeName.startsWith("=")) {
      buff = rangeName.substring(1);
    }
    else {
      buff = rangeName;
    }

    // For example, "=Data:Summary!B2:D9" splits into the sheet part "Data:Summary", which gives
    // the first and last sheet indexes, and the cell part "B2:D9", whose corners RangeUtil
    // decodes.
    String[] parts = buff.split("!");
    if (parts.length > 0 && StringUtil.notEmpty(parts[0])) {
      String[] sheets = parts[0].split(":");
      ret.firstSheet = getSheetIndex(book, sheets[0]);
      if (sheets.length > 1) {
        ret.lastSheet = getSheetIndex(book, sheets[1]);
      }
      else {
        ret.lastSheet = ret.firstSheet;
      }
    }
    else {
      // With no sheet part, every sheet in the workbook is covered.
      ret.firstSheet = 0;
      ret.lastSheet = book.getNumberOfSheets()-1;
    }

    if (parts.length > 1) {
      String[] cells = parts[1].split(":");
      if (cells.length > 0) {
        Point pt = RangeUtil.getCellIndex(cells[0]);
        ret.left = pt.x;
        ret.top = pt.y;
        if (cells.length > 1) {
          pt = RangeUtil.getCellIndex(cells[1]);
          ret.right = pt.x;
          ret.bottom = pt.y;
        }
      }
    }

    return ret;
  }

//----------------------------------------------------------------------------
  private static int getSheetIndex(Workbook book, String name) {
    String pageName = name.trim();
    // Quoted names such as 'Sales 2' lose their quotes before the comparison.
    if (pageName.startsWith("'") && pageName.endsWith("'")) {
      pageName = pageName.substring(1, pageName.length()-1);
    }

    Sheet[] sheets = book.getSheets();
    for (int i=0; i<sheets.length; i++) {
      if (sheets[i].getName().equals(pageName)) {
        return i;
      }
    }

    // A name that matches no sheet falls back to the first sheet instead of failing.
    return (0);
  }
}
