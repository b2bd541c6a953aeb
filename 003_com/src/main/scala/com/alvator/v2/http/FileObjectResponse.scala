/*
 * Streams a repository FileObject's contents as the body; a length is known only for a
 * RemoteFileObject, and stays None for any other FileObject.
 */
package com.alvator.v2.http

import java.io.InputStream

import com.alvator.v2.repository.FileObject
import com.alvator.v2.repository.remote.RemoteFileObject

case class FileObjectResponse(mimeType: String,
                              fo: FileObject,
                              code: Int = 200) extends StreamResponse {

  def is: InputStream = fo.getInputStream
  override def length = fo match {
    case ro: RemoteFileObject => Some(ro.length)
    case _                    => None
  }
}
