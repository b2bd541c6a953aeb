/*
 * Carries the name of an attribute set on a file, with its values before and after, to
 * FileChangeListener.fileAttributeChanged.
 */
package com.alvator.repository;

import com.alvator.v2.repository.FileObject;

/**
 * An attribute of a file was set.
 */
public class FileAttributeEvent extends FileEvent
{
	/**
	 * The file becomes the event's source; neither value is checked, so either may be null.
	 */
	public FileAttributeEvent(FileObject fo, String name, Object oldValue, Object newValue) {
		super(fo);
		m_Name = name;
		m_OldValue = oldValue;
		m_NewValue = newValue;
	}

	public String getName() {
		return m_Name;
	}

	public Object getOldValue() {
		return m_OldValue;
	}

	public Object getNewValue() {
		return m_NewValue;
	}

	private final String m_Name;
	private final Object m_OldValue;
	private final Object m_NewValue;
}
