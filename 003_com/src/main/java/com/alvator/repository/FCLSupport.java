package com.alvator.repository;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Holds file change listeners and sends events to them by operation code: 1 data created, 2 folder
 * created, 3 changed, 4 deleted, 5 renamed, 6 attribute changed. As a listener itself it passes
 * on whatever it hears, so a repository can collect the events of its file systems.
 */
public class FCLSupport implements FileChangeListener
{
	public static final int DATA_CREATED = 1;
	public static final int FOLDER_CREATED = 2;
	public static final int CHANGED = 3;
	public static final int DELETED = 4;
	public static final int RENAMED = 5;
	public static final int ATTRIBUTE_CHANGED = 6;

	public void addFileChangeListener(FileChangeListener fcl) {
		m_Listeners.add(fcl);
	}

	public void removeFileChangeListener(FileChangeListener fcl) {
		m_Listeners.remove(fcl);
	}

	public void dispatchEvent(FileEvent ev, int operation) {
		dispatchEvent(ev, operation, null);
	}

	/**
	 * The given listeners (for example the file's own, may be null) hear the event first, then
	 * this support's listeners. A listener that throws does not stop the others.
	 */
	public void dispatchEvent(FileEvent ev, int operation, List<FileChangeListener> listeners) {
		if (listeners != null) {
			for (FileChangeListener fcl : listeners.toArray(new FileChangeListener[0]))
				dispatch(fcl, ev, operation);
		}
		for (FileChangeListener fcl : m_Listeners)
			dispatch(fcl, ev, operation);
	}

	private static void dispatch(FileChangeListener fcl, FileEvent ev, int operation) {
		try {
			switch (operation) {
			case DATA_CREATED: fcl.fileDataCreated(ev); break;
			case FOLDER_CREATED: fcl.fileFolderCreated(ev); break;
			case CHANGED: fcl.fileChanged(ev); break;
			case DELETED: fcl.fileDeleted((FileDeletedEvent) ev); break;
			case RENAMED: fcl.fileRenamed((FileRenameEvent) ev); break;
			case ATTRIBUTE_CHANGED: fcl.fileAttributeChanged((FileAttributeEvent) ev); break;
			default: m_Log.error("Unknown file event operation " + operation);
			}
		}
		catch (RuntimeException ex) {
			m_Log.error("File change listener failed: " + ex, ex);
		}
	}

	public void fileDataCreated(FileEvent fe) {
		dispatchEvent(fe, DATA_CREATED);
	}

	public void fileFolderCreated(FileEvent fe) {
		dispatchEvent(fe, FOLDER_CREATED);
	}

	public void fileChanged(FileEvent fe) {
		dispatchEvent(fe, CHANGED);
	}

	public void fileDeleted(FileDeletedEvent fe) {
		dispatchEvent(fe, DELETED);
	}

	public void fileRenamed(FileRenameEvent fe) {
		dispatchEvent(fe, RENAMED);
	}

	public void fileAttributeChanged(FileAttributeEvent fe) {
		dispatchEvent(fe, ATTRIBUTE_CHANGED);
	}

	private final List<FileChangeListener> m_Listeners = new CopyOnWriteArrayList<FileChangeListener>();

	private static final Logger m_Log = Logger.getLogger(FCLSupport.class);
}
