/*
 * Local file system that creates SecureLocalFileObject nodes, so its folders honour .access rules,
 * and that reports the type secure.
 */
package com.alvator.repository.local;

import java.io.File;

public class SecureLocalFileSystem extends LocalFileSystem {
    public static final String SECURE_TYPE = "secure";

    public SecureLocalFileSystem() {
        super();
    }

    public SecureLocalFileSystem(File root) {
        super(root);
    }

    @Override
    public String getType() {
        return(SECURE_TYPE);
    }

    /**
     * The parent must be null or a SecureLocalFileObject, or the cast fails.
     */
    LocalFileObject newLocalFileObject(LocalFileObject parent, File file) {
        return new SecureLocalFileObject(this, (SecureLocalFileObject)parent, file);
    }
}
