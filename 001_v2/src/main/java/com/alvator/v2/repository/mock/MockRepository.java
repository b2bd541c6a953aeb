/*
 * Repository holding in-memory file systems in the order they are added; getFileSystems returns a
 * read-only view that still shows later additions.
 */
package com.alvator.v2.repository.mock;

import com.alvator.v2.repository.AbstractRepository;
import com.alvator.v2.repository.FileSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MockRepository extends AbstractRepository {

    public List<FileSystem> getFileSystems() {
        return Collections.unmodifiableList(m_FileSystems);
    }

    public void addFileSystem(MockFileSystem fs) {
        m_FileSystems.add(fs);
    }

    private final List<FileSystem> m_FileSystems = new ArrayList<FileSystem>();

}
