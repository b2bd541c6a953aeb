/*
 * Rhino reports compile and run problems to these methods: warnings only go to the log4j log,
 * while error throws at once, so a script stops at its first error.
 */
package com.alvator.js;

import org.apache.log4j.Logger;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;

/**
 * Logs warnings; errors become EvaluatorExceptions, so they reach the caller as ScriptExceptions.
 */
public class ErrorHandler implements ErrorReporter {
  public void warning(String message, String sourceName, int line, String lineSource,
          int lineOffset) {
    // lineSource and lineOffset are left out of the log line.
    m_Log.warn(sourceName + ":" + line + ": " + message);
  }

  public void error(String message, String sourceName, int line, String lineSource,
          int lineOffset) {
    throw runtimeError(message, sourceName, line, lineSource, lineOffset);
  }

  public EvaluatorException runtimeError(String message, String sourceName, int line,
          String lineSource, int lineOffset) {
    return new EvaluatorException(message, sourceName, line, lineSource, lineOffset);
  }

  private static final Logger m_Log = Logger.getLogger(ErrorHandler.class);
}
