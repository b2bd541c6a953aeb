/*
 * Exposes a remote HTTP server as a repository: the server's root XML listing becomes one file
 * system per folder, and each per-file operation is an HTTP GET, HEAD or POST against the server
 * URL plus the file's encoded path. Lookups, versions, properties and access-control entries go
 * through the shared RemoteRepositoryUtil. The remaining calls build their own request and pass a
 * ResponseHandler to client.execute, whose onSuccess produces the method's result. Failed lookups
 * and listings come back as null or an empty list instead of throwing.
 */
package com.alvator.v2.repository.remote

import java.io.{FileSystem => _, _}
import java.util.Collections
import org.apache.commons.httpclient.HttpMethod
import org.apache.commons.httpclient.methods._

import com.alvator.arch._
import com.alvator.v2._
import com.alvator.v2.http.ResponseHandler
import com.alvator.v2.repository._
import com.alvator.v2.util._

class RemoteRepository(val client : RepositoryHttpClient) 
    extends AbstractRepository with LoggingHelper {
    
    import com.alvator.v2.XMLUtil._
    import RichIO._
    
    /**
     * Shared helper holding both this repository and the client; getFile, getVersions,
     * getProperties, the ACL calls and paste all delegate to it.
     */
    val util = new RemoteRepositoryUtil(this, client)
    
    /**
     * Produces one RemoteFileSystem per "folder" child element, in document order, named by its
     * name attribute.
     */
    private def buildFileSystems(e : scala.xml.Elem) : java.util.List[FileSystem] = {
        val fss = new java.util.ArrayList[FileSystem]
    
        for(fs <- e \ "folder") {
            val name = textOrFail(fs, "@name")
            fss.add(new RemoteFileSystem(this, name))
        }

        fss
    }
        
    override def getFile(s : String) : FileObject = {
        // Strips the 11-character scheme prefix, so "repository:/docs/a.txt" becomes
        // "/docs/a.txt"; names without the prefix pass through unchanged.
        val name = if (s.startsWith("repository:")) s.substring(11) else s

        // Any Throwable, including an unknown path, yields null; search relies on this to drop
        // unresolved names.
        try { util.getFO(new Path(name)) } catch { case ex : Throwable => null }
    }

    override def getFileSystems() : java.util.List[FileSystem] = {
        try {
            val xml = client.getXml(new GetMethod(client.serverUrl))
            buildFileSystems(xml)
        } catch {
            // ConnectException is a subclass of IOException, so this case must stay first; it logs
            // only the server URL, while other I/O errors log the exception with its stack trace.
            case ex : java.net.ConnectException => {
                error("Can't load filesystems from "+client.serverUrl)
                Collections.emptyList()
            }
            
            case ex : IOException => {
                error("Can't load filesystems: "+ex, ex)
                Collections.emptyList()
            }
        }
    }

    def getVersions(fo : RemoteFileObject) = util.getVersions(fo)
    
    def getProperties(fo : RemoteFileObject) = util.getProperties(fo)
    
    /**
     * Reads the "tags" property from the full property list; returns an empty string when the
     * property is absent.
     */
    def getTags(fo : RemoteFileObject) : String = {
        val allProps = getProperties(fo);
        allProps.find(_.name == "tags") match {
            case Some(p) => p.value
            case _ => ""
        }
    }
    
    /**
     * Returns 0 when no "length" property exists; a non-numeric value throws
     * NumberFormatException.
     */
    def getLength(fo : RemoteFileObject) : Long = {
        val allProps = getProperties(fo);
        allProps.find(_.name == "length") match {
            case Some(p) => java.lang.Long.parseLong(p.value)
            case _ => 0
        }
    }
    
    def getAccessControlEntries(fo : RemoteFileObject) = 
        util.getAccessControlEntries(fo)
    
    def getEffectiveAccessControlEntries(fo : RemoteFileObject) = 
        util.getEffectiveAccessControlEntries(fo)
    
    /**
     * A HEAD request updates the file's "etag" attribute when the header is present. It returns
     * the X-Elx.LastModified header as a long, or 0 after a warning when that header is missing.
     */
    def updateLocalState(fo : RemoteFileObject) : Long = {
        client.execute(new HeadMethod( util.getURL(fo) ), 
                       new ResponseHandler[Long] {
            def onSuccess(method : HttpMethod) = {
                val etag = method.getResponseHeader("ETag")
                
                if (etag == null) warn("ETag not available for "+fo.getPath)
                Option(etag) foreach {h => 
                    fo.setAttribute("etag", h.getValue)
                }
                
                val lastModified = method.getResponseHeader("X-Elx.LastModified")
                if (lastModified == null)
                    warn("LastModified not available for "+fo.getPath)
                
                Option(lastModified) map {h => 
                    java.lang.Long.parseLong(h.getValue)
                } getOrElse {0L}
            }
        })
    }
    
    /**
     * The version id is appended to the query string as it stands, without URL encoding.
     */
    def revert(fo : RemoteFileObject, ver : Version) = {
        val url = getURL(fo)+"?action=revert-version" +
            "&versionId="+ver.id

        client.execute(new PostMethod(url), new ResponseHandler[Unit] {
            def onSuccess(method : HttpMethod) = {
                info("reverted "+fo.getName+", "+ver.id)
            }
        })
    }
    
    def delete(fo : RemoteFileObject, ver : Version) = {
        val url = getURL(fo)+"?action=delete-version" +
            "&versionId="+ver.id

        client.execute(new PostMethod(url), new ResponseHandler[Unit] {
            def onSuccess(method : HttpMethod) =
                info("delete "+fo.getName+", "+ver.id)
        })
    }
    
    /**
     * The outer ARM scope closes the buffered file output once execute returns. The inner scope
     * closes the response stream after the whole body has been copied into it.
     */
    def write(fo : RemoteFileObject, ver : Version, file : File) = 
        ARM.run {arm =>
            val out = arm.manage(file.output.buffered)
            val url = getURL(fo)+"?query=version" +
                "&versionId="+ver.id

            client.execute(new GetMethod(url), new ResponseHandler[Unit] {
                def onSuccess(method : HttpMethod) = ARM.run {arm =>
                    val is = arm.manage(method.getResponseBodyAsStream)
                    is copyTo out
                }
            })
        }

    def paste(fos : Seq[FileObject], parent : FileObject) = 
        util.paste(fos, parent)

    
    def setTags(fo : FileObject, tags : String) {
        val url = getURL(fo)+"?action=set-tags"
        val post = new PostMethod(url)
        
        // Newlines, carriage returns and tabs become spaces, so the tags are sent as one
        // plain-text line; "a\nb\tc" is sent as "a b c".
        val data = tags.replace("\n", " ").replace("\r", " ").replace("\t", " ")
        post.setRequestEntity(
            new org.apache.commons.httpclient.methods.StringRequestEntity(
                data, "text/plain", "UTF-8"))

        client.execute(post, new ResponseHandler[Unit] {
            def onSuccess(method : HttpMethod) =
                info(fo.getPath+" tags set to "+tags)
        })
    }
    
    /**
     * Same request as the two-argument setTags, with asToken added as the "as" query parameter.
     */
    def setTags(fo : FileObject, tags : String, asToken : String) {
        val url = getURL(fo)+"?action=set-tags&as="+asToken
        val post = new PostMethod(url)
        
        val data = tags.replace("\n", " ").replace("\r", " ").replace("\t", " ")
        post.setRequestEntity(
            new org.apache.commons.httpclient.methods.StringRequestEntity(
                data, "text/plain", "UTF-8"))
        
        client.execute(post, new ResponseHandler[Unit] {
            def onSuccess(method : HttpMethod) =
                info(fo.getPath+" tags set to "+tags)
        })
    }
    
    def search(tags : String) : List[RemoteFileObject] = {
        val data = tags.replace("\n", " ").replace("\r", " ").replace("\t", " ")

        val url = client.serverUrl+"?query=search"
        // Whitespace is normalised as in setTags, then URL-encoded into the "tags" parameter.
        val get = new GetMethod(url+"&tags="+
                                java.net.URLEncoder.encode(data, "UTF-8"))

        client.execute(get, new ResponseHandler[List[RemoteFileObject]] {
            def onSuccess(method : HttpMethod) = {
                // parser that does not resolve external entities
                val factory = javax.xml.parsers.SAXParserFactory.newInstance
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
                val xml = scala.xml.XML.withSAXParser(factory.newSAXParser).load(method.getResponseBodyAsStream)
                // Each "f" element's name is resolved through getFile; names that give null are
                // dropped, so the list can be shorter than the response.
                val list = (xml \ "f") flatMap {f =>
                    val name = textOrFail(f, "@name")
                    val fo = getFile(name)
                    Option(fo).map(_.asInstanceOf[RemoteFileObject])
                } toList;

                info("search returned "+list.size)
                list
            }
        })
    }
    
    /**
     * Joins the server URL with the file's path, which is encoded by URLUtil.encodePath.
     */
    private def getURL(fo : FileObject) : String = 
        client.serverUrl+URLUtil.encodePath(fo.getPath)
}
