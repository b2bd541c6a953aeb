/*
 * Wraps an output stream so that writes and flushes go straight to the delegate, while the
 * FileLock passed in is released on close. Closing shuts the delegate first and then releases the
 * lock.
 */
package com.alvator.v2.repository;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This is a stream that will keep a lock open until the stream
 * is closed.
 */
public class LockedOutputStream extends OutputStream {

    public LockedOutputStream(OutputStream delegate, FileLock lock) {
        m_Delegate = delegate;
        m_Lock = lock;
    }

    /**
     * When the stream is closed, the lock will be released.
     */
    @Override
    public void close() throws IOException {
        // The finally block still releases the lock when closing the delegate throws.
        try {
            m_Delegate.close();
        } finally {
            m_Lock.releaseLock();
        }
    }
    @Override
    public boolean equals(Object obj) {
        // Equality, hash code and text all come from the delegate, so the wrapper compares equal
        // to the stream it wraps.
        return obj == this || m_Delegate.equals(obj);
    }
    @Override
    public void flush() throws IOException {
        m_Delegate.flush();
    }
    @Override
    public int hashCode() {
        return m_Delegate.hashCode();
    }
    @Override
    public String toString() {
        return m_Delegate.toString();
    }
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        m_Delegate.write(b, off, len);
    }
    @Override
    public void write(byte[] b) throws IOException {
        m_Delegate.write(b);
    }
    @Override
    public void write(int b) throws IOException {
        m_Delegate.write(b);
    }

    private OutputStream m_Delegate;
    private FileLock m_Lock;
}
