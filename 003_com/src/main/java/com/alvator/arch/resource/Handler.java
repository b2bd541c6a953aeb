package com.alvator.arch.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownServiceException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;

/**
 * A URLStreamHandler that provides a resource URL
 * <p>The format of a resource URL is
 * <pre>
 * resource:/resourcename
 * </pre>
 * 
 * To use this handler, the following call is required from the prologue of the applications
 * {@link Handler#init}
 */
public class Handler extends URLStreamHandler {
	
	private static final String PACKAGE = "com.alvator.arch";
	private static final String MAGIC_NAME = "java.protocol.handler.pkgs";

	/** 
     * Add the package of the handler to the protocol handler packages system property
     */
    public static void init(){
		Properties props = System.getProperties();
        String magic = (String) props.get(MAGIC_NAME);
        if (magic != null) {
			if (magic.indexOf(PACKAGE) < 0) {
				magic += "|" + PACKAGE;
			}
        } else {
			magic = PACKAGE;
        }
        props.put(MAGIC_NAME, magic);
        System.setProperties(props);
        com.alvator.arch.URLHandlerFactory.register("resource", new Handler());
    }
   
    /**
     * @see URLStreamHandler#openConnection(URL) 
     */
    protected URLConnection openConnection(URL url) throws IOException {
		return new ResourceConnection(url);
    }
    
    /**
     * Private inner class that handles all the work
     */
    private static class ResourceConnection extends URLConnection {
    
		/**
		 * Constructs a ResourceConnection
		 */
		protected ResourceConnection(URL url) {
			super(url);
		}
    	    
		/**
		 * @see URLConnection#connect()
		 */
		public void connect() throws IOException {
			// Nothing to connect
		}
       
		/**
		 * @see URLConnection#getInputStream()
		 */
		public InputStream getInputStream() throws IOException {
			Object ret = AccessController.doPrivileged(
				new PrivilegedAction<Object>() {
					public Object run() {
						try {
							return _getInputStream();
						} catch (IOException e) {
							return e;
						}
				}
			});
			if (ret instanceof IOException) {
				throw (IOException)ret;
			}
			return (InputStream)ret;
		}
		
		private InputStream _getInputStream() throws IOException {
			String path = getURL().getPath();
			if (path.startsWith("/")) {
				path = path.substring(1);
			}
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			InputStream is = cl.getResourceAsStream(path);
			if (is == null) {
				throw new IOException(getURL() + " not found");
			}
			return is;
		}
			
		/**
		 * @see URLConnection#getOutputStream()
		 */
		public OutputStream getOutputStream() throws IOException {
			throw new UnknownServiceException("URL-based Output not supported");
		}
    }
}
