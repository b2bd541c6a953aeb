package com.alvator.v2.repository.mock;

import com.alvator.v2.repository.FileLock;
import com.alvator.v2.repository.FileObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * In-memory data file; its bytes live in m_Data.
 */
public class MockFile extends MockFileObject {

    public MockFile(MockFileSystem fs, MockFolder parent, String name) {
        super(fs, parent, name);
    }

    /**
     * @throws IllegalStateException
     */
    public FileObject createData(String name) throws IOException {
        throw new IllegalStateException("Can't createData of a file");
    }

    /**
     * @throws IllegalStateException
     */
    public FileObject createFolder(String name) throws IOException {
        throw new IllegalStateException("Can't createFolder of a file");
    }

    public FileObject[] getChildren() {
        return NO_CHILDREN;
    }

    /**
     * Get an input stream for this file.
     */
    public InputStream getInputStream() throws FileNotFoundException {
        // Until setData is called or a written stream is closed, m_Data is null and the stream
        // is empty.
        return new ByteArrayInputStream((m_Data == null) ? new byte[0] : m_Data);
    }

    /**
     * Set the data for this file.
     */
    public void setData(byte[] data) {
        m_Data = data;
    }

    /**
     * Get an output stream for this file.
     *@param lock A current lock to the file.
     *@param append Whether we append or write the file.
     */
    public
    OutputStream getOutputStream(FileLock lock, boolean append) throws IOException {
        // Writes collect in a separate buffer, which starts with the current bytes when appending,
        // and m_Data is replaced only when the stream is closed.
        // Readers opened before that see the old bytes.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (append && m_Data != null) {
            baos.write(m_Data, 0, m_Data.length);
        }
        return new OnCloseOutputStream(baos, new OnCloseOutputStream.OnClose() {
            public void runOnClose() throws IOException {
                m_Data = baos.toByteArray();
            }
        });
    }

    public boolean isData() {
        return true;
    }

    public long getLength() {
        return (m_Data == null) ? 0 : m_Data.length;
    }

    public boolean isFolder() {
        return false;
    }

    public boolean isHidden() {
        return false;
    }

    @Override
    protected boolean isValidLock(FileLock lock) {
        // The cast throws ClassCastException for a lock that is not a MockLock. The identity check
        // rejects locks taken on another object.
        return lock.isValid() && (((MockLock)lock).fo == this);
    }

    /**
     * Return a lock to use with other operations on this file.
     */
    public FileLock lock() throws IOException {
        // Every call returns a new lock, and no call waits for or excludes another holder.
        return new MockLock(this);
    }

    /** Data associated with this file */
    private byte[] m_Data;
}
