/*
 * Replaces ${...} placeholders in a string, resolving each from a script environment attribute, a
 * caller-supplied lookup, script evaluation, the placeholder's own default or a system property,
 * and lists the placeholders a string declares. substitute walks the matches from ParamMatcher in
 * order, copying the literal text between them and appending each resolved value. Names starting
 * with @ or = are resolved specially and left out of extracted parameter lists.
 */
package com.alvator.v2.param

import java.util.regex.Pattern
import com.alvator.v2.System
import com.alvator.v2.script.{ScriptEngine, ScriptEnv}

import org.apache.log4j.Logger

object Substitution {
  /**
   * Group 1 is the text before the first '<', so "host<db,net>" resolves as "host".
   */
  private val NAME_REGEXP = """([^<]+)<([^>]+)>(.*)"""
  val NAME_PATTERN = Pattern.compile(NAME_REGEXP)
  private val m_JSLog = Logger.getLogger("JavaScript")

  type PFSS = PartialFunction[String, String]

  def substitute(s: String, map: PFSS): String =
    substitute(s, map, None)

  /**
   * A null input gives null, and a string without "${" is returned as it is.
   */
  def substitute(s: String, map: PFSS, env: Option[ScriptEnv]): String = s match {
    case null => null
    case x if x.contains("${") =>
      val sb = new StringBuilder
      var prev = 0
      val matches = ParamMatcher.matches(s)
      for (m <- matches) {
        ignoreDependencies(m.param.name) match {
          // @name: attribute taken from the script environment
          case name if name.startsWith("@") =>
            // With no environment, or an undefined or null attribute, the placeholder adds nothing
            // to the output.
            if (prev < m.start) sb.append(s.substring(prev, m.start))
            env.foreach { e =>
              val attr = name.substring(1)
              if (e.isDefinedAt(attr)) {
                val value = e(attr).asInstanceOf[String]
                if (value != null) sb.append(value)
              }
            }
          // =code: evaluated as a script unless the map supplies it
          case name if name.startsWith("=") =>
            if (prev < m.start) sb.append(s.substring(prev, m.start))
            val evalFn: PFSS = { case x => evaluate(x.substring(1)) }
            // The map is asked first with the full name, "=" included; only when it is not defined
            // there does the code after "=" go to evaluate.
            val value = map.orElse(evalFn)(name)
            if (value != null) sb.append(value)
          case name =>
            val defaultValue: PFSS = {
               // For "port" with default "80" and no map entry, the result is "80"; with no
               // default, the system property decides, and null appends nothing.
               case x => if (m.param.defaultValue.length() > 0) m.param.defaultValue else System.property(name).getOrElse(null)
            }
            val value = map.orElse(defaultValue)(name)
            if (prev < m.start) sb.append(s.substring(prev, m.start))
            if (value != null) sb.append(value)
        }
        prev = m.end
      }
      // Keeps the text after the last placeholder.
      sb.append(s.substring(prev))
      sb.toString
    case x => x
  }

  def substitute(in: Map[String, String], map: Map[String, String]): Map[String, String] = {
    val result = Map.empty[String, String]
    // Keys stay unchanged; each value is substituted against the same map.
    result ++ (for ((k, v) <- in) yield (k, substitute(v, map)))
  }

  def extractAllParameters(in: Seq[String]): Seq[Parameter] = {
    in.flatMap { extractParameters _ }
  }

  def extractParameters(s: String): Seq[Parameter] = {
    val matches = ParamMatcher.matches(s)
    (matches filter { p => !hiddenParameter(p.param.name) }) map { p => p.param }
  }

  private def hiddenParameter(s: String): Boolean = s.startsWith("=") || s.startsWith("@")

  // strips the dependency list from a name of the form name<deps>
  private def ignoreDependencies(name: String): String = {
    if (name.indexOf('<') >= 0) {
      val n = NAME_PATTERN.matcher(name)
      if (n.find()) {
        return n.group(1)
      }
    }
    name
  }

  private def evaluate(code: String) = try {
    // A script error is logged and yields null, so the placeholder is dropped rather than failing
    // the whole substitution.
    ScriptEngine.eval(code) match {
      case null => null
      case ret => String.valueOf(ret)
    }
  } catch {
    case e: Exception =>
      m_JSLog.error("Script error in getValue(" + code + "): " + e, e)
      null
  }
}

trait ParameterHolder {
  def extractParameters: Seq[Parameter]
}
