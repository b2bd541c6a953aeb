package com.alvator.js;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.AccessController;
import java.security.PrivilegedAction;

import org.apache.log4j.Logger;

/**
 * A proxy for the methods of a Java object's interface. A DoPrivileged
 * call is wrapped around each method call, unless the method is marked with
 * a {@link DontWrapWithDoPrivileged} annotation. If a method returns an
 * interface marked with {@link WrapWithDoPrivileged}, the returned object is
 * proxied as well.
 */
public final class PrivilegedJavaProxy implements InvocationHandler {
  private static final Logger m_Log = Logger.getLogger(
          PrivilegedJavaProxy.class);

  /**
   * Returns a proxy for the given object. The
   * object must implement the interface requested by proxyInterface.
   * 
   * @param proxyInterface
   *          The interface that will be proxied.
   * @param object
   *          The object being proxied. Cannot be null.
   * @return A proxy for the given object.
   *         Cannot be null.
   */
  public static <T>  T getProxy(Class<? extends T> proxyInterface, T object) {
    if (object == null) {
      throw new IllegalArgumentException(
              "The object parameter cannot be null.");
    }

    return proxyInterface.cast(
            Proxy.newProxyInstance(object.getClass().getClassLoader(), 
            new Class<?>[] {proxyInterface}, 
            new PrivilegedJavaProxy(object)));
  }

  /**
   * Private constructor. Use {@link #getProxy(Class, Object)} instead.
   * 
   * @param proxyee
   *          The object being proxied. Cannot be null.
   */
  private PrivilegedJavaProxy(Object proxyee) {
    if (proxyee == null) {
      throw new IllegalArgumentException("Proxyee cannot be null.");
    }

    m_Proxyee = proxyee;
  }

  /**
   * Invokes the method in the proxied object. Unless the method is marked
   * with {@link DontWrapWithDoPrivileged}, it is called within a
   * DoPrivileged block.
   */
  @Override
  public Object invoke(Object proxy, final Method method, final Object[] args)
          throws Throwable {
    m_Log.debug("Calling method " + getMethodSignature(method));

    Object ret = null;

    if (shouldWrapWithDoPrivileged(method)) {
      ret = invokeWithDoPrivileged(method, args);      
    } else {
      ret = invoke(method, args);
    }
    if (ret != null) {
      Class<? extends Object> interfaceType = getReturnedInterface(method);
      if (interfaceType != null && shouldWrapWithDoPrivileged(interfaceType)) {
        return PrivilegedJavaProxy.getProxy(interfaceType, ret);
      }
    }
    return ret;
  }

  private Object invokeWithDoPrivileged(final Method method, final Object[] args) 
          throws IllegalAccessException, Throwable {
    Object ret = AccessController.doPrivileged(new PrivilegedAction<Object>() {
      public Object run() {          
        try {
          return method.invoke(m_Proxyee, args);
        } catch (IllegalAccessException e) {
          return e;
        } catch (InvocationTargetException e) {
          return e;
        }
      }
    });

    if (ret instanceof IllegalAccessException) {
      throw (IllegalAccessException) ret;
    }

    if (ret instanceof InvocationTargetException) {
      throw getTargetException(method, (InvocationTargetException) ret);
    }

    return ret;
  }
  
  private Object invoke(Method method, Object[] args) 
          throws Throwable {
    try {
      return method.invoke(m_Proxyee, args);
    } catch (InvocationTargetException e) {
      throw getTargetException(method, e);
    }
  }
  
  /**
   * Does the interface indicate that method invocations should be wrapped in a
   * DoPrivileged block?
   * 
   * @param interfaceType
   *          The interface to check.
   * @return true if getAnnotation(WrapWithDoPrivileged.class) != null
   */
  public static boolean shouldWrapWithDoPrivileged(Class<?> interfaceType) {
    return interfaceType.getAnnotation(WrapWithDoPrivileged.class) != null;
  }
  
  /**
   * Does the method indicate that it should be wrapped in a DoPrivileged block?
   * 
   * @param method
   *          The method to check.
   * @return true if getAnnotation(DontWrapWithDoPrivileged.class) == null
   */
  public static boolean shouldWrapWithDoPrivileged(Method method) {
    return method.getAnnotation(DontWrapWithDoPrivileged.class) == null;
  }

  private Class<?> getReturnedInterface(Method method) {
    Class<?> returnType = method.getReturnType();
    if (returnType.isInterface()) {
      return returnType;
    } else {
      return null;
    }
  }

  private Throwable getTargetException(Method method,
          InvocationTargetException e) {
    Throwable cause = e.getCause();
    if (cause != null) {
      return cause;
    } else {
      // Target Exception has a null cause. That is unexpected.
      return new RuntimeException(
              "Failed to call method '"
                      + getMethodSignature(method) + ". Cause unknown.");
    }
  }

  private static String getMethodSignature(Method method) {
    return method.getDeclaringClass().getName() + "." + method.getName();
  }
  
  private final Object m_Proxyee;
}
