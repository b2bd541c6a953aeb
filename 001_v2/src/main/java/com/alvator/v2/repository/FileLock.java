package com.alvator.v2.repository;

import java.io.Closeable;

/**
 * A lock on a FileObject, valid from creation until releaseLock. close() releases it, so a lock
 * can be managed like any other resource.
 */
public class FileLock implements Closeable
{
    public void releaseLock() {
        m_Valid = false;
    }

    public boolean isValid() {
        return m_Valid;
    }

    public void close() {
        releaseLock();
    }

    private volatile boolean m_Valid = true;
}
