/*
 * Checks Diff when the new list only appends after the last common element.
 */
package com.alvator.v2.diff

import org.junit.Test
import org.junit.Assert._

class DiffTest {
  @Test def elementsAfterTheLastMatchAreOnlyAdded() {
    // "c" sits at index 2 of the new list, hence Span(2, 2).
    assertEquals(List(Difference(Span(2, -1), Span(2, 2))), Diff(List("a", "b"), List("a", "b", "c")))
  }
}
