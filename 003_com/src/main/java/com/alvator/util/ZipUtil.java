/*
 * Collects the entry names of a zip stream into a sorted, duplicate-free TreeSet, reading through
 * ZipInputStream until getNextEntry returns null; the stream is not closed here.
 */
package com.alvator.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Utility for getting zip contents.
 */
public class ZipUtil {
	
	public static Set<String> getContents(InputStream is) throws IOException {
		Set<String> set = new TreeSet<String>();
		ZipInputStream zip = new ZipInputStream(is);
		while(true) {
			ZipEntry entry = zip.getNextEntry();
			if (entry == null) {
				break;
			}
			else {
				set.add(entry.getName());
			}
		}
		return set;
	}

}
