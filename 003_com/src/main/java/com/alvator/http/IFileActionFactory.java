package com.alvator.http;

import com.alvator.v2.repository.FileObject;

import java.util.List;

/**
 * Adds the actions it offers on a file to a list (see HttpFileTypeManager.getFileActions).
 */
public interface IFileActionFactory
{
    boolean hasFileActions(FileObject fo);

    void buildFileActions(FileObject fo, List<IFileAction> list);
}
