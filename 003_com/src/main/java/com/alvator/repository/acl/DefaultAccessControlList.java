/*
 * Mutable access control list holding an owner id, a group id and a packed permission word, which
 * it edits one bit at a time. setRead and setWrite take an access bit from AccessType and move it
 * into the owner, group or others slot with UserType.shift. They then set or clear that bit, so
 * the inherited canRead and canWrite checks read back exactly what was set. clone copies all three
 * fields into a new instance.
 */
package com.alvator.repository.acl;

import java.util.EnumSet;

public class DefaultAccessControlList extends AccessControlList {
  private int m_Owner;
  private int m_Group;
  private int m_AccessControl;

  /**
   * Constructor.
   */
  public DefaultAccessControlList() {
  } // DefaultAccessControlList()

  /**
   * Constructor.
   *
   * @param owner         User
   * @param group         Group
   * @param accessControl Object security permission
   */
  public DefaultAccessControlList(int owner, int group, int accessControl) {
    m_Owner = owner;
    m_Group = group;
    m_AccessControl = accessControl;
  } // DefaultAccessControlList(int, int, int)

  /**
   * Constructor.
   *
   * @param acl AccessControlList
   */
  public DefaultAccessControlList(AccessControlList acl) {
    m_Owner = acl.getOwner();
    m_Group = acl.getGroup();
    m_AccessControl = acl.getAccessControl();
  } // DefaultAccessControlList(com.alvator.repository.acl.AccessControlList)

  /**
   * Get owner.
   *
   * @return User
   */
  public int getOwner() {
    return m_Owner;
  } // getOwner()

  /**
   * Set owner.
   *
   * @param val User
   */
  public void setOwner(int val) {
    m_Owner = val;
  } // setOwner(int)

  /**
   * Get group.
   *
   * @return Group
   */
  public int getGroup() {
    return m_Group;
  } // getGroup()

  /**
   * Set group.
   *
   * @param val Group
   */
  public void setGroup(int val) {
    m_Group = val;
  } // setGroup(int)

  /**
   * Only Owner and Group carry an id; passing Others changes nothing.
   */
  public void setUserID(UserType who, int id) {
    if (UserType.Owner == who) {
      setOwner(id);
    } else if (UserType.Group == who) {
      setGroup(id);
    }
  }

  public int getAccessControl() {
    return m_AccessControl;
  } // getAccessControl()

  public void setAccessControl(int m_AccessControl) {
    this.m_AccessControl = m_AccessControl;
  } // setAccessControl(int)

  /**
   * Each of read and write is set when present in the set and cleared when absent, so an empty set
   * removes all access for that user type.
   */
  public void setAccessControl(UserType who, EnumSet<AccessType> access) {
    setRead(who, access.contains(AccessType.Read));
    setWrite(who, access.contains(AccessType.Write));
  }

  public void setRead(UserType who, boolean value) {
    int control = AccessType.Read.value();
    // Example: read for Group is 0x04 << 4 = 0x40; setting ORs it in, clearing ANDs with its
    // complement so the other slots keep their bits.
    int who_control = who.shift(control);
    if (value) {
      m_AccessControl |= who_control;
    } else {
      m_AccessControl &= (~who_control);
    }
  }

  public void setWrite(UserType who, boolean value) {
    int control = AccessType.Write.value();
    int who_control = who.shift(control);
    if (value) {
      m_AccessControl |= who_control;
    } else {
      m_AccessControl &= (~who_control);
    }
  }

  public Object clone() {
    DefaultAccessControlList acl = new DefaultAccessControlList();
    acl.m_Owner = m_Owner;
    acl.m_Group = m_Group;
    acl.m_AccessControl = m_AccessControl;
    return acl;
  }
}
