package com.alvator.arch;

import com.alvator.v2.repository.FileObject;

/**
 * Up to date while the file's timestamp matches the one recorded in setFileObject.
 */
public class CachedFile implements ICachedFile {
	public boolean isUpToDate() {
		return m_File != null && m_LastModified == m_File.lastModified();
	}

	public void setFileObject(FileObject fo) {
		m_File = fo;
		m_LastModified = (fo != null) ? fo.lastModified() : 0;
	}

	public FileObject getFileObject() {
		return m_File;
	}

	private FileObject m_File;
	private long m_LastModified;
}
