package com.alvator.repository;

import java.util.EventListener;

/**
 * Told of the changes to the files of a file system or repository.
 */
public interface FileChangeListener extends EventListener
{
	public void fileDataCreated(FileEvent fe);

	public void fileFolderCreated(FileEvent fe);

	public void fileChanged(FileEvent fe);

	public void fileDeleted(FileDeletedEvent fe);

	public void fileRenamed(FileRenameEvent fe);

	public void fileAttributeChanged(FileAttributeEvent fe);
}
