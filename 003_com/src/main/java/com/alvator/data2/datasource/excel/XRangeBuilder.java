/*
 * Turns a range name into a Range of sheet and cell bounds for a parsed XLSX workbook. Names
 * beginning with "=" are parsed as a sheet and cell reference; the workbook looks up the sheets
 * and getCellIndex decodes the cell addresses. Other names go to the workbook's named ranges, and
 * null is returned when none exists.
 */
package com.alvator.data2.datasource.excel;

import com.alvator.data2.xlsx.Workbook;
import com.alvator.util.StringUtil;

import java.awt.Point;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XRangeBuilder {
  public XRangeBuilder() {
  }

//----------------------------------------------------------------------------
  public static Range getRange(Workbook book, String rangeName) {

    if (rangeName.startsWith("=")) {
      return buildEqualsRange(book, rangeName);
    }
    else {
      com.alvator.data2.xlsx.Range range = book.getRange(rangeName);
      if (range != null) {

        Range ret = new Range(range.left, range.top, range.right, range.bottom);

        ret.firstSheet = range.firstSheet;
        ret.lastSheet = range.lastSheet;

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

    // The leading "=" is stripped, since getRange sends only names that start with it.
    String buff = rangeName.substring(1);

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
      ret.lastSheet = book.getSheetCount()-1;
    }

    if (parts.length > 1) {
      String[] cells = parts[1].split(":");
      if (cells.length > 0) {
        Point pt = getCellIndex(cells[0]);
        ret.left = pt.x;
        ret.top = pt.y;
        if (cells.length > 1) {
          pt = getCellIndex(cells[1]);
          ret.right = pt.x;
          ret.bottom = pt.y;
        }
      }
    }

    return ret;
  }

//----------------------------------------------------------------------------
  private static int getSheetIndex(Workbook book, String name) {
    return book.getSheetIndex(name);
  }

//----------------------------------------------------------------------------
  private static Point getCellIndex(String cell) {
    // (-1, -1) is returned when the text does not match CELL, for instance when the letters are
    // lowercase.
    Point pt = new Point(-1, -1);

    Matcher m = CELL.matcher(cell);
    if (m.matches()) {
      String col = m.group(2);
      String row = m.group(4);
      if (col.length() == 1) {
        pt.x = col.charAt(0) - 'A';
      }
      else {
        // Two letters are read as a base-26 pair offset by one: "AB" gives (0+1)*26 + 1 = 27, and
        // row "5" gives index 4, both zero-based.
        pt.x = (col.charAt(0)- 'A' + 1)*26 + col.charAt(1)-'A';
      }

      try {
        pt.y = Integer.parseInt(row)-1;
      }
      catch (NumberFormatException ex) {
      }
    }
    return pt;
  }

//----------------------------------------------------------------------------
  private static final Pattern CELL =
    Pattern.compile("(\\$)?([A-Z]+)(\\$)?([0-9]+)");
}
