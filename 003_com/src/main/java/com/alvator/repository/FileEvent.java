package com.alvator.repository;

import com.alvator.v2.repository.FileObject;

import java.util.EventObject;

/**
 * A change to one file of a repository. The source is the file.
 */
public class FileEvent extends EventObject
{
	public FileEvent(FileObject fo) {
		super(fo);
	}

	public FileObject getFile() {
		return (FileObject) getSource();
	}
}
