/*
 * Bit flags for read (0x04) and write (0x02), tested against a permission word by masking.
 */
package com.alvator.repository.acl;

public enum AccessType {
    Read(0x04),
    Write(0x02);

    AccessType(int value) {
        m_Value = value;
    }

    public int value() {
        return m_Value;
    }

    public boolean isValid(int value) {
        return (value & m_Value) != 0;
    }

    private final int m_Value;
}
