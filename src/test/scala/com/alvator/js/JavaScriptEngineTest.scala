package com.alvator.js

import org.junit.Test
import org.junit.Assert._

class JavaScriptEngineTest {
  @Test def scriptsEvaluateCompileAndRunInAScopeAndErrorsBecomeScriptExceptions() {
    val engine = JavaScriptEngine.getInstance()
    try {
      assertEquals(3, engine.evaluate("t", "1 + 2").asInstanceOf[Number].intValue)
      engine.declareBean("list", new java.util.ArrayList[String]())
      val script = engine.compile("c", "list.add('a'); list.size()")
      assertEquals(1, script.eval(engine.getScope).asInstanceOf[Number].intValue)
      assertEquals(2, script.eval(engine.getScope).asInstanceOf[Number].intValue)
      try { engine.evaluate("bad", "this is not javascript"); fail() }
      catch { case _: ScriptException => }
    } finally JavaScriptEngine.disposeInstance()
  }

  @Test def theClassShutterHidesTheClassesItIsGiven() {
    val shutter = new RepertoireClassShutter
    shutter.hideClass("java.io.File")
    assertFalse(shutter.visibleToScripts("java.io.File"))
    assertTrue(shutter.visibleToScripts("java.lang.String"))
  }
}
