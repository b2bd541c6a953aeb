package com.alvator.repository.local;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files that compacting removes: the ".bak" backups and the ".sos" side files that
 * SafeOutputStream leaves.
 */
public class CompactableFilter implements FileFilter
{
	public boolean accept(File f) {
		return isCompactable(f.getName());
	}

	public static boolean isCompactable(String name) {
		return name.endsWith(".bak") || name.endsWith(".sos") || name.matches(".*\\.sos\\.\\d+");
	}
}
