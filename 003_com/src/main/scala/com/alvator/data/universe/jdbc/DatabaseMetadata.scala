/*
 * Quotes dotted SQL identifiers part by part; input already starting with a quote is returned
 * unchanged.
 */
package com.alvator.data.universe.jdbc

class DatabaseMetadata {

  def quote(s: String): String =
    if(s.startsWith("\""))
      s
    else
      s.split("\\.") map { x => "\"" + x.replace("\"", "\"\"") + "\"" } mkString "."
}
