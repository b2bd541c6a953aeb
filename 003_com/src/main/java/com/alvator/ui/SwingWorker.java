package com.alvator.ui;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a worker thread, then finished() on the event thread. getValue() holds
 * what construct returned.
 */
public abstract class SwingWorker {
    private Object m_Value;
    private Thread m_Thread;

    /**
     * The work, run on the worker thread; its result becomes getValue().
     */
    public abstract Object construct();

    /**
     * Called on the event thread once construct has returned. Does nothing by default.
     */
    public void finished() {
    }

    protected synchronized Object getValue() {
        return m_Value;
    }

    private synchronized void setValue(Object v) {
        m_Value = v;
    }

    private synchronized Thread getThread() {
        return m_Thread;
    }

    /**
     * Starts the worker thread.
     */
    public void start() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    setValue(construct());
                } finally {
                    synchronized (SwingWorker.this) {
                        m_Thread = null;
                    }
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        finished();
                    }
                });
            }
        });
        synchronized (this) {
            m_Thread = t;
        }
        t.start();
    }

    /**
     * Interrupts the worker thread, if it still runs.
     */
    public void interrupt() {
        Thread t = getThread();
        if (t != null) {
            t.interrupt();
        }
    }

    /**
     * Waits for construct to finish and returns its value (null if interrupted).
     */
    public Object get() {
        while (true) {
            Thread t = getThread();
            if (t == null) {
                return getValue();
            }
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }
}
