/*
 * Wraps a target object in a dynamic proxy for one interface, so that calls made through the proxy
 * reach the target on the Swing event thread. A call already on that thread runs at once and
 * returns its result. A call from another thread is queued with invokeLater and returns null
 * straight away.
 */
package com.alvator.ui;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.swing.SwingUtilities;

/**
 * Wraps a listener so that its calls run on the event thread: at once when made there, later
 * otherwise. Meant for interfaces whose methods return nothing.
 */
public class SwingEventThreadProxy implements InvocationHandler {
    private final Object m_Target;

    private SwingEventThreadProxy(Object target) {
        m_Target = target;
    }

    public static <T> T newInstance(Class<T> cls, T target) {
        return cls.cast(Proxy.newProxyInstance(cls.getClassLoader(), new Class<?>[] {cls},
                                               new SwingEventThreadProxy(target)));
    }

    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
        // Object methods such as toString and hashCode go to the target on the calling thread;
        // equals is also true when the proxy is compared with itself.
        if (method.getDeclaringClass() == Object.class) {
            if ("equals".equals(method.getName()) && args[0] == proxy) {
                return Boolean.TRUE;
            }
            return method.invoke(m_Target, args);
        }
        if (SwingUtilities.isEventDispatchThread()) {
            try {
                return method.invoke(m_Target, args);
            } catch (InvocationTargetException ex) {
                // Unwraps the target's own exception, so the caller sees it instead of the
                // reflective wrapper.
                throw ex.getCause();
            }
        }
        // The caller does not wait; a return value is lost, and a primitive return type would fail
        // to unbox the null returned below.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    method.invoke(m_Target, args);
                } catch (InvocationTargetException ex) {
                    // The queued call has no caller left to receive an exception from the
                    // listener, so the event thread's uncaught-exception handler receives it.
                    Thread t = Thread.currentThread();
                    t.getUncaughtExceptionHandler().uncaughtException(t, ex.getCause());
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        });
        return null;
    }
}
