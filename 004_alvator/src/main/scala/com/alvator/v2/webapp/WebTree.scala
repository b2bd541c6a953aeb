/*
 * Gives the process one shared web resource tree and resolves web files through it. On first use,
 * the WebTree object builds the tree from a directory named by elixir.web.root, or else from
 * DomainController.fileroot, or else as a WarWebTree. It then forwards every lookup to that tree.
 * It also loads an i18n bundle and maps per-domain resource names, falling back to _default_.
 */
package com.alvator.v2.webapp

import java.io._
import java.util.{MissingResourceException, ResourceBundle}

import com.alvator.arch.Path
import com.alvator.arch.{Domain, Elixir}
import com.alvator.arch.LoggingHelper2
import com.alvator.v2.webapp.domain.DomainController

object WebTree extends LoggingHelper2 {
  /**
   * Built eagerly when the object is first touched, so a missing or non-directory elixir.web.root
   * throws here and fails object initialization.
   */
  val tree: WebTree = buildTree()

  val i18n: ResourceBundle = getI18N()

  private def getI18N(): ResourceBundle = ResourceBundle.getBundle("i18n/web")

  // Resolves "I18N."-prefixed keys from the web resource bundle
  val i18nLookup: PartialFunction[String, String] = new PartialFunction[String, String] {
    def isDefinedAt(name: String): Boolean =
      name.startsWith("I18N.") && i18n.containsKey(name.substring(5))

    // substring(5) drops the "I18N." prefix, e.g. "I18N.title" reads key "title"; a missing key
    // returns "!!I18N.title" instead of throwing.
    def apply(name: String): String =
      try i18n.getString(name.substring(5)) catch {
        case mre: MissingResourceException =>
          "!!" + name
      }
  }
  def optData(name: String): Option[Array[Byte]] = tree.optData(name)
  def inputStream(name: String): InputStream = tree.inputStream(name)
  def reader(name: String): BufferedReader = tree.reader(name)
  def reader(path: Path): BufferedReader = tree.reader(path)
  def text(name: String): String = tree.text(name)
  def data(name: String): Array[Byte] = tree.data(name)
  def exists(name: String): Boolean = tree.exists(name)
  def exists(path: Path): Boolean = tree.exists(path)

  /**
   * e.g. domain "shop", name "logo.png" gives domain/shop/logo.png if it exists in the tree, else
   * domain/_default_/logo.png.
   */
  def getDomainPath(domain: Domain, name: String): Path = {
    val ideal = Path("domain") / domain.name / name
    if (exists(ideal)) ideal else Path("domain/_default_/") / name
  }
  def getWebPath(domain: Domain, name: String): Path = {
    val ideal = DomainController.webapp / "domain" / domain.name / name
    // Existence is tested on the tree-relative path, but the returned path is rooted at
    // DomainController.webapp.
    if (exists(Path("domain") / domain.name / name)) ideal else DomainController.webapp / "domain/_default_/" / name
  }

  private def buildTree(): WebTree = {
    val system = Elixir.get(classOf[akka.actor.ActorSystem])
    val config = system.settings.config
    if (config.hasPath("elixir.web.root")) {
      val root = config.getString("elixir.web.root")
      val f = new File(root).getCanonicalFile
      if (!f.exists) throw new IllegalStateException(s"elixir.web.root location does not exist: ${f.getPath}")
      if (!f.isDirectory) throw new IllegalStateException(s"elixir.web.root location is not a directory: ${f.getPath}")
      log.info(s"elixir.web.root = ${f.getAbsolutePath}")
      new FileWebTree(f)
    } else {
      DomainController.fileroot match {
        case Some(fr) =>
          new FileWebTree(fr)
        case None => new WarWebTree
      }
    }
  }

  private def safeName(s: String): String = {
    val noSlash = if (s.startsWith("/")) s.substring(1) else s
    noSlash.replace("..", "").replace(">", "")
  }

}

/**
 * Read-only lookup interface to which the companion object forwards every call.
 */
trait WebTree {

  def inputStream(name: String): InputStream
  def reader(name: String): BufferedReader
  def reader(path: Path): BufferedReader
  def text(name: String): String
  def optData(name: String) : Option[Array[Byte]]
  def data(name: String): Array[Byte]
  def exists(name: String): Boolean
  def exists(path: Path): Boolean

}
