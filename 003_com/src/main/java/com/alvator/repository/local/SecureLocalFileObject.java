/*
 * Applies per-folder access rules to a local file tree, where a folder may hold a .access text
 * file naming the principals that may read or write it. canWrite and getChildren find that child
 * and get its parsed Permissions through an attribute cache tied to the file's modification time.
 * They then check those Permissions against the subject of the repository registered with Elixir.
 * Folders without the file fall back to plain local behaviour.
 */
package com.alvator.repository.local;

import com.alvator.arch.Elixir;
import com.alvator.arch.security.UserPrincipal;
import com.alvator.repository.ISecureRepository;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.security.auth.Subject;

public class SecureLocalFileObject extends LocalFileObject {
    private static final String ACCESS = ".access";
    /**
     * Attribute key for a timestamp compared with the rules file's lastModified to decide whether
     * the cached Permissions can be reused.
     */
    private static final String ACCESS_MODIFIED = ".access.modified";

    SecureLocalFileObject(SecureLocalFileSystem fs, SecureLocalFileObject parent, File f) {
        super(fs, parent, f);
    }

    @Override
    public FileObject createData(String name) throws IOException {
        // Only the exact name .access is refused; any other name goes to the local implementation.
        if (name.equals(ACCESS)) {
            throw new IOException("Cannot create " + ACCESS);
        }
        return super.createData(name);
    }

    @Override
    public boolean canWrite() {
        // Rules are consulted only once the children array exists; with a .access child present,
        // both its write list and the local check must pass.
        if (isFolder() && (m_Children != null)) {
            FileObject fo = basicGetChild(ACCESS);
            if (fo != null) {
                Permissions permissions = getPermissions(fo);
                if (isAllowed(permissions.write)) {
                    return(super.canWrite());
                } else {
                    return(false);
                }
            }
        }
        return(super.canWrite());
    }

    @Override
    public FileObject[] getChildren() {
        // Same lookup as canWrite, but against the read list, which also holds every write entry.
        if (isFolder() && (m_Children != null)) {
            FileObject fo = basicGetChild(ACCESS);
            if (fo != null) {
                Permissions permissions = getPermissions(fo);
                if (isAllowed(permissions.read)) {
                    // Copies every child except the rules file itself, compared by reference, so a
                    // permitted listing omits .access.
                    List<FileObject> children = new ArrayList();
                    for (int i = 0; i < m_Children.length; i++) {
                        if (m_Children[i] != fo) {
                            children.add(m_Children[i]);
                        }
                    }
                    FileObject[] ret = new FileObject[children.size()];
                    children.toArray(ret);
                    return(ret);
                } else {
                    // Read denied: the folder appears empty rather than failing.
                    return(NO_CHILDREN);
                }
            }
        }
        return(super.getChildren());
    }

    /**
     * Linear scan of the loaded children for the one named .access; null when the array is absent
     * or nothing matches.
     */
    private FileObject basicGetChild(String name) {
        if (m_Children != null) {
            for (int i = 0; i < m_Children.length; i++) {
                if (m_Children[i].getName().equals(ACCESS)) {
                    return(m_Children[i]);
                }
            }
        }
        return(null);
    }

    private Permissions getPermissions(FileObject fo) {
        Permissions permissions = null;
        // Cached Permissions are reused only when the stored timestamp is at least the file's
        // lastModified; for example, stored 1000 against a file modified at 1200 forces a re-read.
        long modified = fo.lastModified();
        Long l = (Long)getAttribute(ACCESS_MODIFIED);
        if ((l != null) && (l >= modified)) {
            // If cache
            permissions = (Permissions)getAttribute(ACCESS);
        } else {
            // Refresh access and update cache
            permissions = getAccess(fo);
            setAttribute(ACCESS, permissions);
        }
        return(permissions);
    }

    private Permissions getAccess(FileObject fo) {
        // Lines are trimmed; lines starting with # and lines without a case-sensitive read: or
        // write: prefix are skipped.
        Set<Principal> readSet = new HashSet();
        Set<Principal> writeSet = new HashSet();
        BufferedReader br = null;
        // An IOException stops parsing and keeps the entries read before it; if the file cannot be
        // opened, both sets stay empty and isAllowed refuses every subject.
        try {
            InputStreamReader isr = new InputStreamReader(fo.getInputStream());
            br = new BufferedReader(isr);

            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("read:")) {
                    // The 5 skips the read: prefix; blank items are dropped, so 'read: *, guests,'
                    // yields the principals * and guests.
                    line = line.substring(5).trim();
                    String[] items = line.split(",");
                    for (int i = 0; i < items.length; i++) {
                        items[i] = items[i].trim();
                        if (items[i].length() > 0) {
                            readSet.add(new UserPrincipal(items[i]));
                        }
                    }
                } else if (line.startsWith("write:")) {
                    line = line.substring(6).trim();
                    String[] items = line.split(",");
                    for (int i = 0; i < items.length; i++) {
                        items[i] = items[i].trim();
                        if (items[i].length() > 0) {
                            // Write entries also go into the read set, so 'write: admin' lets
                            // admin both list and write.
                            Principal p = new UserPrincipal(items[i]);
                            readSet.add(p);
                            writeSet.add(p);
                        }
                    }
                }
            }
            br.close();
        } catch (IOException e) {
            // Not found is ok
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // Ignore close failure
                }
            }
        }

        return(new Permissions(readSet, writeSet));
    }

    /**
     * Grants when the set names * or any principal of the current subject has a listed name,
     * matching by getName only; a null subject is refused unless * is listed.
     */
    private boolean isAllowed(Set<Principal> permissions) {
        Set<String> names = new HashSet();
        for (Principal p : permissions) {
            names.add(p.getName());
        }
        if (names.contains("*")) {
            return(true);
        }

        ISecureRepository r = (ISecureRepository)Elixir.get(Repository.class);
        Subject s = r.getSubject();
        if (s == null) {
            return(false);
        }
        Set<Principal> principals = s.getPrincipals();
        for (Principal p : principals) {
            if (names.contains(p.getName())) {
                return(true);
            }
        }

        return(false);
    }

    private static class Permissions {
        public final Set<Principal> read;
        public final Set<Principal> write;

        public Permissions(Set<Principal> read, Set<Principal> write) {
            this.read = read;
            this.write = write;
        }
    }
}
