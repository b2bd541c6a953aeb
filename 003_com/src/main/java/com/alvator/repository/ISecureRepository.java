package com.alvator.repository;

import com.alvator.arch.security.ISubjectHolder;
import com.alvator.v2.repository.FileSystem;
import com.alvator.v2.repository.Repository;

import java.security.Principal;

/**
 * A repository that grants each file system to principals and knows the subject of the current
 * thread.
 */
public interface ISecureRepository extends Repository, ISubjectHolder
{
    public void addAccess(FileSystem fs, Principal p);

    public void removeAccess(FileSystem fs, Principal p);

    public void clearAccess(FileSystem fs);

    public String getToken();

    public String getUserName();

    public boolean isAdmin();

    public boolean isAnon();
}
