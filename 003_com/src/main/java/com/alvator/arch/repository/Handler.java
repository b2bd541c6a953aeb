/*
 * Makes "repository:" URLs readable by fetching file contents from a repository object located at
 * run time. init appends this package to the java.protocol.handler.pkgs system property, which the
 * JDK uses to find a class named <package>.<protocol>.Handler. It also registers an instance with
 * the application's own URL handler factory. Each opened URL gets a connection whose input stream
 * percent-decodes the URL path, looks the file up in the repository and returns that file's
 * stream, while output is refused. The repository is found reflectively on first use and kept in a
 * static field that all connections share.
 */
package com.alvator.arch.repository;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownServiceException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;

/**
 * Handles repository: URLs.
 * 
 */
public class Handler extends URLStreamHandler {
	
	public static void init() {
		Properties props = System.getProperties();
		String pkgs = (String)props.get(MAGIC_NAME);
		if(pkgs!=null) {
			// The indexOf check means a repeated init call does not append the package a second
			// time.
			if(pkgs.indexOf(PACKAGE)<0) pkgs = pkgs+"|" + PACKAGE;
		}
		else pkgs = PACKAGE;
		props.put(MAGIC_NAME,pkgs);
		System.setProperties(props);
		com.alvator.arch.URLHandlerFactory.register("repository", new Handler());
	}
	
	protected URLConnection openConnection(URL url) throws IOException {
		return new RepositoryConnection(url);
	}
	
	private static class RepositoryConnection extends URLConnection {
		
		protected RepositoryConnection(URL url) {
			super(url);
		}

		public void connect() throws IOException { /* NOP */ }
		
		public InputStream getInputStream() throws IOException {
			// PrivilegedAction.run cannot throw checked exceptions, so an IOException is passed
			// back as the return value and rethrown once the privileged block has finished.
			Object ret = AccessController.doPrivileged(
				new PrivilegedAction<Object>() {
					public Object run() {
						try { // with privileges
							return _getInputStream();
						}
						catch(IOException e) { return e; }
					}
				}
			);
			if(ret instanceof IOException) throw (IOException)ret;
			return (InputStream)ret;
		}
		
		private InputStream _getInputStream() throws IOException {
			String path = getURL().getPath();
			// decode %XX escapes
			for(int idx=path.indexOf('%');idx>=0;) {
				try {
					char ch = (char)Integer.parseInt(path.substring(idx+1,idx+3),16);
					path = path.substring(0,idx) + ch + path.substring(idx+3);
					idx = path.indexOf('%',idx+1);
				}
				catch(Throwable e) {
					// not a valid escape, leave it as it is
					idx = path.indexOf('%',idx+1);
				}
			}
			try {
				// The lookup goes through Elixir.get by reflection and is repeated on each call
				// until it yields a non-null repository, which is then cached.
				if(m_Repository == null) {
					Class<?> elixir = Class.forName("com.alvator.arch.Elixir");
					Method get = elixir.getMethod("get", Class.class);
					m_Repository = get.invoke(null,Class.forName("com.alvator.v2.repository.Repository"));
				}
				if(m_Repository == null) {
					throw new FileNotFoundException(
							"Repository handler not configured (trying to load " + path + ").");
				}
				Method getFile = m_Repository.getClass().getMethod("getFile", String.class);
				Object fo = getFile.invoke(m_Repository,path);
				if(fo == null) {
					throw new FileNotFoundException(
					"Repository file " + path + " not found");
				}
				ClassLoader cl = Thread.currentThread().getContextClassLoader();
				Class<?> foCls = Class.forName("com.alvator.v2.repository.FileObject",true,cl);
				Method getInputStream = foCls.getMethod("getInputStream");
				return (InputStream)getInputStream.invoke(fo);
			}
			catch(Throwable t) {
				throw new FileNotFoundException(
				"Internal exception configuring repository handler: " + t);
			}
		}
		
		public OutputStream getOutputStream() throws IOException {
			throw new UnknownServiceException("URL-based Output not supported");
		}
	}
	
	private static final String PACKAGE = "com.alvator.arch";
	private static final String MAGIC_NAME = "java.protocol.handler.pkgs";
	
	private static Object m_Repository;
}
