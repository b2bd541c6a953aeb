package com.alvator.js;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Wrapper;

/**
 * A script compiled once by JavaScriptEngine.compile and run many times in a given scope.
 */
public class CompiledScript {
  public CompiledScript(Context cx, Script script) {
    m_Context = cx;
    m_Script = script;
  }

  /**
   * Runs the script in the scope; a wrapped Java result is unwrapped.
   */
  public Object eval(Scriptable scope) throws ScriptException {
    try {
      Object ret = m_Script.exec(m_Context, scope);
      if (ret instanceof Wrapper) {
        ret = ((Wrapper)ret).unwrap();
      }
      return ret;
    } catch (RuntimeException ex) {
      throw new ScriptException("Evaluate error", ex);
    }
  }

  private final Context m_Context;
  private final Script m_Script;
}
