/*
 * Renders maps, key/value pair lists and JSONable values as JSON object text, recursing into
 * nested values; map entries are sorted by key so output order is stable.
 */
package com.alvator.v2.util

object JSONFormatter {
  def build(obj: JSONable): String = obj.toJSON

  /**
   * For example, Map("b" -> 1, "a" -> "x") gives {"a": "x","b": 1}.
   */
  def build(map: Map[String, Any]): String = build(map.toList.sortBy(_._1))

  def build(list: List[(String, Any)]): String =
    list.map(p => build(p)).mkString("{", ",", "}")

  private def build(pair: (String, Any)): String =
    quote(pair._1) + ": " + build(pair._2)

  private def build(any: Any): String = any match {
    case t: String                 => quote(t)
    case t: java.lang.Number       => t.toString
    case t: Boolean                => t.toString
    case t: List[(String, Any)]    => build(t)
    case t: Map[String, Any]       => build(t)
    case t: JSONable               => t.toJSON
    // Any other value, including null, is written as null.
    case _                         => "null"
  }

  def quote(s: String): String = "\"" + str(s) + "\""
  def str(s: String): String =
    """[\x00-\x1f]""".r.replaceAllIn(s.replace("\\", "\\\\")
      .replace("\"", "\\\"")
      .replace("\t", "\\t")
      .replace("\n", "\\n")
      .replace("\r", "\\r"),
      m => scala.util.matching.Regex.quoteReplacement("\\u%04x".format(m.matched.charAt(0).toInt)))
  def escape(s: String): String = s.replace("'", "\\\'")
}
