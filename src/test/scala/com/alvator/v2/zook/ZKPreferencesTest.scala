/*
 * Runs the preferences command line three times (set hosts, timeout and two domain keys; remove
 * one; display) and checks the printed lines and the key lookup.
 */
package com.alvator.v2.zook

import java.io.ByteArrayOutputStream

import org.junit.Test
import org.junit.Assert._

class ZKPreferencesTest {
  ZKTestServer.start()   // points the preference roots at a temp folder

  @Test def setsHostsTimeoutAndDomainKeysThenDisplaysThem() {
    ZKPreferences.main(Array("--hosts", "localhost:2999", "--timeout", "4000", "--add", "prefdomain", "secret", "--add", "gone", "x"))
    // Removal is a separate call, so the display below shows what the stored preferences keep
    // between calls.
    ZKPreferences.main(Array("--remove", "gone"))
    val out = new ByteArrayOutputStream
    // Only the display call's output is captured, because Console.withOut redirects Scala's
    // println for this block alone.
    Console.withOut(out) { ZKPreferences.main(Array("--display")) }
    val text = out.toString("UTF-8")
    assertTrue(text, text.contains("hosts=localhost:2999"))
    assertTrue(text, text.contains("timeout=4000"))
    assertTrue(text, text.contains("domain.prefdomain=secret"))
    assertFalse(text, text.contains("domain.gone"))
    assertEquals("secret", ZKPreferences.key("prefdomain"))
  }
}
