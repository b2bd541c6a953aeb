/*
 * Loads one worksheet part eagerly into a list of rows, each a Cell array indexed by column. The
 * constructor calls buildCells, which walks every row element and sizes its array from the spans
 * attribute or from its cells' references. It fills the array through buildCell and stores
 * non-empty rows at their own zero-based index. buildCell picks the Cell subclass from the cell's
 * type attribute and, for plain numbers, from the workbook style. The workbook's shared strings,
 * styles and date system must therefore be loaded before a Sheet is built.
 */
package com.alvator.data2.xlsx;

import com.alvator.data2.datasource.excel.RangeUtil;
import org.jdom2.Document;
import org.jdom2.Element;
import com.alvator.opc.XMLPart;
import com.alvator.util.StringUtil;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class Sheet
{
  public Sheet(Workbook book, String name, XMLPart part)
  {
    m_Workbook = book;
    m_Name = name;
    m_Part = part;
    
    buildCells();
  }
  
  public String getName()
  {
    return m_Name;
  }

  /**
   * Rows padded in between are Cell.EMPTY_ROW, and columns without a cell hold null; row arrays
   * can differ in length.
   */
  public Cell[] getRow(int idx)
  {
    return m_Rows.get(idx);
  }
  
  public int getRowCount()
  {
    return m_Rows.size();
  }

  
  protected void buildCells()
  {
    try
    {
    Document doc = m_Part.getDocument();
    Element root = doc.getRootElement();
    
    if (root.getName().equals("worksheet"))
    {
      Element sheetData = root.getChild("sheetData",XLSXReader.NS);
      
      for (Element row: sheetData.getChildren("row",XLSXReader.NS))
      {
        // The r attribute is one-based, so r=1 becomes index 0. A missing or non-numeric value
        // throws NumberFormatException, which is logged and rethrown below.
        int idx = Integer.parseInt(row.getAttributeValue("r"))-1;
        
        if (idx >= MAX_ROWS)
        {
          throw new IllegalStateException("Row index out of range: "+(idx+1));
        }
        
        String spans = row.getAttributeValue("spans");
        
        if (spans == null)
        {
          // spans is optional: size the row from its cells' own references
          int last = 0;
          for (Element cell: row.getChildren("c",XLSXReader.NS))
            last = Math.max(last, RangeUtil.getCellIndex(cell.getAttributeValue("r")).x+1);
          spans = "1:"+last;
        }
        
        if (spans != null)
        {
          int colon = spans.indexOf(':');
          // Only the upper bound is used: spans "1:5" gives an array of 5 cells, indexed by each
          // cell's column.
          int spanTo = Integer.parseInt(spans.substring(colon+1));
          
          if ((spanTo < 0) || (spanTo > MAX_COLUMNS))
          {
            throw new IllegalStateException("Row span out of range: "+spans);
          }
          
          List<Element> cells = row.getChildren("c",XLSXReader.NS);
          Cell[] rowData = new Cell[spanTo];
          
          for (Element cell: cells)
          {
            String xy = cell.getAttributeValue("r");
            Cell cellData = buildCell(cell);

            Point pt = RangeUtil.getCellIndex(xy);
            rowData[pt.x] = cellData;
          }
          
          // Rows whose cells all came back null are not stored. No padding is added for them until
          // a later non-empty row arrives, so trailing empty rows leave getRowCount unchanged.
          if (!isEmpty(rowData))
          {
            // pad skipped rows so the row lands at its own index
            while (m_Rows.size() < idx)
            {
              m_Rows.add(Cell.EMPTY_ROW);
            }
            
            m_Rows.add(rowData);
          }
        }
      }
    }
    else
    {
      throw new IllegalStateException("Document is not a worksheet: "+root.getName());
    }
    }
    catch (NumberFormatException ex)
    {
      m_Log.warn("Error reading cells: "+ex,ex);
      throw ex;
    }
  }
  
  private boolean isEmpty(Cell[] cells)
  {
    for (int i=0;i<cells.length;i++)
    {
      if (cells[i] != null)
      {
        return false;
      }
    }
    
    return true;
  }
  
  public Cell buildCell(Element cell)
  {
    String type = cell.getAttributeValue("t");
    
    if ("s".equals(type))
    {
      Element value = cell.getChild("v",XLSXReader.NS);
      int idx = Integer.parseInt(value.getText());

      return new Cell.TextCell(m_Workbook.getSharedString(idx));
    }
    else if ("inlineStr".equals(type))
    {
      Element value = cell.getChild("is",XLSXReader.NS);
      // getValue joins the text of all descendants, so an inline string split into runs is read as
      // one string.
      return new Cell.TextCell(value.getValue());
    }
    else if ("b".equals(type))
    {
      Element value = cell.getChild("v",XLSXReader.NS);

      return new Cell.BooleanCell(value.getText());
    }
    else if ("str".equals(type))
    {
      Element value = cell.getChild("v",XLSXReader.NS);

      // A string cell without a value element gives a null cell rather than an empty string.
      return (value != null) ? new Cell.TextCell(value.getText()) : null;
    }
    else
    {
      Element value = cell.getChild("v",XLSXReader.NS);
      
      if (value != null)
      {
        String textValue = value.getText();
        
        // Values starting with '#' are treated as error results and give no cell.
        if (textValue.startsWith("#"))
        {
          m_Log.warn("Unexpected numeric value: "+textValue);
          return null;
        }

        String s = cell.getAttributeValue("s");
        
        if (StringUtil.notEmpty(s))
        {
          int styleIdx = Integer.parseInt(s);
          Style style = m_Workbook.getStyle(styleIdx);
          
          // The style's format type, fixed or derived from its format code, decides whether the
          // number is read as a date, time, timestamp or plain number.
          switch(style.getFormatType())
          {
            case Style.TYPE_DATE:
              return new Cell.DateCell(m_Workbook,textValue);

            case Style.TYPE_TIME:
              return new Cell.TimeCell(textValue);

            case Style.TYPE_TIMESTAMP:
              return new Cell.TimestampCell(m_Workbook,textValue);

            default:
              return new Cell.NumberCell(textValue);
          }
        }
        else
        {
          // A cell with no style attribute is a plain number.
          return new Cell.NumberCell(textValue);
        }
      }
      else
      {
        return null;
      }
    }
  }
  
  
  
  private final Workbook m_Workbook;
  private final String m_Name;
  private final XMLPart m_Part;
  
  private final List<Cell[]> m_Rows = new ArrayList<Cell[]>();

  // row and column limits of the SpreadsheetML format
  private static final int MAX_ROWS = 1048576;
  private static final int MAX_COLUMNS = 16384;

  
  private static final Logger m_Log = Logger.getLogger(Sheet.class);
}
