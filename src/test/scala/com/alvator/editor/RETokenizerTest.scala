/*
 * Runs RETokenizer over one line of JavaScript and collects each token's position, type name and
 * text until nextToken returns null; spaces, '=', ';' and the line break yield no token.
 */
package com.alvator.editor

import org.junit.Test
import org.junit.Assert._

class RETokenizerTest {
  @Test def theFirstMatchingTypeWinsAndUnmatchedTextIsSkipped() {
    val types = new REJavaScriptTypes
    val tk = new RETokenizer(types, "var s = 'a b'; // x\n12.5")
    val tokens = Iterator.continually(tk.nextToken()).takeWhile(_ != null).map(t => (t.getPos, t.getType.name, t.getText)).toList
    assertEquals(List((0, "atom", "var"), (4, "atom", "s"), (8, "text", "'a b'"), (15, "comment", "// x"), (20, "number", "12.5")), tokens)
    assertTrue(types.isKeyword("var"))
  }
}
