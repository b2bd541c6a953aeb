/*
 * Implements every FileChangeListener method with an empty body, so a subclass overrides only the
 * events it needs and ignores the rest.
 */
package com.alvator.repository;

/**
 * A FileChangeListener that ignores every change.
 */
public class FileChangeAdapter implements FileChangeListener
{
	public void fileDataCreated(FileEvent fe) {
	}

	public void fileFolderCreated(FileEvent fe) {
	}

	public void fileChanged(FileEvent fe) {
	}

	public void fileDeleted(FileDeletedEvent fe) {
	}

	public void fileRenamed(FileRenameEvent fe) {
	}

	public void fileAttributeChanged(FileAttributeEvent fe) {
	}
}
