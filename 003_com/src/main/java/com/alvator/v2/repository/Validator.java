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
 * Walks every file system in the repository and passes each data file to the validator registered
 * for its extension.
 */
public class Validator {
    public static class ListCollector implements IValidator.IssueCollector {
        public void add(IValidator.Issue issue) {
            issues.add(issue);
        }

        public List<IValidator.Issue> issues = new ArrayList<IValidator.Issue>();
    }

    /**
     * One validator per extension, matched exactly against getExtension(); registering again
     * replaces the previous one.
     */
    public void register(String ext, IValidator validator) {
        m_Map.put(ext, validator);
    }

    public List<IValidator.Issue> validate() {
        // Runs with this code's own permissions. PrivilegedAction.run cannot throw checked
        // exceptions, so an IOException is wrapped in a RuntimeException.
        return AccessController.doPrivileged(new PrivilegedAction<List<IValidator.Issue>>() {
            public List<IValidator.Issue> run() {
                ListCollector collector = new ListCollector();
                try {
                    validate(collector);
                } catch (IOException ex) {
                    throw new RuntimeException("Error while validating: " + ex, ex);
                }

                return collector.issues;
            }
        });
    }

    public void validate(IValidator.IssueCollector collector) throws IOException {
        Repository r = Elixir.get(Repository.class);
        for (FileSystem fs : r.getFileSystems()) {
            validate(collector, fs.getRoot());
        }
    }

    public void validate(IValidator.IssueCollector collector, FileObject fo) throws IOException {
        if (fo.isFolder()) {
            for (FileObject child : fo.getChildren()) {
                validate(collector, child);
            }
        } else {
            IValidator validator = m_Map.get(fo.getExtension());
            // Files with no registered validator are skipped without an issue.
            if (validator != null)
                validator.validate(fo, collector);
        }
    }

    private final Map<String, IValidator> m_Map = new HashMap<String, IValidator>();
}
