/*
 * Serves web resources from the application's classpath: each name becomes a Path and then a class
 * resource URL. A missing resource gives None, false or a FileNotFoundException carrying the
 * requested name.
 */
package com.alvator.v2.webapp

import java.io.{BufferedReader, FileNotFoundException, InputStream}
import java.net.URL

import com.alvator.v2.RichIO.enrichInputStream
import com.alvator.v2.RichIO.enrichReader
import com.alvator.arch.Path

class WarWebTree extends WebTree {
  WebTree.info("Using WarWebTree")
  
  /**
   * Option turns the null that getResource returns for a missing resource into None, so every
   * lookup below branches on None rather than null.
   */
  private def toUrl(path: Path): Option[URL] = Option(getClass.getResource(path.toString))
  private def toUrl(s: String): Option[URL] = toUrl(Path(s))
  
  override def optData(name: String): Option[Array[Byte]] = toUrl(name).map(_.openStream.contents)
  
  /**
   * The stream is returned still open, so the caller must close it.
   */
  override def inputStream(name: String): InputStream = toUrl(name).map(_.openStream).getOrElse(throw new FileNotFoundException(name))

  override def reader(name: String): BufferedReader = 
    toUrl(name).map(_.openStream.utf8.buffered).getOrElse(throw new FileNotFoundException(name))

  override def reader(path: Path): BufferedReader =
    toUrl(path).map(_.openStream.utf8.buffered).getOrElse(throw new FileNotFoundException(path.toString))
  
  override def text(name: String): String = toUrl(name).map(_.openStream.text).getOrElse(throw new FileNotFoundException(name))
  
  override def data(name: String): Array[Byte] = toUrl(name).map(_.openStream.contents).getOrElse(throw new FileNotFoundException(name))
  
  /**
   * Only checks that a URL resolves; nothing is opened or read.
   */
  override def exists(name: String): Boolean = toUrl(name).isDefined
  
  override def exists(path: Path): Boolean = toUrl(path).isDefined
}
