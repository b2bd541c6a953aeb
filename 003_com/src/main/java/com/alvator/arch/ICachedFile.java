package com.alvator.arch;

import com.alvator.v2.repository.FileObject;

/**
 * An object read from a file, that knows whether the file changed since it was read.
 */
public interface ICachedFile {
	public boolean isUpToDate();

	public void setFileObject(FileObject fo);

	public FileObject getFileObject();
}
