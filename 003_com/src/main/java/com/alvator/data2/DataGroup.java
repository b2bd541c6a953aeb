/*
 * A group with a level, a name and attributes keyed by name; write and read move it through a
 * binary stream in one fixed field order: level, name, attribute count, then each attribute.
 */
package com.alvator.data2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DataGroup {
  public DataGroup(int level, String name) {
    m_Level = level;
    m_Name = name;
  }

  public int getLevel() {
    return m_Level;
  }

  public String getName() {
    return m_Name;
  }

  public GroupAttribute getAttribute(String name) {
    if (m_Attributes == null) {
      return null;
    }
    return m_Attributes.get(name);
  }

  /**
   * The map is created on the first add, and an attribute whose name is already present replaces
   * the earlier one.
   */
  public void addAttribute(GroupAttribute attr) {
    if (m_Attributes == null) {
      m_Attributes = new HashMap<>();
    }
    m_Attributes.put(attr.getName(), attr);
  }

  /**
   * Returns a read-only view of the live key set, so later additions show through it.
   */
  public Set<String> getAttributeNames() {
    if (m_Attributes == null) {
      return Collections.emptySet();
    }
    return Collections.unmodifiableSet(m_Attributes.keySet());
  }

  public void write(DataOutputStream dos) throws IOException {
    dos.writeInt(m_Level);
    dos.writeUTF(m_Name);
    if (m_Attributes == null) {
      dos.writeInt(0);
    } else {
      dos.writeInt(m_Attributes.size());
      for (GroupAttribute attr : m_Attributes.values()) {
        attr.write(dos);
      }
    }
  }

  /**
   * Attributes are re-added in stream order, and since they are keyed by name, the map's iteration
   * order at write time does not matter.
   */
  public static DataGroup read(DataInputStream dis) throws IOException {
    int level = dis.readInt();
    String name = dis.readUTF();
    var dg = new DataGroup(level, name);
    for (int len = dis.readInt(), i = 0; i < len; i++) {
      dg.addAttribute(GroupAttribute.read(dis));
    }
    return dg;
  }

  ///////////////////////////////////////////////////////////////////////////////

  protected final int m_Level;
  protected String m_Name;
  protected Map<String, GroupAttribute> m_Attributes;

  protected void setName(String name) {
    m_Name = name;
  }
}
