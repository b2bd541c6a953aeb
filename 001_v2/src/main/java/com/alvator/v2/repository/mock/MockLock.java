/*
 * Lock that records the node it was taken on, for isValidLock checks.
 */
package com.alvator.v2.repository.mock;

import com.alvator.v2.repository.FileLock;

public class MockLock extends FileLock {

    public MockLock(MockFileObject mfo) {
        fo = mfo;
    }

    public final MockFileObject fo;

}
