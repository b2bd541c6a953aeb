package com.alvator.arch.repository;

import com.alvator.arch.mime.MIMEEntry;
import com.alvator.v2.repository.FileObject;

import javax.swing.Action;

public interface IRepositoryActions {
	/**
	 * Opens the file with the program the MIME entry names.
	 */
	public Action getOpenExternalAction(FileObject fo, MIMEEntry entry);
}
