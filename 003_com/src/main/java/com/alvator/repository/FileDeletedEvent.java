package com.alvator.repository;

import com.alvator.v2.repository.FileObject;

/**
 * A file was deleted; the parent and the index the file had among its children are kept.
 */
public class FileDeletedEvent extends FileEvent
{
	public FileDeletedEvent(FileObject fo, FileObject parent, int childIndex) {
		super(fo);
		m_Parent = parent;
		m_ChildIndex = childIndex;
	}

	public FileObject getParent() {
		return m_Parent;
	}

	public int getChildIndex() {
		return m_ChildIndex;
	}

	private final FileObject m_Parent;
	private final int m_ChildIndex;
}
