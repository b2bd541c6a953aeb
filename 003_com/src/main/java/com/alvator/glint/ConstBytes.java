/*
 * Wraps a byte array for indexed reads, copying out and writing to a stream; the array is stored
 * without copying, so later changes by the caller stay visible, while bytes() returns a fresh
 * copy.
 */
package com.alvator.glint;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Constant byte array.
 *
 */
public final class ConstBytes  {

    public ConstBytes(byte[] bytes) {
        m_Bytes = bytes;
    }

    public byte get(int idx) {
        return m_Bytes[idx];
    }

    public int length() {
        return  m_Bytes.length;
    }

    public byte[] bytes() {
        byte[] ret = new byte[m_Bytes.length];
        for (int i = 0; i < m_Bytes.length; i++) {
            ret[i] = m_Bytes[i];

        }
        return ret;
    }

    public void write(OutputStream os) throws IOException {
        os.write(m_Bytes);
    }

    private final byte[] m_Bytes;
}
