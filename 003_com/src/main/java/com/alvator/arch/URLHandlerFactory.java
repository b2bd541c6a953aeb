package com.alvator.arch;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Hands the JDK the handlers of the project's own URL protocols. Since Java 9 the handler
 * packages named in java.protocol.handler.pkgs are searched on the system class loader only, which
 * misses handlers loaded by ArchLauncher's class loader; a factory finds them wherever they were
 * loaded. The JDK takes one factory per JVM: when another was set first, the property remains.
 */
public class URLHandlerFactory implements URLStreamHandlerFactory {
	public static synchronized void register(String protocol, URLStreamHandler handler) {
		m_Handlers.put(protocol, handler);
		if (!m_Installed) {
			m_Installed = true;
			try {
				URL.setURLStreamHandlerFactory(new URLHandlerFactory());
			}
			catch (Error err) {
				Logger.getLogger(URLHandlerFactory.class).warn("URL handler factory already set: " + err);
			}
		}
	}

	public URLStreamHandler createURLStreamHandler(String protocol) {
		return m_Handlers.get(protocol);
	}

	private static final Map<String, URLStreamHandler> m_Handlers = new ConcurrentHashMap<String, URLStreamHandler>();
	private static boolean m_Installed;
}
