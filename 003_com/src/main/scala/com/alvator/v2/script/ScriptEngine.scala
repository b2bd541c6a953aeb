package com.alvator.v2.script

import org.mozilla.javascript.{Context, Undefined}

/**
 * Evaluates JavaScript (Rhino) in a fresh scope of the safe standard objects. A whole number
 * comes back as a Long, undefined as null.
 */
object ScriptEngine {
  def eval(code: String): Any = {
    val cx = Context.enter()
    try {
      val scope = cx.initSafeStandardObjects()
      cx.evaluateString(scope, code, "eval", 1, null) match {
        case u if u == Undefined.instance => null
        case n: java.lang.Number if n.doubleValue == n.longValue => n.longValue
        case r => Context.jsToJava(r, classOf[Object])
      }
    } finally Context.exit()
  }
}
