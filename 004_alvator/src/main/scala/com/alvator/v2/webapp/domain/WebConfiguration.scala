package com.alvator.v2.webapp.domain

import java.util.{Calendar, Properties}
import com.alvator.arch._
import com.alvator.v2.ARM
import com.alvator.v2.param.Template

object WebConfiguration extends LoggingHelper2 {
  /**
   * Takes the text before the first dot, so "3.2.1" gives 3; a non-numeric part such as "unknown"
   * logs an error and gives -1.
   */
  private def extractMajorVersion(s: String): Int = try {
    s split "\\." apply 0 toInt
  } catch {
    case e: Exception => log.error(s"Unable to extract major version from $s"); -1
  }

  private def loadVersionInfo() = ARM.run { arm =>
    val props = new Properties
    // Any load failure is only logged, leaving props empty so every key below falls back to its
    // default.
    try {
      val is = arm manage getClass.getResourceAsStream("/webapps.properties")
      props load is
    } catch {case _: Exception => log.error("Unable to load /webapps.properties")}

    val elxVersion = Option(props getProperty "elxVersion") getOrElse "unknown"
    val elxBuild = Option(props getProperty "elxBuild") getOrElse "unknown"
    val year = Calendar.getInstance.get(Calendar.YEAR)
    val elxCopyrightTemplate = Option(props getProperty "elxCopyright") getOrElse "${year} Example Software Ltd"
    val substitutions = Map("year" -> String.valueOf(year))
    val elxCopyright = Template(elxCopyrightTemplate) substitute substitutions

    (elxVersion, elxBuild, elxCopyright)
  }

  val (elxVersion, elxBuild, elxCopyright) = loadVersionInfo()
  val majorVersion = extractMajorVersion(elxVersion)
  log.info(s"elxVersion: $elxVersion ($majorVersion)")
  log.info(s"elxBuild: $elxBuild")
  log.info(s"elxCopyright: $elxCopyright")

  val product = new Product(ProductName.getName, majorVersion)
  val buildInfo = new BuildInfo(elxVersion, elxBuild, elxCopyright, majorVersion)

  Option(Elixir get classOf[Product]) match {
    case Some(p) =>
      // A mismatching earlier registration throws, which fails initialisation of this object.
      if (p != product) {
        log.error(s"Product registered: $p expecting $product")
        throw new IllegalStateException("Incorrect product registration")
      }
    case None =>
      Elixir.registerInstance(classOf[Product], product)
      Elixir.registerInstance(classOf[BuildInfo], buildInfo)
  }

  /**
   * Defined only for these three keys; applying it to any other key throws a MatchError.
   */
  val lookup: PartialFunction[String, String] = {
    case "elxVersion" => elxVersion
    case "elxBuild" => elxBuild
    case "elxCopyright" => elxCopyright
  }
}
