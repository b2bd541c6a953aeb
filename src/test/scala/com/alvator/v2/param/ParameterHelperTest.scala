/*
 * Checks that ParameterHelper.getLookup splits a lookup expression into source, column and named
 * params, and that the final ")" closes the lookup while the value f(x) keeps its own parenthesis.
 */
package com.alvator.v2.param

import org.junit.Test
import org.junit.Assert._

class ParameterHelperTest {
  @Test def aLookupKeepsTheClosingParenthesisOfItsLastValue() {
    val info = ParameterHelper.getLookup("lookup(sales,region,filter=f(x))")
    assertEquals("sales", info.source)
    assertEquals("region", info.column)
    assertEquals("f(x)", info.params("filter"))
  }
}
