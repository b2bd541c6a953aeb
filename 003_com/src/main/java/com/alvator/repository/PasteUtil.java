/*
 * Copies a selection of repository items into a target folder on a background thread, with
 * optional prompts and progress through an INotifier. paste trims the selection with checkSanity,
 * lets buildAliases pick a "Copy of" name when one item is pasted into its own folder, and asks
 * the notifier before any name clash. A PasteThread then counts the items, copies each tree
 * through copy and closes the notifier. A null notifier means no prompts, no progress and no
 * beeps.
 */
package com.alvator.repository;

import com.alvator.v2.repository.FileLock;
import com.alvator.v2.repository.FileObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class PasteUtil
    {
    public static void paste(final FileObject parent, final Set<FileObject> toCopySet, final INotifier notifier)
        {
        // An empty result, returned when the target lies inside the selection, means the later
        // paste starts no thread.
        final var toCopy = checkSanity(parent, toCopySet, notifier);
        final var aliases = buildAliases(parent, toCopy);
        // An alias is always a free name from getNewName, so the clash prompt is needed only
        // without aliases; with no notifier the copy goes ahead unasked.
        if ((aliases.size() == 0) && (notifier != null))
            {
            if (overwrite(parent, toCopy) && (!notifier.isOverwriteOk())) { return; }
            }
        paste(parent, toCopy, notifier, aliases);
        }

    public static Map<FileObject, String> buildAliases(final FileObject parent, final List<FileObject> toCopy)
        {
        final var aliases = new HashMap<FileObject, String>();
        // With two or more items the map stays empty, even when they share the target folder;
        // folders are matched by path string, not by object.
        if (toCopy.size() == 1)
            {
            final var src    = toCopy.get(0);
            final var parentFO = src.getParent();
            if (parentFO == null) { return aliases; }
            final var srcPath = parentFO.getPath();
            if (srcPath.equals(parent.getPath()))
                {
                // pasting into the source folder, so use a new name
                final var name = src.getName();
                final var newName = getNewName(parent, name);
                aliases.put(src, newName);
                }
            }
        return aliases;
        }

    public static void paste(final FileObject parent, final List<FileObject> toCopy, final INotifier notifier,
                             final Map<FileObject, String> aliases)
        {
        if (toCopy.size() > 0)
            {
            final var paste = new PasteThread(parent, toCopy, notifier);
            if ((aliases != null) && (aliases.size() > 0))
                {
                paste.setAliases(aliases);
                }
            paste.start();
            }
        }

    /**
     * Returns name as is when it is free; otherwise it tries "Copy of name", then "Copy 2 of name"
     * and upward. With "a.txt" and "Copy of a.txt" present, i becomes 2 and the result is "Copy 2
     * of a.txt".
     */
    public static String getNewName(final FileObject dir, String name)
        {
        if (dir.getChild(name) != null)
            {
            String newname = "Copy of " + name;
            var i = 1;
            while (dir.getChild(newname) != null)
                {
                i++;
                newname = "Copy " + i + " of " + name;
                }
            name = newname;
            }
        return name;
        }

    public static boolean overwrite(final FileObject parent, final List<FileObject> toCopy)
        {
        for (final FileObject child : toCopy)
            {
            if (overwrite(parent, child)) { return true; }
            }
        return false;
        }

    /**
     * A file clashes with any same-named child. A folder clashes with a same-named file, but
     * against a same-named folder only if one of its descendants clashes inside it, so folders
     * holding distinct files merge without a prompt.
     */
    private static boolean overwrite(final FileObject parent, final FileObject child)
        {
        final var fo = parent.getChild(child.getName());
        if (fo == null)
            {
            return false;
            }
        if (child.isFolder())
            {
            if (!fo.isFolder())
                {
                // can't combine folder and file with same name
                return true;
                }
            final var next = child.getChildren();
            for (var i = 0; i < next.length; i++)
                {
                if (overwrite(fo, next[i])) { return true; }
                }
            return false;
            }
        else
            {
            return true;
            }
        }

    /**
     * Beeps and returns an empty list when parent is in the set or lies below a set member, since
     * that would copy a folder into itself. Otherwise it drops items whose ancestor is also
     * selected, because the ancestor's copy brings them along: {A, A/b, C} gives A and C.
     */
    public static List<FileObject> checkSanity(final FileObject parent, final Set<FileObject> toCopySet,
                                               final INotifier notifier)
        {
        final var toCopy = new ArrayList<FileObject>();
        if (toCopySet.contains(parent))
            {
            if (notifier != null) { notifier.beep(); }
            }
        else if (ancestorInSet(parent, toCopySet))
            {
            if (notifier != null) { notifier.beep(); }
            }
        else
            {
            for (final FileObject fo : toCopySet)
                {
                if (!ancestorInSet(fo, toCopySet))
                    {
                    toCopy.add(fo);
                    }
                }
            }
        return toCopy;
        }

    private static boolean ancestorInSet(final FileObject fo, final Set<FileObject> set)
        {
        final var parent = fo.getParent();
        if (parent == null) { return false; }
        if (set.contains(parent)) { return true; }
        return ancestorInSet(parent, set);
        }

    private static boolean internalFile(final FileObject fo)
        {
        final var ext = fo.getExtension();
        if ("bak".equals(ext)) { return true; }
        if ("sos".equals(ext)) { return true; }
        return false;
        }

    /**
     * Aliases must be set before start, because copy reads them on this thread.
     */
    public static class PasteThread extends Thread
        {
        public PasteThread(final FileObject parent, final List<FileObject> toCopy, final INotifier notifier)
            {
            m_Parent = parent;
            m_ToCopy = toCopy;
            m_Notifier = notifier;
            }

        public void setAliases(final Map<FileObject, String> aliases)
            {
            m_Aliases = aliases;
            }

        @Override
        public void run()
            {
            // Only an exception clears this, so a cancel through the notifier still reports true.
            m_CompletedOk = true;
            if (m_Notifier != null)
                {
                m_Notifier.setTotalCount(count(m_ToCopy));
                }
            // Each top-level item stands alone: an exception is logged, and a false from copy ends
            // only that item's tree, then the loop moves on.
            for (final FileObject fo : m_ToCopy)
                {
                try
                    {
                    copy(fo, m_Parent);
                    }
                catch (final Throwable ex)
                    {
                    m_Log.warn("Error during copy " + fo.getPath() + ": " + ex, ex);
                    m_CompletedOk = false;
                    }
                }
            if (m_Notifier != null)
                {
                m_Notifier.close();
                }
            }

        public boolean completedOk()
            {
            return m_CompletedOk;
            }

        private int count(final List<FileObject> fos)
            {
            var total = 0;
            for (final FileObject fo : fos)
                {
                total += count(fo);
                }
            return total;
            }

        /**
         * A folder counts itself plus all its descendants: a folder with two files and one empty
         * subfolder counts 4.
         */
        private int count(final FileObject fo)
            {
            var total = 1;
            if (fo.isFolder())
                {
                final var children = fo.getChildren();
                for (var i = 0; i < children.length; i++)
                    {
                    total += count(children[i]);
                    }
                }
            return total;
            }

        /**
         * Returns false once the notifier declines an item, which unwinds the recursion for this
         * tree. m_Count is the running position across all trees.
         */
        private boolean copy(final FileObject from, final FileObject parent) throws IOException
            {
            if (internalFile(from)) { return true; } // don't copy temp or transient files
            syncWithSwingThread();
            final var name = getName(from);
            boolean proceed;
            if (m_Notifier != null)
                {
                m_Count++;
                proceed = m_Notifier.message(m_Count, name);
                if (!proceed)
                    {
                    return false;
                    }
                }
            // Looked up by the possibly aliased name, which only top-level items can have.
            FileObject to = parent.getChild(name);
            if (from.isFolder())
                {
                // A file standing where a folder must go is deleted under its lock, which is
                // released in finally; an existing folder is kept and merged into.
                if ((to != null) && (to.isData()))
                    {
                    FileLock lock = to.lock();
                    try
                        {
                        to.delete(lock);
                        to = null;
                        }
                    finally
                        {
                        lock.releaseLock();
                        }
                    }
                if (to == null) { to = parent.createFolder(name); }
                final var children = from.getChildren();
                for (var i = 0; i < children.length; i++)
                    {
                    proceed = copy(children[i], to);
                    if (!proceed)
                        {
                        return false;
                        }
                    }
                }
            else
                {
                // Likewise, a folder standing where a file must go is removed first; a same-named
                // file is left for from.copy.
                if ((to != null) && (to.isFolder()))
                    {
                    FileLock lock = to.lock();
                    try
                        {
                        to.delete(lock);
                        to = null;
                        }
                    finally
                        {
                        lock.releaseLock();
                        }
                    }
                from.copy(parent, name);
                }
            return true;
            }

        private String getName(final FileObject fo)
            {
            if (m_Aliases != null)
                {
                final var alias = m_Aliases.get(fo);
                if (alias != null) { return alias; }
                }
            return fo.getName();
            }

        /**
         * Before each item, blocks until the Swing event queue has run everything posted before
         * it. On the event thread it returns at once, since invokeAndWait may not be called there,
         * and errors while waiting are ignored.
         */
        private void syncWithSwingThread()
            {
            if (SwingUtilities.isEventDispatchThread()) { return; }
            try
                {
                SwingUtilities.invokeAndWait(DO_NOTHING);
                }
            catch (final Throwable e)
                {
                }
            }

        private final FileObject m_Parent;
        private final List<FileObject> m_ToCopy;
        private Map<FileObject, String>      m_Aliases;
        private final INotifier m_Notifier;
        private boolean m_CompletedOk;
        private int     m_Count;
        }

    private static final Logger   m_Log   = Logger.getLogger(PasteUtil.class);
    private static final Runnable DO_NOTHING = new Runnable()
        {
        @Override
        public void run()
            {
            }
        };
    }
