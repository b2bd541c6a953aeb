/*
 * Defines a checked exception carrying a message and an optional cause. toString adds the cause's
 * details, giving the error name, message, line, column and source text when the cause is a Rhino
 * EcmaError.
 */
package com.alvator.js;

import org.mozilla.javascript.EcmaError;

public class ScriptException extends Exception {
  private static final long serialVersionUID = 1L;

  public ScriptException(String msg) {
    this(msg, null);
  }
  
  /**
   * The cause is kept in its own field rather than passed to super, and getCause returns it.
   */
  public ScriptException(String msg, Throwable ex) {
    super(msg);
    m_Throwable = ex;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(getMessage());
    sb.append('\n');
    if (m_Throwable instanceof EcmaError) {
      EcmaError err = (EcmaError)m_Throwable;
      sb.append(err.getName() + " : " + err.getMessage());
      sb.append("\n");
      sb.append("line: " + err.lineNumber() +
                " col: " + err.columnNumber() +
                " text: " + err.lineSource());
    } else if (m_Throwable != null) {
      sb.append(m_Throwable);
    } 
    return sb.toString();
  }
  
  public Throwable getCause() {
    return m_Throwable;
  }

  private Throwable m_Throwable;
}
