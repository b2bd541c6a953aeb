package com.alvator.repository;

import com.alvator.arch.Elixir;
import com.alvator.arch.security.AdminPrincipal;
import com.alvator.arch.security.AnonymousPrincipal;
import com.alvator.arch.security.ISubjectHolder;
import com.alvator.arch.security.SecurityUtil;
import com.alvator.arch.security.TokenPrincipal;
import com.alvator.arch.security.UserPrincipal;
import com.alvator.v2.repository.FileSystem;

import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

/**
 * This class supplements the provided security permission
 * on repositories with security information relating to file systems.
 *
 */
public class SecureRepository
    extends BasicRepository
    implements ISecureRepository
    {
    /**
     * Registers this repository as the subject holder as soon as it is built.
     */
    public SecureRepository()
        {
        Elixir.registerInstance(ISubjectHolder.class, this);
        }

    /**
     * Associate a Subject with the current thread.
     * This enables the security system to know who is responsible for the work
     * being carried out.
     */
    @Override
    public Subject setSubject(final Subject s)
        {
        // Returns the previous subject so that the caller can restore it afterwards. The subject
        // is held per thread, so other threads do not see it.
        final var current = m_SubjectHolder.get();
        m_SubjectHolder.set(s);
        return current;
        }

    /**
     * Dis-associate any Subject from the current thread.
     */
    @Override
    public void removeSubject()
        {
        m_SubjectHolder.set(null);
        }

    /**
     * Retrieve any Subject associated with the current thread.
     */
    @Override
    public Subject getSubject()
        {
        return m_SubjectHolder.get();
        }

    /**
     * Remove all permissions for the file system.
     * If the file system does not already exist, this has no effect.
     */
    @Override
    public void clearAccess(final FileSystem fs)
        {
        m_Permissions.remove(fs);
        }

    /**
     * Grant permission on the file system for the Principal.
     * If the file system does not already exist, this has no effect.
     */
    @Override
    public void addAccess(final FileSystem fs, final Principal p)
        {
        // A grant for a file system that is not in the repository is dropped, so the file system
        // must be added first.
        final var all = super.getFileSystems();
        if (all.contains(fs))
            {
            Set<Principal> set = m_Permissions.get(fs);
            if (set == null)
                {
                set = new HashSet<Principal>();
                m_Permissions.put(fs, set);
                }
            set.add(p);
            }
        }

    /**
     * Remove permission for the Principal from the file system.
     * If the file system does not already exist, or if the Principal does not have any permission for it,
     * this has no effect.
     */
    public void removeAccess(final FileSystem fs, final Principal p)
        {
        Set<Principal> set = m_Permissions.get(fs);
        if (set != null)
            {
            set.remove(p);
            }
        }

    /**
     * Retrieve list of all file systems which the current Subject has permission to see.
     */
    @Override
    public List<FileSystem> getFileSystems()
        {
        // A file system with no grants is hidden from every subject. Admin status is not consulted
        // here.
        final var ret = new ArrayList<FileSystem>();
        for (final var fs : super.getFileSystems())
            {
            final var permissions = m_Permissions.get(fs);
            if ((permissions != null) && isPermitted(permissions))
                {
                ret.add(fs);
                }
            }
        return ret;
        }

    /**
     * Remove a filesystem from the repository.
     */
    @Override
    public void removeFileSystem(final FileSystem fs)
        {
        final var all = super.getFileSystems();
        if (all.contains(fs))
            {
            // Its grants are dropped along with it, so a file system that is added again starts
            // with none.
            super.removeFileSystem(fs);
            m_Permissions.remove(fs);
            }
        }

    /**
     * Utility function to retrieve the current token, if any.
     */
    @Override
    public String getToken()
        {
        final var tok = SecurityUtil.getPrincipal(getSubject(), TokenPrincipal.class);
        if (tok != null)
            {
            return tok.getName();
            }
        else
            {
            return "<unknown>";
            }
        }

    /**
     * Utility function to retrieve the current user name.
     */
    @Override
    public String getUserName()
        {
        final var u = SecurityUtil.getPrincipal(getSubject(), UserPrincipal.class);
        return (u != null) ? u.getName() : "<unknown>";
        }

    /**
     * Utility function to test if current user is an admin.
     */
    @Override
    public boolean isAdmin()
        {
        return SecurityUtil.getPrincipal(getSubject(), AdminPrincipal.class) != null;
        }

    /**
     * Utily function to test if current user is anonymous.
     */
    @Override
    public boolean isAnon()
        {
        return SecurityUtil.getPrincipal(getSubject(), AnonymousPrincipal.class) != null;
        }

    /**
     * Test access to a file system.
     * This is the heart of the security model, but it is pretty simple.
     * Iterate through the set of permissions (Principals) for the file system.
     * If any has the name "*", grant access.
     * Otherwise, for each Principal attached to the current Subject, grant access if any
     * has the same name as one of the granted Principals.
     * Otherwise, deny.
     */
    protected boolean isPermitted(final Set<Principal> permissions)
        {
        assert permissions != null;
        final var names = new HashSet<String>();
        for (final var p : permissions)
            {
            // Matching is by name only, whatever the principal class. A grant named "bob" matches
            // any principal of the subject whose name is "bob".
            names.add(p.getName());
            }

        if (names.contains("*"))
            {
            return true;
            }
        else
            {
            Set<Principal> principals;
            final var s = m_SubjectHolder.get();
            // With no subject on this thread, only a "*" grant admits access.
            if (s != null)
                {
                principals = s.getPrincipals();
                for (final var p : principals)
                    {
                    if (names.contains(p.getName()))
                        {
                        return true;
                        }
                    }
                }
            }
        return false;
        }

    private Map<FileSystem, Set<Principal>> m_Permissions;
    /**
     * Each thread has its own subject, so concurrent requests do not see one another's identity.
     */
    private ThreadLocal<Subject>            m_SubjectHolder;

    {
        // Instance initializers run before the constructor body, so both fields already exist when
        // the constructor publishes this instance.
        m_Permissions = new HashMap<FileSystem, Set<Principal>>();
        m_SubjectHolder = new ThreadLocal<Subject>();
    }
    }
