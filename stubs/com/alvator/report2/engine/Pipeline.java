// Stand-in for the report engine, which is not in the tree: only the members the runtime
// (com.alvator.report2.runtime) calls. See README, "Stand-ins under stubs/".
package com.alvator.report2.engine;

import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataTable;
import com.alvator.data2.DefaultPushContext;
import com.alvator.data2.IDataSource;
import com.alvator.data2.output.CSVDataStore;
import com.alvator.data2.output.IDataStore;
import com.alvator.report2.RenderException;
import com.alvator.report2.raw.model.RawReport;
import com.alvator.v2.MIMETypes;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Renders a report's records for one MIME type: XML, CSV and Excel through the data2 writers,
 * any other type as plain text (a tab-separated header line, then one line per record).
 */
public class Pipeline
{
  public Pipeline(String mimeType)
  {
    m_MimeType = mimeType;
  }

  public void process(Source source, StreamedResult result) throws RenderException, DataException
  {
    if (!(source instanceof RMLSource)) {
      throw new RenderException("Not a report source: " + source);
    }
    RawReport report = ((RMLSource)source).getReport();
    DataTable data = report.getData();
    if (data == null) {
      throw new RenderException("Report has no data: " + report.getName());
    }
    DefaultPushContext cxt = new DefaultPushContext();
    cxt.setParameters(source.getParameters());
    OutputStream os = result.getOutputStream();
    try {
      Writer w = null;
      DataListener dl;
      if (MIMETypes.XML().equals(m_MimeType)) {
        w = new OutputStreamWriter(os, "UTF-8");
        IDataStore store = newStore("XMLDataStore", Writer.class, w);
        store.setName(data.getName());
        dl = store;
      } else if (MIMETypes.CSV().equals(m_MimeType)) {
        w = new OutputStreamWriter(os, "UTF-8");
        dl = new CSVDataStore(w);
      } else if (MIMETypes.EXCEL().equals(m_MimeType)) {
        dl = newStore("ExcelDataStore2", OutputStream.class, os);
      } else {
        w = new OutputStreamWriter(os, "UTF-8");
        dl = new TextListener(w);
      }
      data.pushTo(cxt, dl);
      if (w != null) {
        w.flush();
      }
    } catch (IOException ex) {
      throw new RenderException("Can't write " + m_MimeType + ": " + ex, ex);
    }
    result.getJobInfo().setInteger("record-count", data.getRecordCount());
  }

  public void dispose()
  {
  }

  private static IDataStore newStore(String name, Class<?> argType, Object arg) throws RenderException
  {
    try {
      return (IDataStore)Class.forName("com.alvator.data2.output." + name).getConstructor(argType).newInstance(arg);
    } catch (ReflectiveOperationException ex) {
      throw new RenderException("No " + name + " in this build: " + ex, ex);
    }
  }

  private static class TextListener implements DataListener
  {
    TextListener(Writer w)
    {
      m_Writer = w;
    }

    public void startData(IDataSource src) throws DataException
    {
      DataSchema schema = src.getSchema();
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < schema.getColumnCount(); i++) {
        sb.append(i == 0 ? "" : "\t").append(schema.getColumnName(i));
      }
      line(sb.toString());
    }

    public boolean processRecord(DataRecord rec) throws DataException
    {
      StringBuilder sb = new StringBuilder();
      Object[] data = rec.getData();
      for (int i = 0; i < data.length; i++) {
        sb.append(i == 0 ? "" : "\t").append(data[i] == null ? "" : data[i]);
      }
      line(sb.toString());
      return true;
    }

    public void startGroup(DataGroup group)
    {
    }

    public void endGroup(DataGroup group)
    {
    }

    public void endData(IDataSource src)
    {
    }

    private void line(String s) throws DataException
    {
      try {
        m_Writer.write(s);
        m_Writer.write('\n');
      } catch (IOException ex) {
        throw new DataException("Can't write text: " + ex, ex);
      }
    }

    private final Writer m_Writer;
  }

  private final String m_MimeType;
}
