/*
 * Tests the Elixir registry: a class registered for a type is built on the first get and then
 * reused, getAll returns every registration whose type fits the asked type, and error, warning and
 * user-error calls go to whichever IErrorHandler instance is registered. All tests share Elixir's
 * global registry and the mutable created counter in the companion object, so the counter check
 * relies on Counted being built nowhere else.
 */
package com.alvator.arch

import org.junit.Test
import org.junit.Assert._

import scala.collection.JavaConverters._

object ElixirTest {
  trait Tab
  trait Other
  /**
   * Counts Counted constructions so the first test can show that creation waits for the first get
   * and happens exactly once.
   */
  var created = 0
  class Counted extends Other { created += 1 }
  class TabA extends Tab
  class TabB extends Tab
}

class ElixirTest {
  import ElixirTest._

  @Test def registeredClassIsCreatedLazilyOnceAndUnregisteredIsNull() {
    assertNull(Elixir.get(classOf[Other]))
    Elixir.register(classOf[Other], classOf[Counted])
    // Registering the class builds nothing yet; the instance first appears on the get below.
    assertEquals(0, created)
    val first = Elixir.get(classOf[Other])
    assertSame(first, Elixir.get(classOf[Other]))
    assertEquals(1, created)
  }

  @Test def getAllFindsEveryRegistrationAssignableToTheType() {
    val b = new TabB
    Elixir.register(classOf[TabA], classOf[TabA])
    Elixir.registerInstance(classOf[TabB], b)
    // The same instance b is registered under both TabB and Tab.
    Elixir.registerInstance(classOf[Tab], b)
    val all = Elixir.getAll(classOf[Tab]).asScala.toList
    // Two results, TabA and b, show that b is returned once even though it sits under two keys.
    assertEquals(2, all.size)
    assertTrue(all.exists(_.isInstanceOf[TabA]))
    assertTrue(all.exists(_ eq b))
  }

  @Test def errorsGoToTheRegisteredHandler() {
    val seen = new StringBuilder
    val h = new IErrorHandler {
      def error(msg: String) { seen ++= "E:" + msg }
      def error(msg: String, t: Throwable) { seen ++= "T:" + msg }
      def userError(msg: String) { seen ++= "U:" + msg }
      def warn(msg: String) { seen ++= "W:" + msg }
      def info(msg: String) {}
      def setProgress(s: String) {}
    }
    Elixir.registerInstance(classOf[IErrorHandler], h)
    try {
      Elixir.error("a"); Elixir.error("b", new Exception); Elixir.userError("c"); Elixir.warn("d")
      assertEquals("E:aT:bU:cW:d", seen.toString)
    } finally Elixir.registerInstance(classOf[IErrorHandler], null)
    Elixir.error("logged only")
    // The builder is unchanged, so the message sent with no handler registered never reached h.
    assertEquals("E:aT:bU:cW:d", seen.toString)
  }
}
