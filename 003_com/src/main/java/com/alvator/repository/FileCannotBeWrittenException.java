package com.alvator.repository;

import com.alvator.v2.repository.FileObject;

import java.io.IOException;

/**
 * The file may not be written, so it cannot be locked.
 */
public class FileCannotBeWrittenException extends IOException
{
    public FileCannotBeWrittenException(FileObject fo)
    {
        super("File cannot be written: " + fo.getPath());
    }
}
