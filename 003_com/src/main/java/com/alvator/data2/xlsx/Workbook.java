/*
 * Builds the in-memory workbook from an opened package: properties, shared strings, cell styles,
 * sheets and defined names. All of these are read once in the constructor and then served by index
 * or name. The load order matters. Each Sheet parses its cells while it is being constructed and
 * calls back for shared strings, styles and the date system. Each Range then looks up sheet
 * indices by name, so sheets follow the first three steps and ranges come last.
 */
package com.alvator.data2.xlsx;

import org.jdom2.Document;
import org.jdom2.Element;
import com.alvator.opc.Build;
import com.alvator.opc.RelationshipsPart;
import com.alvator.opc.XMLPart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Workbook
{
  public Workbook(com.alvator.opc.Package pkg)
  {
    m_Package = pkg;

    loadProperties();
    loadSharedStrings();
    loadStyles();
    loadSheets();
    loadRanges();
  }
  
  public int getSheetCount()
  {
    return m_Sheets.size();
  }
  
  /**
   * Counts the leading sheets that have rows, stopping at the first sheet with none: row counts 3,
   * 0, 5 give 1, not 2.
   */
  public int getUsedSheetCount()
  {
    int count = m_Sheets.size();
    
    for (int i=0;i<count;i++)
    {
      Sheet sheet = m_Sheets.get(i);
      
      if (sheet.getRowCount() == 0)
      {
        return i;
      }
    }
    
    return count;
  }
  
  public Sheet getSheet(int idx)
  {
    return m_Sheets.get(idx);
  }
  
  public Sheet getSheet(String name)
  {
    for (Sheet s: m_Sheets)
    {
      if (name.equals(s.getName()))
      {
        return s;
      }
    }
    
    return null;
  }
  
  /**
   * Returns the position of the first sheet with that exact name, or -1 if none matches; Range
   * stores that value unchanged.
   */
  public int getSheetIndex(String name)
  {
    int count = m_Sheets.size();
    
    for (int i=0;i<count;i++)
    {
      Sheet s = m_Sheets.get(i);
      
      if (name.equals(s.getName()))
      {
        return i;
      }
    }
    
    return -1;
  }
  
  public String getSharedString(int idx)
  {
    return m_SharedStrings.get(idx);
  }
  
  public Style getStyle(int idx)
  {
    return m_Styles.get(idx);
  }
  
  public Range getRange(String name)
  {
    return m_Ranges.get(name);
  }
  
  public boolean uses1904Dates()
  {
    return m_Uses1904Dates;
  }
 
  protected void loadProperties()
  {
    XMLPart workbook = (XMLPart) m_Package.getPart("/xl/workbook.xml");
    Document doc = workbook.getDocument();
    Element root = doc.getRootElement();
    
    if (!"workbook".equals(root.getName()))
    {
      throw new IllegalStateException("root element is "+root.getName());
    }

    Element pr = root.getChild("workbookPr",XLSXReader.NS);
    
    // date1904 is an xsd:boolean and the element is optional
    String d1904 = (pr != null) ? pr.getAttributeValue("date1904") : null;
    // A missing workbookPr element or attribute leaves the 1900 date system in effect.
    m_Uses1904Dates = "1".equals(d1904) || "true".equals(d1904);
  }
  
  protected void loadSheets()
  {
    XMLPart workbook = (XMLPart) m_Package.getPart("/xl/workbook.xml");
    Document doc = workbook.getDocument();
    Element root = doc.getRootElement();
    
    if (!"workbook".equals(root.getName()))
    {
      throw new IllegalStateException("root element is "+root.getName());
    }
    
    Element sheets = root.getChild("sheets",XLSXReader.NS);
    
    if (sheets == null)
    {
      throw new IllegalStateException("sheets==null");
    }
    
    RelationshipsPart relationships = workbook.getRelationships();
    
    // Sheets are kept in document order. Each sheet's part is found through the workbook
    // relationship named by its namespaced id attribute.
    for (Element sheet: sheets.getChildren("sheet",XLSXReader.NS))
    {
      String name = sheet.getAttributeValue("name");
      String relId = sheet.getAttributeValue("id",Build.NS_R2);
      String partName = relationships.getPartName(relId);
      
      Sheet s = new Sheet(this,name,(XMLPart) m_Package.getPart(partName));
      
      m_Sheets.add(s);
    }
  }
  
  
  protected void loadSharedStrings()
  {
    XMLPart part = (XMLPart) m_Package.getPart("/xl/sharedStrings.xml");
    
    // A workbook without a shared-strings part simply has an empty list.
    if (part != null)
    {
      Element root = part.getDocument().getRootElement();
      
      for (Element si: root.getChildren("si",XLSXReader.NS))
      {
        Element t = si.getChild("t",XLSXReader.NS);
        
        if (t != null)
        {
          m_SharedStrings.add(t.getText());
        }
        else
        {
          // An entry with no direct t child is still stored, as an empty string, so list positions
          // keep matching the indices that cells refer to.
          m_SharedStrings.add("");
        }
      }
    }
  }
  
  protected void loadStyles()
  {
    XMLPart part = (XMLPart) m_Package.getPart("/xl/styles.xml");
    Element root = part.getDocument().getRootElement();
    
    Element numFmts = root.getChild("numFmts",XLSXReader.NS);
    Map<String,String> formatCodes = new HashMap<String,String>();
    
    if (numFmts != null)
    {
      for (Element nf: numFmts.getChildren("numFmt",XLSXReader.NS))
      {
        String numFmtId = nf.getAttributeValue("numFmtId");
        String formatCode = nf.getAttributeValue("formatCode");
        
        formatCodes.put(numFmtId, formatCode);
      }
    }
    
    Element cellXfs = root.getChild("cellXfs",XLSXReader.NS);
    
    if (cellXfs != null)
    {
      for (Element xf: cellXfs.getChildren("xf",XLSXReader.NS))
      {
        Style style = new Style(xf);
        // Format codes are keyed by id as a string, so the int id is converted back for the
        // lookup. Ids without a custom code keep the fixed mapping in Style.
        String code = formatCodes.get(String.valueOf(style.getFormatId()));
        
        if (code != null)
        {
          // A letter test on the code: d or y means a date part, h or s a time part. "yyyy-mm-dd
          // hh:mm" has both and becomes a timestamp, while "mm:ss" becomes a time. A code with
          // none of these letters sets no custom type.
          boolean hasDate = (code.indexOf('d') >= 0) || (code.indexOf('y') >= 0);
          boolean hasTime = (code.indexOf('h') >= 0) || (code.indexOf('s') >= 0);
          
          if (hasDate && hasTime)
          {
            style.setCustomType(Style.TYPE_TIMESTAMP);
          }
          else if (hasDate)
          {
            style.setCustomType(Style.TYPE_DATE);
          }
          else if (hasTime)
          {
            style.setCustomType(Style.TYPE_TIME);
          }
        }
        
        // Styles are stored in document order, because cells refer to them by position.
        m_Styles.add(style);
      }
    }
  }
  
  protected void loadRanges()
  {
    XMLPart workbook = (XMLPart) m_Package.getPart("/xl/workbook.xml");
    Document doc = workbook.getDocument();
    Element root = doc.getRootElement();
    
    if (!"workbook".equals(root.getName()))
    {
      throw new IllegalStateException("root element is "+root.getName());
    }

    Element definedNames = root.getChild("definedNames",XLSXReader.NS);
    
    if (definedNames != null)
    {
      for (Element r: definedNames.getChildren("definedName",XLSXReader.NS))
      {
        String name = r.getAttributeValue("name");
        String value = r.getText();
 
        // The text of a defined name is its formula. A later name with the same key replaces an
        // earlier one in the map.
        m_Ranges.put(name,new Range(this,value));
      }
    }
  }
  
  

  private final com.alvator.opc.Package m_Package;

  private final List<Sheet> m_Sheets = new ArrayList<Sheet>();
  private final List<String> m_SharedStrings = new ArrayList<String>();
  private final List<Style> m_Styles = new ArrayList<Style>();
  private final Map<String,Range> m_Ranges = new HashMap<String,Range>();
  
  private boolean m_Uses1904Dates;
}
