/*
 * Checks that VariableSubstitution replaces ${name} with map values, leaves unknown names as
 * written, and returns an unclosed ${ as text.
 */
package com.alvator.util

import org.junit.Test
import org.junit.Assert._

class VariableSubstitutionTest {
  private val values = new java.util.HashMap[String, String]()
  values.put("a", "1"); values.put("b", "two")

  @Test def knownVariablesAreReplacedUnknownOnesStay() {
    assertEquals("1-two-${c}", VariableSubstitution.substitute("${a}-${b}-${c}", values))
  }

  /**
   * The 5000 ms timeout turns an endless scan into a failed test.
   */
  @Test(timeout = 5000) def anUnterminatedVariableIsLeftAsTextInsteadOfLoopingForever() {
    assertEquals("1 ${b", VariableSubstitution.substitute("${a} ${b", values))
  }
}
