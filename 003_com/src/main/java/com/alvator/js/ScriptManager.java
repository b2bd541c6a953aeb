/*
 * Runs JavaScript source through JavaScriptEngine on one daemon worker thread and blocks each
 * caller until the result is ready. The manager is its own ThreadFactory, so it creates that
 * worker itself. Before submitting, it reads the caller's Subject from the ISubjectHolder
 * registered in Elixir and hands it to a ScriptRunner. The runner installs that Subject on the
 * worker, pushes any given scopes and evaluates, then puts back the worker's previous Subject and
 * pops the scopes. Failures and interrupts reach the caller as ScriptException.
 */
package com.alvator.js;

import com.alvator.arch.Elixir;
import com.alvator.arch.GUIMarker;
import com.alvator.arch.security.ISubjectHolder;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.security.auth.Subject;

import org.mozilla.javascript.Scriptable;

public class ScriptManager implements ThreadFactory {

    public ScriptManager(String name) {
        m_Name = name;
        // One thread serves every call, so scripts from different callers run one at a time in
        // submission order.
        m_Executor = Executors.newSingleThreadExecutor(this);
    }

    public Object evaluate(String name, String code) throws ScriptException {
        ISubjectHolder holder = Elixir.get(ISubjectHolder.class);
        Subject subject = (holder != null) ? holder.getSubject() : null;
        ScriptRunner sr = new ScriptRunner(subject, null, name, code);
        try {
            // get() blocks until the script finishes; a script failure arrives wrapped in
            // ExecutionException and becomes the cause of the ScriptException.
            return m_Executor.submit(sr).get();
        }
        catch (InterruptedException ex) {
            // Sets the interrupt flag again after the blocked get() cleared it, so code further up
            // can still see the interrupt.
            Thread.currentThread().interrupt();
            throw new ScriptException("ScriptManager: " + ex, ex);
        }
        catch (ExecutionException ex) {
            throw new ScriptException("ScriptManager: " + ex, ex);
        }
    }

    public Object evaluate(Scriptable scope, String name, String code) throws ScriptException {
        return evaluate(Collections.singletonList(scope), name, code);
    }    
    
    public Object evaluate(List<Scriptable> scopes, String name, String code) throws ScriptException {
        ISubjectHolder holder = Elixir.get(ISubjectHolder.class);
        Subject subject = (holder != null) ? holder.getSubject() : null;
        // With a GUIMarker present the script runs on the calling thread instead of the worker;
        // the unscoped evaluate above has no such branch and always uses the worker.
        if (Elixir.get(GUIMarker.class) != null) {
            return evaluateLocal(subject, scopes, name, code);
        }
        ScriptRunner sr = new ScriptRunner(subject, scopes, name, code);
        try {
            return m_Executor.submit(sr).get();
        }
        catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new ScriptException("ScriptManager: " + ex, ex);
        }
        catch (ExecutionException ex) {
            throw new ScriptException("ScriptManager: " + ex, ex);
        }
    }
    
    public Object evaluateLocal(Subject subject, List<Scriptable> scopes, String name, String code) throws ScriptException {
        ScriptRunner sr = new ScriptRunner(subject, scopes, name, code);
        try {
            // Any exception from the engine, checked or not, is wrapped in ScriptException.
            return sr.call();
        } catch (Exception e) {
            throw new ScriptException("ScriptManager: " + e, e);
        }
    }
    
    public void run(Runnable r) throws ScriptException {
        try {
            m_Executor.submit(r).get();
        }
        catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new ScriptException("ScriptManager: " + ex, ex);
        }
        catch (ExecutionException ex) {
            throw new ScriptException("ScriptManager: " + ex, ex);
        }
    }
    
    // ThreadFactory --------------------------------------------------------------------
    
    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, m_Name);
        // Daemon, so the idle worker does not keep the JVM from exiting.
        t.setDaemon(true);
        return t;
    }
    
    // Private --------------------------------------------------------------------------

    private static class ScriptRunner implements Callable<Object> {
        public ScriptRunner(Subject subject, List<Scriptable> scope, String codeName, String code) {
            m_Subject = subject;
            m_Scopes = scope;
            m_CodeName = codeName;
            m_Code = code;
        }
        @Override
        public Object call() throws Exception {
            ISubjectHolder holder = Elixir.get(ISubjectHolder.class);
            Subject old = null;
            if (holder != null) {
                // setSubject returns the Subject this thread held before, which the finally block
                // puts back.
                old = holder.setSubject(m_Subject);
            }
            JavaScriptEngine engine = JavaScriptEngine.getInstance();
            if (m_Scopes != null) {
                // Scopes are pushed in list order, so the last scope in the list is pushed last.
                for (Scriptable s : m_Scopes) engine.pushScope(s);
            }
            try {
                return engine.evaluate(m_CodeName, m_Code);
            }
            finally {
                // With no earlier Subject the entry is removed rather than set to null.
                if (old != null) {
                    holder.setSubject(old);
                }
                else if (holder != null) {
                    holder.removeSubject();
                }
                // Pops as many scopes as were pushed; for a null list that is zero.
                int sz = (m_Scopes != null) ? m_Scopes.size() : 0;
                for (int i = 0; i < sz; i++) engine.popScope();
            }
        }
        private Subject m_Subject;
        private List<Scriptable> m_Scopes;
        private String m_CodeName;
        private String m_Code;
    }
    
    private String m_Name;
    private ExecutorService m_Executor;
}
