package com.alvator.repository;

import com.alvator.v2.repository.FileObject;

import java.io.IOException;

/**
 * The file holds a valid lock already.
 */
public class FileAlreadyLockedException extends IOException
{
    public FileAlreadyLockedException(FileObject fo)
    {
        super("File already locked: " + fo.getPath());
    }
}
