/*
 * Resolves a location string to an input stream by its prefix: "repository:" names are looked up
 * in the Repository obtained from Elixir inside a privileged action, "resource:" names come from
 * the current thread's context class loader, and any other string is opened as a java.net.URL.
 * load builds on getInputStream, reading the whole stream into memory and closing it.
 */
package com.alvator.util;

import com.alvator.arch.Elixir;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Utility class for loading repository, class path and URL resources.
 */
public class URLLoader {
	
	private static final int BUFF_SIZE = 8192;
	
	public static byte[] load(String urlString) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream is = null;
		try {
			is = getInputStream(urlString);
			byte[] buff = new byte[BUFF_SIZE];
			while (true) {
				int len = is.read(buff);
				// read returns -1 at end of stream; a 0 would also end the loop.
				if (len <= 0) break;
				baos.write(buff, 0, len);
			}
		} finally {
			// Closing in finally releases the stream even when a read throws; if getInputStream
			// itself throws, is is still null and nothing is closed.
			if (is != null) is.close();
		}
		return baos.toByteArray();
	}

	public static InputStream getInputStream(final String urlString) throws IOException
	{
		if (urlString.startsWith("repository:")) {
			// The privileged action returns either the stream or the exception raised while opening it.
			Object ret = AccessController.doPrivileged(new PrivilegedAction<Object>() {
				@Override
				public Object run() {
					String shortName = urlString.substring("repository:".length());
					Repository r = Elixir.get(Repository.class);
					FileObject fo = r.getFile(shortName);
					// A missing name or a file object that is not data yields a
					// FileNotFoundException carrying the short name.
					if (fo != null && fo.isData()) {
						try {
							return fo.getInputStream();
						} catch(Exception ex) {
							return ex;
						}
					}
					else {
						return new FileNotFoundException(shortName);
					}
				}
			});
			// IOExceptions are rethrown unchanged, while any other throwable becomes the cause of
			// a new IOException.
			if (ret instanceof InputStream) {
				return (InputStream) ret;
			}
			else if (ret instanceof IOException) {
				throw (IOException) ret;
			}
			else if (ret instanceof Throwable) {
				IOException ex = new IOException();
				ex.initCause((Throwable) ret);
				throw ex;
			}
			else {
				throw new IOException("Unknown error: " + ret);
			}
		}
		else if (urlString.startsWith("resource:")) {
			String shortName = urlString.substring("resource:".length());
			// Class loader resource names take no leading slash, so "resource:/a/b.xml" is looked
			// up as "a/b.xml".
			if (shortName.startsWith("/")) {
				shortName = shortName.substring(1);
			}
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			InputStream ris = cl.getResourceAsStream(shortName);
			// getResourceAsStream signals a missing resource with null, which is turned into
			// FileNotFoundException here.
			if (ris == null) {
				throw new FileNotFoundException(shortName);
			}
			return ris;
		}
		else {
			URL url = new URL(urlString);
			return url.openStream();
		}
	}
	
}
