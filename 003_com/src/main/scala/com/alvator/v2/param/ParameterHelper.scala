/*
 * Orders parameters by dependency and parses choice and lookup settings. sort places each
 * parameter after the names it depends on, while getChoices and getLookup strip the wrapper, split
 * on unescaped commas and then remove the escaping backslashes.
 */
package com.alvator.v2.param

import collection.mutable.ListBuffer

import com.alvator.v2.LoggingHelper
import com.alvator.v2.form._

object ParameterHelper extends LoggingHelper {

  // Orders parameters so that each one comes after the parameters it depends on
  def sort(params: Seq[Parameter]): Seq[Parameter] = {
    // Parameters with no dependencies keep their input order and lead the result.
    val (simple, complex) = params.partition(_.dependencies.isEmpty)

    if (complex.isEmpty) {
      simple
    }
    else {
      val buffer = ListBuffer[Parameter]()
      var remaining = complex

      buffer ++= simple

      while (true) {
        val base = buffer.map(_.name).toSet
        // Each pass admits those whose dependency names are all already placed, e.g. b needing a
        // enters once a is placed.
        val (s, c) = remaining.partition(_.dependencies.subsetOf(base))

        if (s.nonEmpty || c.isEmpty) {
          buffer ++= s

          if (c.isEmpty) {
            return buffer.toList
          }
          else {
            remaining = c
          }
        }
        else {
          // A pass that places nothing means cycles or unknown names, so the rest are appended
          // unsorted.
          warn(s"Can't fully sort these parameters: ${c.map(_.name).mkString(",")}")
          buffer ++= c

          return buffer.toList
        }
      }

      Nil
    }
  }

  def getChoices(choice: String): Array[String] =
  {
    val buff = trimChoice(choice.trim)
    // split on commas that are not escaped with a backslash
    val parts = buff.split("(?<=[^\\\\])[\\,]")

    // remove the escaping backslashes
    parts.map {
      part => part.replaceAll("[\\\\](.)","$1")
    }
  }

  def getLookup(lookup: String): LookupInfo = {
    val buff = trimLookup(lookup.trim)
    val parts = buff.split("(?<=[^\\\\])[\\,]")
    val splits = parts.map {
      part => part.replaceAll("[\\\\](.)","$1")
    }
    val (base, extras) = splits.splitAt(2)
    // A part without "=" maps to "", and a later duplicate key replaces an earlier one.
    val params = extras.foldLeft(Map.empty[String,String]){(map,item) => map + keyValue(item)}

    // Fewer than two parts makes base(1) throw.
    new LookupInfo(base(0),base(1),params)
  }

  private def trimChoice(s1: String): String = {
    val s2 = if (s1.startsWith("choice(")) trimChoice(s1.substring(7)) else s1
    val s3 = if (s2.endsWith(")")) s2.substring(0, s2.length-1) else s2

    s3
  }

  private def trimLookup(s1: String): String = {
    val s2 = if (s1.startsWith("lookup(")) s1.substring(7) else s1
    val s3 = if (s2.endsWith(")")) s2.substring(0, s2.length-1) else s2

    s3
  }

  /**
   * Splits at the first "=", so a value may contain "=".
   */
  private def keyValue(s: String): (String, String) = {
    val idx = s.indexOf("=")
    if (idx < 0) {
      (s,"")
    }
    else {
      (s.substring(0,idx),s.substring(idx+1))
    }
  }
}
