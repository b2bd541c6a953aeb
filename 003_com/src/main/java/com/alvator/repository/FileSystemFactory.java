package com.alvator.repository;

import com.alvator.repository.db.DbFileSystem;
import com.alvator.repository.jar.JarFileSystem;
import com.alvator.repository.jarurl.JarURLFileSystem;
import com.alvator.repository.local.LocalFileSystem;
import com.alvator.repository.local.SecureLocalFileSystem;
import com.alvator.repository.repurl.RepositoryURLFileSystem;

/**
 * Makes an empty file system of a type named as in repository.xml; its properties are set
 * afterwards. An unknown type gives null.
 */
public class FileSystemFactory
{
    public static ERFileSystem newFileSystem(String type)
    {
        if (LocalFileSystem.TYPE.equals(type))
            return new LocalFileSystem();
        if (SecureLocalFileSystem.SECURE_TYPE.equals(type))
            return new SecureLocalFileSystem();
        if (JarFileSystem.TYPE.equals(type))
            return new JarFileSystem();
        if (JarURLFileSystem.TYPE.equals(type))
            return new JarURLFileSystem();
        if (RepositoryURLFileSystem.TYPE.equals(type))
            return new RepositoryURLFileSystem();
        if (DbFileSystem.TYPE.equals(type))
            return new DbFileSystem();
        return null;
    }
}
