/*
 * Renders a line-based template from a Reader into a Writer, looking up values through a
 * string-to-string partial function. Each line is handled by its prefix: "$key" writes one escaped
 * value, "#ifdef", "#ifndef", "#else" and "#endif" switch a single boolean pass flag, "#include"
 * renders another WebTree resource into the same writer, and any other line goes through Template
 * substitution. Lines are written only while the flag is true. The String overload wraps the input
 * in readers and returns what was collected.
 */
package com.alvator.v2.webapp

import com.alvator.v2.ARM
import com.alvator.v2.param.Template

object Reply {
  import java.io.{BufferedReader,Reader,StringReader,StringWriter,Writer}

  type PFSS = PartialFunction[String,String]

  def sendHtml(r: Reader, w: Writer, pfss: PFSS) = process(r,w,pfss,true)

  /**
   * The default initialPass of true means output starts enabled until a directive turns it off.
   */
  def process(in: String, pfss: PFSS, initialPass: Boolean = true): String = {
    val w = new StringWriter
    processLine(new BufferedReader(new StringReader(in)), w, pfss, initialPass)
    w.toString
  }

  import annotation.tailrec
  def process(r: Reader, w: Writer, pfss: PFSS, initialPass: Boolean): Unit = {
    // An existing BufferedReader is reused so that no second buffer sits between readLine and the
    // source.
    val br = r match {
      case b: BufferedReader => b
      case x => new BufferedReader(x)
    }
    processLine(br, w, pfss, initialPass)
    w.flush
  }
  @tailrec
  private def processLine(br: BufferedReader, w: Writer, pfss: PFSS, pass: Boolean): Unit = {//TODO break this thing up a bit
    br.readLine match {
      case null =>
      // This case writes the value only while pass is true.
      case line if line.startsWith("$") && pass =>
        // a "$key" line writes the escaped value
        val key = line.substring(1).trim
        if (pfss isDefinedAt key)
          w append safeOutput(pfss(key))
        w append '\n'
        processLine(br, w, pfss, pass)
      // The new flag replaces the current one rather than combining with it, so "#ifdef" lines do
      // not nest.
      case line if line.startsWith("#ifdef ") => processLine(br, w, pfss, pfss isDefinedAt line.substring(7).trim)
      case line if line.startsWith("#ifndef ") => processLine(br, w, pfss, !(pfss isDefinedAt line.substring(8).trim))
      // After "#ifdef x" with x undefined, pass is false, so "#else" turns output on for the lines
      // that follow.
      case line if line.startsWith("#else") => processLine(br, w, pfss, !pass)
      // "#endif" sets the flag to true whatever came before.
      case line if line.startsWith("#endif") => processLine(br, w, pfss, true);
      case line if line.startsWith("#include ") && pass =>
        val name = line.substring(9)
        if (WebTree exists name)
          // The nested render shares this writer and partial function, and ARM closes the included
          // reader once it finishes.
          ARM run { arm =>
            val reader = arm manage WebTree.reader(name)
            sendHtml(reader, w, pfss)
          }
        processLine(br, w, pfss, pass)
      case line if pass =>
        w append Template(line).substitute(pfss)
        w append '\n'
        processLine(br, w, pfss, pass)
      // While pass is false, every line that is not a directive is dropped, including "$" and
      // "#include" lines.
      case _ => processLine(br, w, pfss, pass)
    }
  }

  /**
   * "&" is replaced first so the entities added after it are not escaped again, e.g. "a<b" gives
   * "a&lt;b".
   */
  def safeOutput(s: String) =
    s replace ("&", "&amp;") replace ("<", "&lt;") replace (">", "&gt;") replace ("\"", "&quot;") replace ("+", "{plus}") replace ("%", "{percent}")
}
