package com.alvator.http.server

import com.alvator.arch.Elx
import com.alvator.v2.repository.FileObject
import com.alvator.v2.repository.remote.DaCapoRepository

/**
 * Repository files for the routes: a path that has no file gives a 404 Response on the left.
 */
trait FileHelper {
  def getRepository(): DaCapoRepository

  def toFo(path: String): Either[Response, FileObject] =
    getRepository().getFile(path).toRight(NotFoundResponse())

  implicit def mergeLR(e: Either[Response, Response]): Response = Elx.merge(e)

  implicit def richEither[L, R](e: Either[L, R]): Elx.RichEither[L, R] = Elx.richEither(e)
}
