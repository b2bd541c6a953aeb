package com.alvator.v2.repository.remote

import java.io.{ByteArrayInputStream, ByteArrayOutputStream, InputStream, IOException, OutputStream}
import java.net.URLEncoder

import org.apache.commons.httpclient.HttpMethod
import org.apache.commons.httpclient.methods._

import scala.xml.{Elem, Node, XML}

import com.alvator.arch.Path
import com.alvator.v2.LoggingHelper
import com.alvator.v2.XMLUtil._
import com.alvator.v2.http.ResponseHandler
import com.alvator.v2.repository.{FileLock, FileObject}
import com.alvator.v2.util.URLUtil

/**
 * The HTTP requests behind RemoteRepository. Each file is addressed as serverUrl + its path:
 * GET answers a folder's listing (folder and file elements) or a file's bytes, PUT writes a file,
 * DELETE removes it, POST ?action=lock|unlock|rename|create-folder|create-data changes it, and
 * GET ?query=info|version|properties|acl|effective-acl describes it. A file element carries
 * name, access ("r", "rw") and, for data, lastModified and length.
 */
class RemoteRepositoryUtil(val repository: RemoteRepository, val client: RepositoryHttpClient) extends LoggingHelper {

  def getURL(fo: FileObject): String = getURL(fo.getPath)

  def getURL(path: String): String = client.serverUrl + URLUtil.encodePath(path)

  private def enc(s: String) = URLEncoder.encode(s, "UTF-8")

  private def xml(method: HttpMethod): Elem =
    client.execute(method, new ResponseHandler[Elem] {
      def onSuccess(m: HttpMethod) = {
        val factory = javax.xml.parsers.SAXParserFactory.newInstance
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        XML.withSAXParser(factory.newSAXParser).load(m.getResponseBodyAsStream)
      }
    })

  private def post(url: String): Unit = client.execute(new PostMethod(url))

  private def toFO(parent: Path, f: Node): RemoteFileObject = {
    val fo = new RemoteFileObject(repository, parent, textOrFail(f, "@name"), f.label == "file", textOrElse(f, "@access", "r"))
    text(f, "@lastModified") foreach (lm => fo.setLastModified(lm.toLong))
    text(f, "@length") foreach (l => fo.setLength(l.toLong))
    fo
  }

  // ----------------------------------------------------------------------------- navigation

  /** The root folder of a file system; its parent path is empty. */
  def getRoot(fs: RemoteFileSystem): RemoteFileObject =
    toFO(new Path(Nil), xml(new GetMethod(getURL("/" + fs.name) + "?query=info")))

  /** The object at path, or null for the empty path (the parent of a root). */
  def getFO(path: Path): RemoteFileObject =
    if (path.isEmpty) null
    else toFO(path.parent, xml(new GetMethod(getURL(path.toString) + "?query=info")))

  def getFileSystem(repository: RemoteRepository, fo: RemoteFileObject): RemoteFileSystem =
    new RemoteFileSystem(repository, fo.path.domainName)

  def getChildren(fo: RemoteFileObject): Array[FileObject] =
    if (fo.isData) FileObject.NO_CHILDREN
    else childElements(xml(new GetMethod(getURL(fo)))).map(e => toFO(fo.path, e): FileObject).toArray

  def createFolder(fo: RemoteFileObject, name: String): RemoteFileObject = {
    post(getURL(fo) + "?action=create-folder&name=" + enc(name))
    getFO(fo.path / name)
  }

  def createData(fo: RemoteFileObject, name: String): RemoteFileObject = {
    post(getURL(fo) + "?action=create-data&name=" + enc(name))
    getFO(fo.path / name)
  }

  // ----------------------------------------------------------------------------- content

  def getInputStream(fo: RemoteFileObject): InputStream =
    client.execute(new GetMethod(getURL(fo)), new ResponseHandler[InputStream] {
      def onSuccess(m: HttpMethod) = new ByteArrayInputStream(m.getResponseBody)
    })

  /** The bytes are sent with one PUT when the stream is closed. */
  def getOutputStream(fo: RemoteFileObject, append: Boolean): OutputStream =
    new ByteArrayOutputStream {
      private var closed = false
      override def close(): Unit = if (!closed) {
        closed = true
        val put = new PutMethod(getURL(fo) + (if (append) "?append=true" else ""))
        put.setRequestEntity(new ByteArrayRequestEntity(toByteArray))
        client.execute(put)
      }
    }

  // ----------------------------------------------------------------------------- changes

  def lock(fo: RemoteFileObject): FileLock = {
    post(getURL(fo) + "?action=lock")
    new RemoteLock(this, fo)
  }

  def unlock(lock: RemoteLock): Unit = post(getURL(lock.fo) + "?action=unlock")

  def isValidLock(fo: RemoteFileObject, lock: FileLock): Boolean = lock match {
    case l: RemoteLock => l.isValid && l.fo.getPath == fo.getPath
    case _             => false
  }

  def rename(fo: RemoteFileObject, name: String): Unit =
    post(getURL(fo) + "?action=rename&name=" + enc(name))

  def delete(fo: RemoteFileObject): Unit = client.execute(new DeleteMethod(getURL(fo)))

  def deletePermanently(fo: RemoteFileObject): Unit =
    client.execute(new DeleteMethod(getURL(fo) + "?permanently=true"))

  /** Copies each object into parent under its own name. */
  def paste(fos: Seq[FileObject], parent: FileObject): Unit =
    fos foreach (fo => fo.copy(parent, fo.getName))

  // ----------------------------------------------------------------------------- descriptions

  def getVersions(fo: RemoteFileObject): List[Version] =
    childElements(xml(new GetMethod(getURL(fo) + "?query=version"))).map(Version(_)).toList

  def getProperties(fo: RemoteFileObject): List[Property] =
    childElements(xml(new GetMethod(getURL(fo) + "?query=properties"))).map(Property(_)).toList

  def getAccessControlEntries(fo: RemoteFileObject): List[AccessControlEntry] =
    AccessControlEntry.toAces(xml(new GetMethod(getURL(fo) + "?query=acl")))

  def getEffectiveAccessControlEntries(fo: RemoteFileObject): EffectiveAces =
    AccessControlEntry.toEffectiveAces(xml(new GetMethod(getURL(fo) + "?query=effective-acl")))
}
