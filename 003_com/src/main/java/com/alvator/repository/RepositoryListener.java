/*
 * Receives RepositoryEvent notices, with one method for additions and one for removals.
 */
package com.alvator.repository;

import java.util.EventListener;

public interface RepositoryListener extends EventListener
    {
    public void fileSystemAdded(RepositoryEvent e);
    public void fileSystemRemoved(RepositoryEvent e);
    }
