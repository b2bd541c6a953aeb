/*
 * Parses a defined-name formula such as "=Sheet1!A1:C5" into sheet indices and a cell rectangle.
 * An optional leading '=' is dropped. The text before '!' names one sheet or a 'first:last' pair,
 * and the text after it names one cell or a 'corner:corner' pair, resolved by RangeUtil.
 */
package com.alvator.data2.xlsx;

import com.alvator.data2.datasource.excel.RangeUtil;
import com.alvator.util.StringUtil;

import java.awt.Point;

public class Range
{
  public int left;
  public int top;
  /**
   * Defaults kept when the formula gives no second corner or no cell part at all.
   */
  public int right = 255;
  public int bottom = 32000;

  public int firstSheet;
  public int lastSheet;

  public Range(Workbook book, String rangeName)
  {
    String buff;

    if (rangeName.startsWith("="))
    {
      buff = rangeName.substring(1);
    }
    else
    {
      buff = rangeName;
    }

    String[] parts = buff.split("!");

    if ((parts.length > 0) && (StringUtil.notEmpty(parts[0])))
    {
      String[] sheets = parts[0].split(":");

      // A name not found in the workbook gives -1 here.
      firstSheet = getSheetIndex(book,sheets[0]);

      if (sheets.length > 1)
      {
        lastSheet = getSheetIndex(book,sheets[1]);
      }
      else
      {
        lastSheet = firstSheet;
      }
    }
    else
    {
      // With no sheet part, the range covers every sheet.
      firstSheet = 0;
      lastSheet = book.getSheetCount()-1;
    }

    if (parts.length > 1)
    {
      String[] cells = parts[1].split(":");

      if (cells.length > 0)
      {
        Point pt = RangeUtil.getCellIndex(cells[0]);
        left = pt.x;
        top = pt.y;

        if (cells.length >1)
        {
          pt = RangeUtil.getCellIndex(cells[1]);
          right = pt.x;
          bottom = pt.y;
        }
      }
    }

  }

  private static int getSheetIndex(Workbook book, String name)
  {
    return book.getSheetIndex(name);
  }
}
