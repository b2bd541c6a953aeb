/*
 * Accepts records for which a JavaScript condition evaluates to Boolean true. setSchema
 * substitutes context parameters into the script, compiles it once and builds a record scope over
 * the schema. accept loads each record's data into that scope and evaluates the compiled script,
 * so setSchema must run first.
 */
package com.alvator.data2.datasource.filter;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.PushContext;
import com.alvator.data2.RecordScope;
import com.alvator.js.CompiledScript;
import com.alvator.js.JavaScriptEngine;
import com.alvator.js.ScriptException;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Scriptable;

public class JavaScriptFilter implements Filter {

  public static final String TYPE = "JavaScript";


  public JavaScriptFilter(String script) {
    assert script != null;
    m_Script = script;
  }

  /**
   * Takes effect only if set before setSchema; otherwise the engine's own scope becomes the
   * parent.
   */
  public void setBaseScope(Scriptable s) {
    m_BaseScope = s;
  }

  public String getName() {
    return "";
  }

  public String getType() {
    return TYPE;
  }

  public String getValue() {
    return m_Script;
  }

  public void buildParameters(ArgumentMap map) {
    map.extractParameters(m_Script);
  }

  public void setSchema(PushContext cxt, DataSchema schema)
    throws DataException {
    m_SubstitutedScript = cxt.substitute(m_Script);
    JavaScriptEngine engine = JavaScriptEngine.getInstance();
    m_CompiledScript = engine.compile("Filter", m_SubstitutedScript);
    m_Scope = new RecordScope(schema);
    m_Scope.setContext(cxt);
    if (m_BaseScope != null) {
      m_Scope.setParentScope(m_BaseScope);
    }
    else {
      m_Scope.setParentScope(engine.getScope());
    }
  }

  public boolean accept(DataRecord rec) {
    m_Scope.setData(rec.getData());
    boolean result;
    try {
      // Only Boolean TRUE counts: a truthy string, a number or a null result rejects the record.
      result = Boolean.TRUE.equals(m_CompiledScript.eval(m_Scope));
    }
    catch (ScriptException ex) {
      m_JSLog.error("Script error: " + m_SubstitutedScript, ex);
      // A script error is logged and the record is accepted, so the push continues instead of
      // failing.
      result = true;
    }
    return result;
  }

  private static final Logger m_Log = Logger.getLogger(JavaScriptFilter.class);
  private static final Logger m_JSLog = Logger.getLogger("JavaScript");

  protected final String m_Script;
  protected String m_SubstitutedScript;
  protected CompiledScript m_CompiledScript;
  protected RecordScope m_Scope;
  protected Scriptable m_BaseScope;
}
