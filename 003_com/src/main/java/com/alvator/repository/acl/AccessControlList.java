package com.alvator.repository.acl;

import com.alvator.util.StrBuffer;

/**
 * Permissions share one int. Each UserType owns a 4-bit slice: Owner bits 0-3, Group 4-7, Others
 * 8-11. Within a slice, Read is 0x04 and Write is 0x02. For example, 0x464 gives owner read, group
 * read and write, and others read.
 */
public abstract class AccessControlList implements Cloneable {
  public abstract int getOwner();

  public abstract int getGroup();

  public abstract int getAccessControl();

  /**
   * Check if specified user for the specified access permission. Input parameter "user_type" is not
   * specific user here, but user group type (Owner, Group, Other), it will be translated into
   * actual user and judge if it's run time user.
   *
   * @param user      user id
   * @param user_type UserType
   * @param access    AccessType
   * @return if user has permission for access
   */
  public boolean canAccess(long user, UserType user_type, AccessType access) {
    // Only Read and Write are handled; any constant not listed here is denied.
    switch (access) {
      case Read:
        return canRead(user, user_type);

      case Write:
        return canWrite(user, user_type);

      default:
        break;
    }
    return false;
  }

  /**
   * Check the specified user has the specified access permission, this is a exclusive function, it basically
   * ignore who the user is, this is a function for maintaining objects ACL itself.
   *
   * @param who
   * @param access
   * @return {@code true} if can, {@code false} otherwise.
   */
  public boolean getAccess(UserType who, AccessType access) {
    // unshift does not mask the higher slices, but isValid tests only its own bit, so they do not
    // matter. For example, Group with 0x464 gives 0x46, and 0x46 & 0x02 is nonzero, so write is
    // allowed.
    int read = who.unshift(getAccessControl());
    return access.isValid(read);
  }

  /**
   * Check if user can read this object. This involves three things: 1) if this is the user's own
   * object 2) if this is the user's group's object 3) if these are the other's object
   *
   * @param user      User
   * @param user_type UserType
   * @return boolean
   */
  public boolean canRead(long user, UserType user_type) {
    // For Owner and Group the id must match before the bit is looked at; Others matches any id.
    if (!isUser(user, user_type)) {
      return false;
    }

    return AccessType.Read.isValid(user_type.unshift(getAccessControl()));
  }

  /**
   * Check if user can change this object. This involves three things: 1) if this is the user's own
   * object 2) if this is the user's group's object 3) if these are the other's object
   *
   * @param user      User
   * @param user_type UserType
   * @return boolean
   */
  public boolean canWrite(long user, UserType user_type) {
    if (!isUser(user, user_type)) {
      return false;
    }

    return AccessType.Write.isValid(user_type.unshift(getAccessControl()));
  }

  /**
   * Others falls to the default branch and returns true, so any id passes.
   */
  private boolean isUser(long user, UserType user_type) {
    boolean ret = true;
    switch (user_type) {
      case Owner:
        ret = (user == getOwner());
        break;

      case Group:
        ret = (user == getGroup());
        break;

      default:
        break;
    }
    return ret;
  }

  @Override
  public boolean equals(Object acl) {
    // Only the three int values are compared, so lists of different subclasses with the same
    // values are equal.
    if (!(acl instanceof AccessControlList)) {
      return false;
    }
    AccessControlList new_acl = (AccessControlList) acl;
    if (new_acl.getAccessControl() != this.getAccessControl()) {
      return false;
    }
    if (new_acl.getOwner() != this.getOwner()) {
      return false;
    }
    if (new_acl.getGroup() != this.getGroup()) {
      return false;
    }
    return true;
  }

  private Boolean canReadAsBoolean(long who, UserType user_type) {
    Boolean b = canRead(who, user_type);
    return b;
  }

  private Boolean canWriteAsBoolean(long who, UserType user_type) {
    Boolean b = canWrite(who, user_type);
    return b;
  }

  @Override
  public String toString() {

    long user_id = getOwner();
    long group_id = getGroup();

    // Owner and group are checked with their own ids so isUser passes; Others uses 0, which passes
    // for any id.
    StrBuffer str = new StrBuffer("owner=");
    str.append(user_id);
    str.append(", access:").append(canReadAsBoolean(user_id, UserType.Owner)).append(", ")
        .append(canWriteAsBoolean(user_id, UserType.Owner));
    str.append(" group=").append(group_id);
    str.append(", access:").append(canReadAsBoolean(group_id, UserType.Group)).append(", ")
        .append(canWriteAsBoolean(group_id, UserType.Group));
    str.append(" other").append(", access:").append(canReadAsBoolean(0, UserType.Others))
        .append(", ").append(canWriteAsBoolean(0, UserType.Others));

    return str.toString();
  }
}
