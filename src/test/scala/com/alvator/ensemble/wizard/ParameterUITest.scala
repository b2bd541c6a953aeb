/*
 * Checks that ParameterUI writes each parameter's default into a map through populateProperties,
 * turns a choice default into one of its options, leaves out the elixir.report.ds.user name, and
 * substitutes ${name} references.
 */
package com.alvator.ensemble.wizard

import java.util.{Arrays, HashMap}

import com.alvator.data2.Parameter
import org.junit.Test
import org.junit.Assert._

class ParameterUITest {
  @Test def thePromptFillsDefaultsPicksChoicesAndHidesReservedNames() {
    val params = Arrays.asList(
      new Parameter("city", "choice(Paris,Rome)", "[2]"),
      new Parameter("n", "", "5"),
      new Parameter("elixir.report.ds.user", "", "x"))
    val ui = new ParameterUI(params, null)
    val values = new HashMap[String, String]()
    ui.populateProperties(values)
    // The default "[2]" on choice(Paris,Rome) gives Rome, so the bracketed number counts options
    // from one.
    assertEquals("Rome", values.get("city"))
    assertEquals("5", values.get("n"))
    assertFalse(values.containsKey("elixir.report.ds.user"))
    assertEquals("Rome 5", ui.substitute("${city} ${n}"))
  }
}
