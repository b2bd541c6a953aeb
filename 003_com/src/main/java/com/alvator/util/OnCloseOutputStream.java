package com.alvator.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream that runs its OnClose handler after the wrapped stream is closed.
 */
public class OnCloseOutputStream extends OutputStream {
  public interface OnClose {
    void runOnClose() throws IOException;
  }

  /**
   * These asserts run only with -ea. Without it, a null fails on first use.
   */
  public OnCloseOutputStream(OutputStream os, OnClose onClose) {
    assert os != null;
    m_OutputStream = os;
    assert onClose != null;
    m_OnClose = onClose;
  }

  @Override
  public void flush() throws IOException {
    m_OutputStream.flush();
  }

  @Override
  public void write(byte[] b) throws IOException {
    m_OutputStream.write(b);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    m_OutputStream.write(b, off, len);
  }

  @Override
  public void write(int b) throws IOException {
    m_OutputStream.write(b);
  }

  /**
   * Closes the wrapped stream and runs the handler; does nothing once a close has completed.
   */
  @Override
  public synchronized void close() throws IOException {
    // The flag is set only after both steps succeed, so if either throws, a later close() runs
    // both again.
    if (!m_Closed) {
      m_OutputStream.close();
      m_OnClose.runOnClose();
      m_Closed = true;
    }
  }

  protected OutputStream m_OutputStream;
  private OnClose m_OnClose;
  private volatile boolean m_Closed;
}
