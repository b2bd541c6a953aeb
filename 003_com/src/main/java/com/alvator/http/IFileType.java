package com.alvator.http;

/**
 * A file type known to HttpFileTypeManager by its lower-case extension.
 */
public interface IFileType
{
    String getExtension();
}
