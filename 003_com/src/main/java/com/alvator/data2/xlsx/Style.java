/*
 * Holds the number-format id of one cell style and maps it to the date or time type that Sheet
 * uses to pick a Cell subclass. A custom type set by Workbook from the style's format code takes
 * precedence. Otherwise a fixed set of format ids is mapped, and every other id counts as a
 * number.
 */
package com.alvator.data2.xlsx;

import org.jdom2.Element;

public class Style
{
  public Style(Element xf)
  {
    m_NumFmtId = Integer.parseInt(xf.getAttributeValue("numFmtId"));
  }
  
  public int getFormatType()
  {
    // Zero is the field's initial value and means no custom type was set.
    if (m_CustomType != 0)
    {
      return m_CustomType;
    }
    else
    {
      switch (m_NumFmtId)
      {
        case 14:
          return TYPE_DATE;
        case 15:
          return TYPE_DATE;
          
        case 16:
          return TYPE_DATE;
          
        case 17:
          return TYPE_DATE;
          
        case 18:
          return TYPE_TIME;
          
        case 19:
          return TYPE_TIME;
          
        case 20:
          return TYPE_TIME;
          
        case 21:
          return TYPE_TIME;
          
        case 22:
          return TYPE_TIMESTAMP;
          
        case 45:
          return TYPE_TIME;
          
        case 46:
          return TYPE_TIME;
          
        case 47:
          return TYPE_TIME;
          
        default:
          return TYPE_NUMBER;
      }
    }
  }
  
  public int getFormatId()
  {
    return m_NumFmtId;
  }
  
  public void setCustomType(int customType)
  {
    m_CustomType = customType;
  }
  
  private final int m_NumFmtId;
  private int m_CustomType;
  
  public static final int TYPE_NUMBER = 1;
  public static final int TYPE_DATE = 2;
  public static final int TYPE_TIME = 3;
  public static final int TYPE_TIMESTAMP = 4;
}
