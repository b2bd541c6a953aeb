// Stand-in for the report engine, which is not in the tree: only the members the runtime
// (com.alvator.report2.runtime) calls. See README, "Stand-ins under stubs/".
package com.alvator.report2.engine;

import com.alvator.job.JobInfo;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The stream a pipeline writes to; counts the bytes written and collects the job's facts. The
 * stand-in's pipeline takes no features (setFeature).
 */
public class StreamedResult
{
  public StreamedResult(OutputStream os, String mimeType)
  {
    m_Out = new FilterOutputStream(os) {
      public void write(int b) throws IOException
      {
        out.write(b);
        m_Count++;
      }

      public void write(byte[] b, int off, int len) throws IOException
      {
        out.write(b, off, len);
        m_Count += len;
      }
    };
  }

  public OutputStream getOutputStream()
  {
    return m_Out;
  }

  public void setFeature(String name, String value)
  {
  }

  public JobInfo getJobInfo()
  {
    return m_JobInfo;
  }

  public long getByteCount()
  {
    return m_Count;
  }

  private final OutputStream m_Out;
  private long m_Count;
  private final JobInfo m_JobInfo = new JobInfo();
}
