/*
 * A checked exception carrying a message and an optional cause, whose text form adds a short
 * excerpt of the cause's stack trace.
 */
package com.alvator.data2;

import com.alvator.util.StrBuffer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

public class DataException extends Exception {
  public DataException(String msg) {
    this(msg, null);
  }

  /**
   * The cause is kept in m_Throwable rather than passed to super, so getCause is overridden to
   * return it.
   */
  public DataException(String msg, Throwable ex) {
    super(msg);
    m_Throwable = ex;
  }

  @Override
  public String toString() {
    var sb = new StrBuffer();
    sb.append(getMessage());
    sb.append('\n');
    if (m_Throwable != null) {
      var out = new StringWriter();
      m_Throwable.printStackTrace(new PrintWriter(out));
      var br = new BufferedReader(new StringReader(out.toString()));
      try {
        // At most four lines of the cause's printed trace are kept: its own description line and
        // usually the top three frames.
        for (int i = 0; i < 4; i++) {
          String line = br.readLine();
          if (line == null) {
            break;
          }
          sb.append(line);
          sb.append('\n');
        }
      } catch (IOException ex) {
        sb.append("Exception building stack trace: ");
        sb.append(ex);
        sb.append('\n');
      }
    }
    return sb.toString();
  }

  @Override
  public Throwable getCause() {
    return m_Throwable;
  }

  ///////////////////////////////////////////////////////////////////////////////
  private final Throwable m_Throwable;
}
