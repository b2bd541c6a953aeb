package com.alvator.v2.repository;

import com.alvator.arch.Elixir;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Walks every file system of the repository and hands each data file to the validator registered
 * for its extension.
 */
public class Validator {

    /**
     * Register a validator for a file extension.
     */
    public void register(String ext, IValidator validator) {
        // Only one validator per extension: registering the same extension again replaces the
        // earlier one.
        m_Map.put(ext, validator);
    }

    /**
     * Validate the repositories, and return a list of issues.
     * <br>
     * The validate method runs in a doPrivileged block, and thus
     * can be used by unprivileged code.
     */
    public List<IValidator.Issue> validate() {
        // The privileged block lets unprivileged callers read the repositories here.
        return AccessController.doPrivileged(new PrivilegedAction<List<IValidator.Issue>>() {
            public List<IValidator.Issue> run() {
                final ListCollector collector = new ListCollector();
                try {
                    validate(collector);
                } catch (IOException ex) {
                    // An IOException is rethrown as a RuntimeException so that it fits
                    // PrivilegedAction.run, which cannot throw checked exceptions.
                    throw new RuntimeException("Error while validating: " + ex, ex);
                }
                return collector.issues;
            }});
    }

    /**
     * Validate the repositories, passing any issues to the collector.
     */
    public void validate(IValidator.IssueCollector collector) throws IOException {
        // Issues are collected file system by file system, in the order the repository lists them.
        Repository r = Elixir.get(Repository.class);
        for (FileSystem fs : r.getFileSystems()) {
            validate(collector, fs.getRoot());
        }
    }

    /**
     * Depth first: folders are walked recursively, and data files are looked up by their exact
     * extension.
     */
    public void validate(IValidator.IssueCollector collector, FileObject fo) throws IOException {
        if (fo.isFolder()) {
            for (FileObject child : fo.getChildren()) {
                validate(collector, child);
            }
        } else {
            IValidator validator = m_Map.get(fo.getExtension());
            // Files whose extension has no registered validator are skipped without an issue.
            if (validator != null) {
                validator.validate(fo, collector);
            }
        }
    }

    /**
     * Keeps issues in the order they were added.
     */
    public static class ListCollector implements IValidator.IssueCollector {
        public void add(IValidator.Issue issue) {
            issues.add(issue);
        }
        public List<IValidator.Issue> issues = new ArrayList<IValidator.Issue>();
    }

    private final Map<String, IValidator> m_Map = new HashMap<String, IValidator>();

}
