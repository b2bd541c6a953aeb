/*
 * Helpers for copying streams, loading bytes and filling text templates. The byte-stream methods
 * hand off to the RichIO extensions. The reader-to-writer copy goes line by line. substitute
 * converts a Java map to a Scala map for Template.
 */
package com.alvator.opc

import java.io._
import scala.collection.JavaConversions._
import com.alvator.v2.RichIO._
import com.alvator.v2.param.Template

object OPCUtil {
  @throws(classOf[IOException])
  def copyStream(is:InputStream,os:OutputStream):Unit = is.copyTo(os)

  @throws(classOf[IOException])
  def loadBytes(is:InputStream):Array[Byte] = is.contents()

  @throws(classOf[IOException])
  def copyStream(r:Reader,w:Writer,trim:Boolean):Unit = {
    val br = r.buffered
    val pw = new PrintWriter(w.buffered)
    br.foreach { line => if (trim) pw.println(line.trim) else pw.println(line) }
    // The PrintWriter wraps a buffered writer, so flush pushes pending lines into w; w itself is
    // not closed.
    pw.flush()
  }

  def substitute(text:String,substitution:java.util.Map[String,String]):String =
      Template(text).substitute(mapAsScalaMap(substitution))
}
