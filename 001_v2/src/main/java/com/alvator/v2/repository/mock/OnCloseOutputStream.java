/*
 * Forwards writes and flushes to a wrapped stream and runs a callback once the wrapped stream is
 * closed; MockFile uses this to store the written bytes.
 */
package com.alvator.v2.repository.mock;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that can run code when the stream is closed.
 */
public class OnCloseOutputStream extends OutputStream {

    public interface OnClose {
        void runOnClose() throws IOException;
    }

    public OnCloseOutputStream(OutputStream os, OnClose onClose) {
        assert os != null;
        m_OutputStream = os;
        assert onClose != null;
        m_OnClose = onClose;
    }

    public synchronized void close() throws IOException {
        // Later close calls do nothing, so the callback runs at most once; if closing or the
        // callback throws, m_Closed stays false and another close tries again.
        if (!m_Closed) {
            m_OutputStream.close();
            m_OnClose.runOnClose();
            m_Closed = true;
        }
    }

    public void flush() throws IOException {
        m_OutputStream.flush();
    }

    public void write(byte[] b) throws IOException {
        m_OutputStream.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        m_OutputStream.write(b, off, len);
    }

    public void write(int b) throws IOException {
        m_OutputStream.write(b);
    }

    protected OutputStream m_OutputStream;

    private OnClose m_OnClose;
    private volatile boolean m_Closed;

}
