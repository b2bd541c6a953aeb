package com.alvator.arch.data;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Properties;

/**
 * URL stream handler for the "data" protocol.
 */
public class Handler extends URLStreamHandler {
    /**
     * JDK system property listing package prefixes for URL handlers; for protocol "data" the JVM
     * looks for <prefix>.data.Handler, which is this class under PACKAGE.
     */
    private static final String MAGIC_NAME = "java.protocol.handler.pkgs";
    private static final String PACKAGE = "com.alvator.arch";

    private static Callback m_DataHandler;

    /**
     * Simple interface for handling data URLs.
     */
    public interface Callback {
        /**
         * Creates a connection for the URL.
         */
        public URLConnection openConnection(URL url) throws IOException;
    }

    /**
     * Registers this URL handler. Should be called before the first attempt to
     * create an URL with the custom protocol "data".
     */
    public static void init() {
        Properties props = System.getProperties();
        String magic = (String) props.get(MAGIC_NAME);
        if (magic != null) {
            // Substring check, so repeated init() calls do not append the package again.
            if (magic.indexOf(PACKAGE) < 0) {
                // Entries in this property are separated by '|'.
                magic += "|" + PACKAGE;
            }
        } else {
            magic = PACKAGE;
        }
        props.put(MAGIC_NAME, magic);
        System.setProperties(props);
        com.alvator.arch.URLHandlerFactory.register("data", new Handler());
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        // The callback is static, so one registration serves every URL using this handler; until
        // one is set, every open fails.
        if (m_DataHandler != null) {
            return m_DataHandler.openConnection(url);
        } else {
            throw new IOException("No data handler registered");
        }
    }

    /**
     * Sets the callback to be used for resolving "data" URLs.
     *
     * @param callback the callback to use
     */
    public static void setCallback(Callback callback) {
        m_DataHandler = callback;
    }
}
