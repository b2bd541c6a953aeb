package com.alvator.arch

/**
 * A "/"-separated path. The parts are stored leaf first: "/a/b/c" is Path(List("c", "b", "a")),
 * so parent is parts.tail and the root is the empty list.
 */
case class Path(parts: List[String]) {

  def this(s: String) = this(Path.parse(s))

  def /(s: String): Path = Path(Path.parse(s) ::: parts)

  def /(p: Path): Path = Path(p.parts ::: parts)

  def parent: Path = Path(parts.drop(1))

  def isEmpty: Boolean = parts.isEmpty

  /** The leaf name, "" for the root. */
  def name: String = parts.headOption.getOrElse("")

  /** The first segment below the root, "" for the root. */
  def domainName: String = parts.lastOption.getOrElse("")

  def extension: Option[String] = name.lastIndexOf('.') match {
    case -1 => None
    case i  => Some(name.substring(i + 1))
  }

  /** The first idx segments from the root, and the rest. */
  def split(idx: Int): (Path, Path) = (Path(parts.takeRight(idx)), Path(parts.dropRight(idx)))

  /** This path without its first idx segments from the root. */
  def descend(idx: Int): Path = split(idx)._2

  def startsWith(p: Path): Boolean = parts.endsWith(p.parts)

  def endsWith(s: String): Boolean = toString.endsWith(s)

  def toRelativeString: String = parts.reverse.mkString("/")

  override def toString: String = "/" + toRelativeString
}

object Path {
  def apply(s: String): Path = new Path(s)

  def parse(s: String): List[String] = s.split("/").toList.filter(_.nonEmpty).reverse
}
