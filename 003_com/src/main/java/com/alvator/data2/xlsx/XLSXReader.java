/*
 * Entry point that unzips a spreadsheet stream into a package and builds a fully loaded Workbook
 * from it. Running out of heap during this is logged and reported as an IOException. NS is the
 * namespace every element lookup in these classes uses.
 */
package com.alvator.data2.xlsx;

import org.jdom2.Namespace;
import com.alvator.opc.ZipReader;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class XLSXReader
{
  public static Workbook read(InputStream xlsx)
    throws IOException
  {
    try
    {
      com.alvator.opc.Package pkg = ZipReader.read(xlsx);
      return new Workbook(pkg);
    }
    catch (OutOfMemoryError ex)
    {
      m_Log.error(ex.getMessage());
      throw new IOException("Not enough heap memory to read data");
    }
  }
  
  public static final Logger m_Log = Logger.getLogger(XLSXReader.class);
  
  public static final String NS_URL = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
  public static final Namespace NS = Namespace.getNamespace(NS_URL);
}
