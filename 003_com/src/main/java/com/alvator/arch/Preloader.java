/*
 * Loads and initialises the class names that load queues, on one low-priority daemon thread, so a
 * class's static setup can run before the class is first used. The single instance is created and
 * started when this class is initialised, and load only adds a name to the queue and returns.
 */
package com.alvator.arch;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * Loads queued classes on a low priority background daemon thread.
 */

public final class Preloader extends Thread {

    public static void load(String clsName) {
        SINGLETON.m_Queue.offer(clsName);
    }
    
	private Preloader() {
        super("Preloader");
        setPriority(MIN_PRIORITY);
        setDaemon(true);
        start();
	}
	
	public void run() {
        
        ClassLoader cl = getContextClassLoader();
        try {
            while (true) {
                String clsName = m_Queue.take();
                try {
                    // Passing true runs static initialisers. A failure for one name is logged, and
                    // the loop moves on to the next name.
                    Class.forName(clsName,true,cl);
                    m_Log.debug("preload complete: " + clsName);
                }
                catch (Throwable ex) {
                    m_Log.warn("Can't preload " + clsName + ": " + ex, ex);
                }
            }
        } 
        catch (InterruptedException ex) {
            m_Log.warn("Preloader thread interrupted");
        }
    }
    
    private BlockingQueue<String>        m_Queue = new LinkedBlockingQueue<String>();
    private static final Preloader       SINGLETON = new Preloader();
    private static final Logger          m_Log = Logger.getLogger(Preloader.class);
}
