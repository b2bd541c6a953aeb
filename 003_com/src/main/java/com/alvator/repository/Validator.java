/*
 * Checks repository content by file extension. Validators are registered per extension, and a walk
 * over every file system's tree hands each file to the validator for its extension, which reports
 * to an IssueCollector. Folders are only descended into, and files without a registered validator
 * are passed over.
 */
package com.alvator.repository;

import com.alvator.arch.Elixir;
import com.alvator.v2.repository.IValidator;
import com.alvator.v2.repository.IValidator.Issue;
import com.alvator.v2.repository.IValidator.IssueCollector;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.FileSystem;
import com.alvator.v2.repository.Repository;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Validator
    {
    public void register(final String ext, final IValidator validator)
        {
        // A second registration for the same extension replaces the first.
        m_Map.put(ext, validator);
        }

    /**
     * Find all potential problems by validating all relevant
     * file types in every file system of the repository.
     */
    public List<Issue> validate()
        {
        // doPrivileged runs the walk with this class's own permissions rather than those of its
        // callers, and hands back the collected list.
        return AccessController.doPrivileged(new PrivilegedAction<List<Issue>>()
            {
            @Override
            public List<Issue> run()
                {
                final var collector = new ListCollector();
                Validator.this.validate(collector);
                return collector.issues;
                }
            });
        }

    public void validate(final IssueCollector collector)
        {
        final var r = Elixir.get(Repository.class);
        for (final FileSystem fs : r.getFileSystems())
            {
            validate(collector, fs.getRoot());
            }
        }

    public void validate(final IssueCollector collector, final FileObject fo)
        {
        if (fo.isFolder())
            {
            final var children = fo.getChildren();
            for (final FileObject child : children)
                {
                validate(collector, child);
                }
            }
        else
            {
            // Matching uses the exact getExtension string, so a file whose extension differs only
            // in case gets no validator.
            final var validator = m_Map.get(fo.getExtension());
            if (validator != null)
                {
                validator.validate(fo, collector);
                }
            }
        }

    private final Map<String,IValidator> m_Map = new HashMap<String,IValidator>();

    /**
     * Keeps issues in arrival order in its public list.
     */
    public static class ListCollector implements IssueCollector
        {
        @Override
        public void add(final Issue issue)
            {
            issues.add(issue);
            }

        public List<Issue> issues = new ArrayList<Issue>();
        }
    }
