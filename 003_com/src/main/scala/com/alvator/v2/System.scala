/*
 * Wraps JVM system property lookups as Option, default or exception, and reads key=value files
 * kept in the .alvator directory under user.home. loadMap skips comments and blank lines, and the
 * overload of loadProperties with defaults first writes the given text when the file is absent.
 */
package com.alvator.v2

import java.io.File

object System {
  import RichIO._

  def property (name: String) = {
    val ret = java.lang.System.getProperty(name)
    if (ret == null) None else Some(ret)
  }

  def propertyOrElse (name: String, default: String) = {
    val ret = java.lang.System.getProperty(name)
    if (ret == null) default else ret
  }

  def propertyOrFail (name: String) = {
    val ret = java.lang.System.getProperty(name)
    // Callers get either the value or an IllegalStateException naming the key, never null.
    if (ret == null) throw new IllegalStateException ("Missing System property: " + name)
    ret
  }

  def exit (code: Int) = java.lang.System.exit(code)

  def loadProperties (filename: String): scala.collection.immutable.Map[String, String] = { 
    val map = new collection.mutable.HashMap[String, String]

    val userHome = new File(java.lang.System.getProperty("user.home"))
    val elxProps = userHome / ".alvator" / filename

    // A missing file yields an empty map and creates nothing on disk.
    if (elxProps.exists) loadMap(elxProps) else Map.empty[String, String]
  }

  def loadProperties (filename: String, defaults: String): scala.collection.immutable.Map[String, String] = { 
    val map = new collection.mutable.HashMap[String, String]
    val userHome = new File(java.lang.System.getProperty("user.home"))
    val elxProps = userHome / ".alvator" / filename

    // Only a missing file gets the defaults, so an existing file is read as is even if it lacks
    // keys the defaults define.
    if (!elxProps.exists) writeDefaults (elxProps, defaults)
    loadMap(elxProps)
  }

  def propertiesFile (filename: String): File = {
    val userHome = new java.io.File(java.lang.System.getProperty("user.home"))
    userHome / ".alvator" / filename
  }

  private def writeDefaults (file: File, defaults: String): Unit = {
    // Creates the .alvator directory first, because FileOutputStream fails when the parent
    // directory is absent.
    file.getParentFile.mkdirs
    ARM.run { implicit arm => {
      val out = arm.manage(file.output.utf8) // enrichOS is implicit
      out.append (defaults)
    }}
  }

  private def loadMap(file: File): scala.collection.immutable.Map[String, String] = { 
    import RichString._
    // Only a "#" in the first column marks a comment, so "  # x" is kept.
    def validLine (s: String): Boolean = !s.startsWith("#") && s.trim().length() > 0
    ARM.run { implicit arm => 
      val in = arm.manage(file.input.utf8.buffered) // enrichIS is implicit
      // Splits at the first '=' without trimming: "a = b=c" maps "a " to " b=c", a line without
      // '=' maps to "", and a repeated key keeps its last value.
      br2list(in).filter(validLine).foldLeft (Map.empty[String, String]) { 
	(map, line) => map + line.sliceAtFirst('=')
      }
    }
  }

  private def loadSystemProperties(): Unit = {
    val map = loadProperties ("system.properties")
    val sysProps = java.lang.System.getProperties
    // File entries overwrite JVM properties of the same name.
    for ((key, value) <- map) { sysProps.setProperty (key, value) }
    java.lang.System.setProperties(sysProps)
  }

  // Runs on first use of this object, so entries in ~/.alvator/system.properties override JVM
  // properties before any lookup here.
  loadSystemProperties()

}
