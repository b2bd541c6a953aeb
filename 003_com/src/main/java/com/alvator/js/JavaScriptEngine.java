/*
 * Runs JavaScript through Mozilla Rhino, with one engine per thread, each holding the Rhino
 * Context entered on that thread. The constructor sets the security controller, class shutter,
 * class loader, optimization level and error reporter, then reset builds a fresh global scope
 * seeded with the Log and Server beans. Scripts are compiled, executed, evaluated or called
 * against the active scope, which pushScope and popScope stack on top of the global scope. Java
 * wrapper results are unwrapped and failures become ScriptException, although call and evaluate
 * pass TerminateException through unchanged. The static helpers run files or URLs with a
 * caller-supplied context, and resolveScript asks the configured resolver for a reader inside a
 * privileged block.
 */
package com.alvator.js;

import com.alvator.arch.Elixir;
import com.alvator.arch.IServer;
import com.alvator.arch.TerminateException;
import com.alvator.util.StringUtil;
import com.alvator.util.URLLoader;
import com.alvator.util.URLUtil;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.PrivilegedAction;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.SecurityController;
import org.mozilla.javascript.WrappedException;
import org.mozilla.javascript.Wrapper;
import org.mozilla.javascript.tools.shell.Environment;
import org.mozilla.javascript.tools.shell.Global;

public class JavaScriptEngine {
  public static final String OPTIMIZATION =
          "elixir.js.optimizationLevel";

  public static final String JAVASCRIPT_CODESOURCE_USER =
          "http://www.vendor.example/user/javascript";
  public static final String JAVASCRIPT_CODESOURCE_SYSTEM =
          "http://www.vendor.example/system/javascript";
 
  /**
   * Returns the engine bound to the calling thread, building it on first use, which also enters a
   * Rhino Context on this thread. An engine is therefore never handed to another thread.
   */
  public static JavaScriptEngine getInstance() {
    JavaScriptEngine engine = m_ThreadEngine.get();
    if (engine == null) {
      engine = new JavaScriptEngine();
      m_ThreadEngine.set(engine);
    }
    return engine;
  }

  /**
   * Must run on the thread that called getInstance, because Context.exit acts on the current
   * thread's context. It does nothing if this thread has no engine, and the next getInstance
   * builds a new one.
   */
  public static void disposeInstance() {
    JavaScriptEngine engine = m_ThreadEngine.get();
    if (engine != null) {
      m_ThreadEngine.set(null);
      Context.exit();
    }
  }

  protected JavaScriptEngine() {
    // Read in any compilation optimization properties - then create a context if one
    // is not present
    String opt = System.getProperty(OPTIMIZATION);
    // A missing or non-numeric property leaves the level at -1, which is Rhino's interpreted mode.
    if (StringUtil.notEmpty(opt)) {
      try {
        m_OptimizationLevel = Integer.parseInt(opt);
      } catch (NumberFormatException nfe) {
        // keep the default optimization level
      }
    }
    // Created before reset runs, since reset clears it.
    m_ScriptableCache = new HashMap();
    m_Context = Context.enter();
    
    try {
      // A SecurityException from either setter is swallowed, so the engine is still built with
      // whatever the context already had.
      m_Context.setSecurityController(m_SecurityController);
    } catch (SecurityException e) {
      // ambiguous exception, can be thrown for multiple reasons.
    }
    
    try {
      m_Context.setClassShutter(m_ClassShutter);
    } catch (SecurityException e) {
      // ambiguous exception, can be thrown for multiple reasons.
    }

    // Java classes named by scripts load through the creating thread's context class loader until
    // setApplicationClassLoader replaces it.
    m_Context.setApplicationClassLoader(Thread.currentThread()
            .getContextClassLoader());
    // Kept so declareBean can map a null bean to JavaScript undefined.
    m_UndefinedValue = Context.getUndefinedValue();

    m_Context.setOptimizationLevel(m_OptimizationLevel);
    m_Context.setErrorReporter(m_ErrorReporter);
    
    // Runs last because declareBean needs the context, the undefined value and the scope set
    // above.
    reset();
  }
    
  public void setErrorReporter(ErrorReporter er) {
    m_ErrorReporter = er;
    m_Context.setErrorReporter(m_ErrorReporter);
  }

  /**
   * Replacing the global drops every declared bean and cached wrapper, and it also discards any
   * pushed scopes, since the active scope is reset to the new global.
   */
  public void reset() {
    m_ScriptableCache.clear();
    m_Global = new Global(m_Context);
    m_Scope = m_Global;

    // POPULATE THE GLOBAL SCOPE WITH THE BASIC INFRASTRUCTURE
    // BEANS FOR USE IN JAVASCRIPT
    declareBean("Log", m_ExecLog);
    // Server is declared even when none is registered, so scripts see it as undefined rather than
    // as an unknown name.
    IServer server = Elixir.get(IServer.class);
    if (server != null) {
      declareBean("Server", server);
    } else {
      declareBean("Server", null);
    }
  }

  /**
   * Returns one wrapper per Java object, found by equals/hashCode in the cache. The wrapper is an
   * empty object whose prototype is the wrapped Java object, so properties a script sets stay on
   * the wrapper while reads fall through to the Java members. Its null parent keeps it detached
   * from the active scope.
   */
  public Scriptable toScriptable(Object o) {
    Scriptable ret = m_ScriptableCache.get(o);
    if (ret == null) {
      // Place prototype of this java object in to global scope
      // so that set and get methods are available.
      ret = Context.toObject(o, m_Scope);
      // Create new empty object and set prototype
      Scriptable newScope = m_Context.newObject(ret);
      newScope.setPrototype(ret);
      newScope.setParentScope(null);
      m_ScriptableCache.put(o, newScope);
      ret = newScope;
    }
    return ret;
  }

  public void pushScope() {
    pushScope(new Environment());
  }

  /**
   * Overwrites the parent of s, so names missing from s resolve through the earlier scopes up to
   * the global. Each push should be matched by one popScope.
   */
  public void pushScope(Scriptable s) {
    s.setParentScope(m_Scope);
    m_Scope = s;
  }

  public void popScope() {
    // One pop more than there were pushes moves past the global to its parent.
    m_Scope = m_Scope.getParentScope();
  }

  public Scriptable getScope() {
    return m_Scope;
  }

  /**
   * Always stores on the global scope, not the active one, so the bean stays visible from every
   * pushed scope and survives popScope until reset. Scriptables are stored as they are, and other
   * objects are wrapped against the current scope.
   */
  public void declareBean(String name, Object o) {
    Object value = null;
    if (o == null)
      value = m_UndefinedValue;
    else {
      if (o instanceof Scriptable) {
        value = o;
      } else {
        value = Context.toObject(o, m_Scope);
      }
    }
    m_Global.put(name, m_Global, value);
  }
  
  /**
   * Substitutes a PrivilegedJavaProxy only when o is non-null and asInterface carries
   * WrapWithDoPrivileged. Otherwise o is declared directly.
   */
  public void declareBean(String name, Object o, Class<?> asInterface) {
    Object proxy = null;
    if (o != null 
            && PrivilegedJavaProxy.shouldWrapWithDoPrivileged(asInterface)) {
      proxy = PrivilegedJavaProxy.getProxy(asInterface, o);
      declareBean(name, proxy);
    } else {
      declareBean(name, o);
    }
  }

  public void undeclareBean(String name) {
    // Removes the name from the global only, so a same-named property in a pushed scope still
    // shadows it.
    m_Global.delete(name);
  }

  /**
   * Compiles under the user code source, so the code gets user-script permissions from the
   * security controller, and src names the source in error positions. Syntax errors surface as
   * Rhino exceptions, not ScriptException.
   */
  public CompiledScript compile(String src, String code) {
    return new CompiledScript(m_Context, 
            m_Context.compileString(code, src, 1, m_UserCodeSource));
  }

  public void validate(String src, String code) {
    // Compiles and discards the result, so its only effect is reporting or throwing on bad syntax.
    m_Context.compileString(code, src, 1, m_UserCodeSource);
  }

  public Object call(String name, Object thisObject, Object[] params) throws ScriptException {
    try {
      Scriptable target = null;      
      if (thisObject instanceof Scriptable) {
        target = (Scriptable)thisObject;
      } else {
        target = Context.toObject(thisObject, m_Scope);
      }
      // The lookup walks the active scope and its parents. An undefined name gives Rhino's
      // NOT_FOUND marker, so the cast fails and the failure ends up as a ScriptException.
      Function fn = (Function) m_Scope.get(name, m_Scope);
      Object ret = fn.call(m_Context, m_Scope, target, params);
      if (ret instanceof Wrapper) {
        ret = ((Wrapper)ret).unwrap();
      }
      return ret;
    } catch (WrappedException ex) {
      // WrappedException carries an exception thrown inside Java code that the script called.
      // TerminateException is rethrown bare so callers can stop the run, and any other cause is
      // wrapped.
      Throwable cause = ex.getCause();
      if (cause != null) {
        if (cause instanceof TerminateException) {
          throw (TerminateException)cause;
        } else {
          throw new ScriptException("call error", cause);
        }
      } else {
        throw new ScriptException("call error", ex);
      }
    } catch (TerminateException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ScriptException("call error", ex);
    }
  }
  
  public void execute(String src, String code) throws ScriptException {
    execute(src, code, m_UserCodeSource);
  }

  /**
   * Discards the result, and every Throwable, including a TerminateException, becomes a
   * ScriptException here.
   */
  public void execute(String src, String code, CodeSource codeSource) 
      throws ScriptException {
    try {
      m_Context.evaluateString(m_Scope, code, src, 1, codeSource);
    } catch (JavaScriptException ex) {
      throw new ScriptException("Execute error", ex);
    } catch (Throwable t) {
      throw new ScriptException("Execute error", t);
    }
  }

  public Object evaluate(String src, String code) throws ScriptException {
    return evaluate(src, code, m_UserCodeSource);
  }

  public Object evaluate(String src, String code, CodeSource codeSource) 
      throws ScriptException {
    try {
      Object ret =
              m_Context.evaluateString(m_Scope, code, src, 1, codeSource);
      if (ret instanceof Wrapper) {
        ret = ((Wrapper)ret).unwrap();
      }
      return ret;
    } catch (JavaScriptException ex) {
      throw new ScriptException("Evaluate error", ex);
    } catch (WrappedException ex) {
      // Restores the interrupt flag so code above still sees that the thread was interrupted.
      Throwable ex2 = ex.getWrappedException();
      if (ex2 instanceof InterruptedException) {
        Thread.currentThread().interrupt();
      }
      if (ex2 instanceof TerminateException) {
        throw (TerminateException)ex2;
      } else {
        throw new ScriptException("Evaluate error", ex2);
      }
    } catch (TerminateException ex) {
      throw ex;
    } catch (Throwable t) {
      throw new ScriptException("Evaluate error", t);
    }
  }

  public void setApplicationClassLoader(ClassLoader cl) {
    m_Context.setApplicationClassLoader(cl);
  }

  public void dispose() {
    // Only the wrapper cache is cleared; the context and scopes stay usable, and exiting the
    // context is left to disposeInstance.
    m_ScriptableCache.clear();
  }
  
  public Logger getLog() {
    return m_Log;
  }

  /**
   * The name is tried as a URL first and as a file path otherwise. Any open failure is logged and
   * nothing runs. A file's name is replaced by its canonical path, so error messages show the
   * absolute location.
   */
  public static void processFile(Context cx, Scriptable scope, 
          String filename)
  {
    Reader in = null;

    String nameUsed = filename;
    
    // First we try to find the file using the URLLoader
    if (URLUtil.isURL(nameUsed)) {
      try { 
        InputStream is = URLLoader.getInputStream(nameUsed);
        in = new BufferedReader(new InputStreamReader(is));
      }
      catch (java.io.IOException ex) {
        m_Log.error("processFile(" + nameUsed + ") exception: " +
                  ex.toString());
        return;
      }      
    }
    // The reader is still null only when the name was not a URL, because the URL branch returns on
    // failure.
    if (in == null) {
      // Not a URL, so treat it as a file path
      try
      {
          in = new FileReader(nameUsed);
          nameUsed = new File(nameUsed).getCanonicalPath();
      }
      catch (java.io.IOException ex) {
        m_Log.error("processFile(" + nameUsed + ") exception: " +
                  ex.toString());
        return;
      }
    }
    evaluateReader(cx, scope, in, nameUsed, 1);
  }
  
  public static Object evaluateReader(Context cx, Scriptable scope,
          Reader in, String sourceName,
          int lineno)
  {
    return evaluateReader(cx, scope, in, sourceName, lineno, 
            m_UserCodeSource);
  }
    

  /**
   * Never throws script errors. An EcmaError is logged with its source, line and column, other
   * throwables are logged by message, and undefined is returned. The caller's reader is always
   * closed.
   */
  public static Object evaluateReader(Context cx, Scriptable scope,
                               Reader in, String sourceName,
                               int lineno,
                               CodeSource codeSource)
      throws ThreadDeath
  {
    Object result = Context.getUndefinedValue();

    try
    {
      result = cx.evaluateReader(scope, in, sourceName, lineno, codeSource);
    }
    catch (EcmaError ee) {
      if (ee.sourceName() != null) {
        m_Log.error("Uncaught exception: " + ee.toString() + " in " + 
            ee.sourceName() + ":" +
            ee.lineNumber() + ":" +
            ee.columnNumber() + " (" +
            ee.lineSource() + ")");
      } else {
        m_Log.error("Uncaught exception: " + ee.toString());
      } 
    }
    catch (Throwable ex)
    {
      // ThreadDeath is rethrown so a stopped thread actually ends.
      if (ex instanceof ThreadDeath) {
        throw (ThreadDeath)ex;
      }
      m_Log.error("Exception: " + ex.getMessage());
    }
    finally
    {
        try {
          in.close();
        } catch (java.io.IOException ioe) {
          m_Log.error(ioe.toString());
        }
    }

    return result;
  }

  public static Reader resolveScript(final String name) {
    if (m_Resolver != null) {
      // Runs the resolver under this class's own permissions rather than those of the calling
      // script. The method returns null when no resolver is set or the name is not found.
      return AccessController.doPrivileged(new PrivilegedAction<Reader>() {
		@Override
		public Reader run() {
			return m_Resolver.getReader(name);
		}
      });

    }
    return null;
  }
  
  public static void setResolver(IScriptResolver res) {
    // The resolver is static, so a replacement affects every thread's engine.
    m_Resolver = res;
  }
  
  public static CodeSource getSystemCodeSource() {
    return m_SystemCodeSource;
  }
  
  public static CodeSource getUserCodeSource() {
    return m_UserCodeSource;
  }

  public static SecurityController getSecurityController() {
    return m_SecurityController;
  }
  
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("Scopes: ");
    // Lists the active scope first, then each parent up to the global.
    for (Scriptable s = m_Scope; s != null; s = s.getParentScope()) {
      sb.append(s);
    }
    return sb.toString();
  }
  
  private static ThreadLocal<JavaScriptEngine> m_ThreadEngine =
          new ThreadLocal<JavaScriptEngine>();
  /**
   * Overridden from the system property in the constructor.
   */
  private int m_OptimizationLevel = -1;
  /**
   * One controller shared by all engines and exposed through getSecurityController.
   */
  private static RhinoSecurityController m_SecurityController =
          new RhinoSecurityController();
  /**
   * Separate user and system code sources let the security controller tell ordinary user scripts
   * from system scripts.
   */
  private static CodeSource m_UserCodeSource;
  private static CodeSource m_SystemCodeSource;

  private static RepertoireClassShutter m_ClassShutter;

  static {
    try {
      m_UserCodeSource = new CodeSource(
              new URL(JAVASCRIPT_CODESOURCE_USER), 
              new Certificate[0]);
      m_SystemCodeSource = new CodeSource(
              new URL(JAVASCRIPT_CODESOURCE_SYSTEM), 
              new Certificate[0]);      
    } catch (MalformedURLException e) {
    }

    m_ClassShutter = new RepertoireClassShutter();
    // Hidden classes are matched by exact full name and are refused to scripts; every other class
    // stays visible.
    m_ClassShutter.hideClass("com.alvator.arch.license.ILicense");
    m_ClassShutter.hideClass("com.alvator.arch.license.License");
    m_ClassShutter.hideClass("com.alvator.repository.SecureRepository");
  }
  
  private Context m_Context;
  private Object m_UndefinedValue;
  private Scriptable m_Global;  // the global scope
  private Scriptable m_Scope;   // the active scope
  /**
   * Maps Java objects to the wrappers built by toScriptable.
   */
  private Map<Object, Scriptable> m_ScriptableCache;
  /**
   * Default reporter for each new engine; setErrorReporter replaces it.
   */
  private ErrorReporter m_ErrorReporter = new ErrorHandler();
  
  private static IScriptResolver m_Resolver;
  
  private static Logger m_Log;
  private static ILogger m_ExecLog;

  /**
   * Reads the named file from the Repository registered with Elixir, decoding with the platform
   * default charset. It returns null when there is no repository, no such file, or the stream
   * fails to open.
   */
  private static class DefaultScriptResolver implements IScriptResolver {
    public Reader getReader(String name) {
      Repository r = Elixir.get(Repository.class);
      if (r != null) {
        FileObject fo = r.getFile(name);
        if (fo != null)
          try {
            return new InputStreamReader(fo.getInputStream());
          } catch (IOException e) {
            // unreadable file: fall through and return null
          }
      }
      return null;
    }
  }
  
  static {
    // Static initializers run in textual order, so this block runs after the code sources and
    // shutter are built and before any engine's reset declares Log. The Log bean is always proxied
    // here, whatever annotations ILogger carries.
    m_Resolver = new DefaultScriptResolver();
    m_Log = Logger.getLogger(JavaScriptEngine.class);
    Logger execLog = Logger.getLogger("JavaScript.Execution");
    LoggerProxy proxy = new LoggerProxy(execLog);
    m_ExecLog = PrivilegedJavaProxy.getProxy(ILogger.class, proxy);
  }  
}
