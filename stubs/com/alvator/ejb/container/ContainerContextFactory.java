/*
 * Stand-in for an EJB 2.x container, which cannot be had here: a JNDI InitialContextFactory
 * (java.naming.factory.initial) whose context hands out home objects of the beans named in its
 * environment, one entry a bean: "ejb.<JNDI name>" = "<home interface>,<bean class>".
 * create... on a home makes a bean (its no-argument constructor, then its ejbCreate... with the
 * same arguments, if it has one) and returns the home method's remote interface over it; each
 * remote method calls the bean's public method of the same name and parameter types. Only what
 * the EJB data source's script calls is served: lookup, create, the bean's methods.
 */
package com.alvator.ejb.container;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class ContainerContextFactory implements InitialContextFactory
{
    public Context getInitialContext(Hashtable<?, ?> env)
    {
        return (Context) proxy(Context.class, (p, m, args) -> {
            if (m.getName().equals("lookup") && args[0] instanceof String)
                return lookup(env, (String) args[0]);
            if (m.getName().equals("close"))
                return null;
            throw new OperationNotSupportedException(m.getName());
        });
    }

    static Object lookup(Hashtable<?, ?> env, String name) throws NamingException
    {
        Object entry = env.get("ejb." + name);
        if (entry == null)
            throw new NameNotFoundException(name);
        String[] classes = entry.toString().split(",");
        try
        {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Class<?> home = Class.forName(classes[0].trim(), true, loader);
            Class<?> bean = Class.forName(classes[1].trim(), true, loader);
            return proxy(home, (p, m, args) -> create(bean, m, args));
        }
        catch (ClassNotFoundException ex)
        {
            NamingException ne = new NamingException("Can't load the bean of " + name);
            ne.setRootCause(ex);
            throw ne;
        }
    }

    /** A home's create...: a new bean, its ejbCreate..., and the remote interface over it. */
    static Object create(Class<?> beanClass, Method m, Object[] args) throws Throwable
    {
        if (!m.getName().startsWith("create"))
            throw new UnsupportedOperationException(m.getName());
        Object bean = beanClass.getConstructor().newInstance();
        String ejbCreate = "ejbC" + m.getName().substring(1);
        for (Method c : beanClass.getMethods())
            if (c.getName().equals(ejbCreate) && c.getParameterCount() == m.getParameterCount())
                call(c, bean, args);
        return proxy(m.getReturnType(), (p, rm, rargs) ->
            call(beanClass.getMethod(rm.getName(), rm.getParameterTypes()), bean, rargs));
    }

    static Object call(Method m, Object target, Object[] args) throws Throwable
    {
        try
        {
            return m.invoke(target, args);
        }
        catch (InvocationTargetException ex)
        {
            throw ex.getCause();
        }
    }

    static Object proxy(Class<?> type, InvocationHandler h)
    {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) ->
            m.getDeclaringClass() == Object.class ? m.invoke(h, args) : h.invoke(p, m, args));
    }
}
