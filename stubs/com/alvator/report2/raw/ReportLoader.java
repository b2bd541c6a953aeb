// Stand-in for the report engine, which is not in the tree: only the members the runtime
// (com.alvator.report2.runtime) calls. See README, "Stand-ins under stubs/".
package com.alvator.report2.raw;

import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataTable;
import com.alvator.data2.DataType;
import com.alvator.report2.raw.model.RawReport;
import com.alvator.v2.repository.FileObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * Reads the stand-in report format:
 * <pre>
 * &lt;report name="Sales"&gt;
 *   &lt;data name="sales"&gt;
 *     &lt;column name="region"/&gt; &lt;column name="amount" type="Long"/&gt;
 *     &lt;row region="North" amount="120"/&gt;
 *   &lt;/data&gt;
 * &lt;/report&gt;
 * </pre>
 * Column types are data2 type names (String when absent); a row gives each value as an attribute
 * named after its column.
 */
public class ReportLoader
{
  public static RawReport readRML(FileObject fo, boolean designMode) throws IOException
  {
    InputStream is = fo.getInputStream();
    try {
      SAXBuilder sb = new SAXBuilder();
      sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
      sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      Document doc = sb.build(is);
      Element root = doc.getRootElement();
      Element data = root.getChild("data");
      return new RawReport(fo, root.getAttributeValue("name", fo.getName()),
                           data == null ? null : readData(data));
    } catch (JDOMException ex) {
      throw new IOException("Can't read report " + fo.getPath() + ": " + ex, ex);
    } catch (DataException ex) {
      throw new IOException("Bad data in report " + fo.getPath() + ": " + ex, ex);
    } finally {
      is.close();
    }
  }

  /**
   * The records are read-only, so the copy shares them.
   */
  public static RawReport deepCopy(RawReport report)
  {
    return new RawReport(report.getFileObject(), report.getName(), report.getData());
  }

  private static DataTable readData(Element data) throws DataException
  {
    List<Element> cols = data.getChildren("column");
    String[] names = new String[cols.size()];
    DataType[] types = new DataType[cols.size()];
    for (int i = 0; i < names.length; i++) {
      names[i] = cols.get(i).getAttributeValue("name");
      types[i] = DataType.getInstance(cols.get(i).getAttributeValue("type", "String"));
    }
    DataSchema schema = new DataSchema(false, names, types);
    List<Element> rows = data.getChildren("row");
    DataRecord[] records = new DataRecord[rows.size()];
    for (int r = 0; r < records.length; r++) {
      Object[] values = new Object[names.length];
      for (int i = 0; i < names.length; i++) {
        values[i] = schema.parse(types[i], rows.get(r).getAttributeValue(names[i]));
      }
      records[r] = new DataRecord(schema, values);
    }
    return new DataTable(data.getAttributeValue("name", "data"), schema, records);
  }
}
