/*
 * Wraps parameter text in one of two forms: a FixedTemplate, which returns its text unchanged and
 * reports no parameters, or a DynamicTemplate, which hands extraction and substitution to
 * Substitution. Template.apply picks the form, so callers can call substitute with a map, a
 * ScriptEnv or both without checking which kind they hold.
 */
package com.alvator.v2.param

import com.alvator.v2.script.ScriptEnv

object Template {
  /**
   * Shared instance that apply returns for the empty string.
   */
  val Empty = FixedTemplate("")

  // Only text containing "${" needs substitution
  def apply(value: String): Template =
    // For example, "a${b}" becomes a DynamicTemplate and "plain" a FixedTemplate.
    if (value == "") Empty
    else if (value.contains("${")) DynamicTemplate(value)
    else FixedTemplate(value)
}

trait Template extends ParameterHolder {
  def value: String

  def extractParameters: Seq[Parameter]

  def substitute(map: PartialFunction[String, String]): String

  def substitute(env: ScriptEnv): String

  def substitute(map: PartialFunction[String, String], env: ScriptEnv): String

  def substitute(map: PartialFunction[String, String], env: Option[ScriptEnv]): String
}

case class FixedTemplate(value: String) extends Template {

  def extractParameters: Seq[Parameter] = Nil

  def substitute(map: PartialFunction[String, String]): String = value

  def substitute(env: ScriptEnv): String = value

  def substitute(map: PartialFunction[String, String], env: ScriptEnv): String = value

  def substitute(map: PartialFunction[String, String], env: Option[ScriptEnv]): String = value
}

case class DynamicTemplate(value: String) extends Template {

  def extractParameters: Seq[Parameter] = Substitution.extractParameters(value)

  def substitute(map: PartialFunction[String, String]): String = Substitution.substitute(value, map, None)

  /**
   * An empty Map is passed, so only the env can supply values.
   */
  def substitute(env: ScriptEnv): String = Substitution.substitute(value, Map.empty, Some(env))

  def substitute(map: PartialFunction[String, String], env: ScriptEnv): String = Substitution.substitute(value, map, Some(env))

  def substitute(map: PartialFunction[String, String], env: Option[ScriptEnv]): String = Substitution.substitute(value, map, env)
}
