package com.alvator.arch.mime;

import com.alvator.util.SoftException;

import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * An entry in the MIME manager that associates a MIME type with a launch command, properties, and a list of filename extensions.
 */
public class MIMEEntry implements Comparable<MIMEEntry>, Cloneable {

    /**
     * Creates a new entry
     * @param mimeType the MIME type
     */
    public MIMEEntry(String mimeType) {
        // The assertion runs only when assertions are enabled. compareTo, equals and hashCode all
        // dereference the type.
        assert mimeType != null;
        m_MIMEType = mimeType;
    }

    /**
     * A copy constructor
     * @param other the other
     */
    public MIMEEntry(MIMEEntry other) {
        // Properties and extensions are copied into this entry's own collections, so editing the
        // copy leaves the other entry unchanged.
        m_MIMEType = other.m_MIMEType;
        m_LaunchCommand = other.m_LaunchCommand;
        m_Properties.putAll(other.m_Properties);
        m_Extensions.addAll(other.m_Extensions);
    }

    /**
     * Returns the MIME type of this entry
     */
    public String getMIMEType() {
        return m_MIMEType;
    }

    /**
     * Returns the launch command
     */
    public String getLaunchCommand() {
        return m_LaunchCommand;
    }

    /**
     * Returns the properties for this MIME type
     */
    public Properties getProperties() {
        // The live Properties object is returned, so changes to it change this entry.
        return m_Properties;
    }

    /**
     * Returns the value of the specified property or null if there isn't one
     * @param name the name
     */
    public String getProperty(String name) {
        return m_Properties.getProperty(name);
    }

    /**
     * Sets the MIME type
     * @param mimeType the new MIME type
     */
    public void setMIMEType(String mimeType) {
        m_MIMEType = mimeType;
    }

    /**
     * Sets the launch command
     * @param cmd the launch command or null
     */
    public void setLaunchCommand(String cmd) {
        // Null is stored as "", so the launch command is never null and equals can compare it
        // directly.
        if (cmd == null) {
            m_LaunchCommand = "";
        } else {
            m_LaunchCommand = cmd;
        }
    }

    /**
     * Adds a property
     * @param name the name of the property
     * @param value the value
     */
    public void addProperty(String name, String value) {
        m_Properties.put(name, value);
    }

    /**
     * Removes a property
     * @param name the name of the property
     */
    public void removeProperty(String name) {
        m_Properties.remove(name);
    }

    /**
     * Adds a filename extension
     * @param ext the extension
     */
    public void addExtension(String ext) {
        // The TreeSet ignores duplicates, and getExtensions returns the extensions in sorted
        // order.
        m_Extensions.add(ext);
    }

    /**
     * Removes a filename extension
     * @param ext the extension
     */
    public void removeExtension(String ext) {
        m_Extensions.remove(ext);
    }

    /**
     * Returns all of the filename extensions associated with the MIME type
     */
    public String[] getExtensions() {
        String[] exts = new String[m_Extensions.size()];
        m_Extensions.toArray(exts);
        return exts;
    }

    /**
     * Removes all of the filename extensions associated with the MIME type
     */
    public void removeAllExtensions() {
        m_Extensions.clear();
    }

    @Override
    public int compareTo(MIMEEntry obj) {
        // Orders by MIME type only. Two entries with the same type compare as 0 even when equals
        // returns false because other fields differ.
        return m_MIMEType.compareTo(obj.m_MIMEType);
    }

    @Override
    public Object clone() {
        try {
            MIMEEntry e = (MIMEEntry) super.clone();
            e.m_Properties = new Properties();
            e.m_Properties.putAll(m_Properties);
            e.m_Extensions = new TreeSet<>(m_Extensions);
            return e;
        } catch (CloneNotSupportedException ex) {
            throw new SoftException(ex);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MIMEEntry) {
            MIMEEntry e = (MIMEEntry) obj;
            if (!e.m_MIMEType.equals(m_MIMEType)) {
                return false;
            }
            if (!e.m_LaunchCommand.equals(m_LaunchCommand)) {
                return false;
            }
            if (!e.m_Properties.equals(m_Properties)) {
                return false;
            }
            if (!e.m_Extensions.equals(m_Extensions)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only the type. This stays consistent with equals, because equal entries always
        // have equal types.
        return m_MIMEType.hashCode();
    }

    private String m_MIMEType;
    private String m_LaunchCommand = "";
    private Properties m_Properties = new Properties();
    private Set<String> m_Extensions = new TreeSet<>();
}
