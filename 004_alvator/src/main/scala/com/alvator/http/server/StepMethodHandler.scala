package com.alvator.http.server

import scala.collection.mutable.ListBuffer
import scala.concurrent.Future
import scala.util.DynamicVariable

/**
 * Routes declared step by step: get/post/put(pattern) { body }. A pattern is a path of literal
 * segments, ":name" segments (one segment each) and a last "*" (the rest, as ":splat"). The first
 * route whose method and pattern match runs, with `params` (the query parameters plus the
 * matched names) and `request` bound; no match gives 404.
 */
trait Routes[R] {
  private case class Route(method: String, pattern: List[String], body: () => R)
  private val routes = ListBuffer[Route]()
  private val current = new DynamicVariable[(Request, Map[String, String])](null)

  def params: Map[String, String] = current.value._2
  def request: Request = current.value._1

  /** ends the request with the status code */
  def halt(code: Int): Nothing = throw ExceptionResponse(code)

  def get(pattern: String)(body: => R): Unit = add("GET", pattern, body)
  def post(pattern: String)(body: => R): Unit = add("POST", pattern, body)
  def put(pattern: String)(body: => R): Unit = add("PUT", pattern, body)
  def get(pattern: String, body: => R)(implicit d: DummyImplicit): Unit = add("GET", pattern, body)

  private def add(method: String, pattern: String, body: => R): Unit =
    routes += Route(method, pattern.split("/").toList.filter(_.nonEmpty), () => body)

  protected def notFound: R

  protected def route(req: Request): R = {
    val segments = req.path.parts.reverse
    routes.toStream.flatMap(r => if (r.method == req.method) Routes.matches(r.pattern, segments).map(r -> _) else None)
      .headOption match {
      case Some((r, bound)) => current.withValue((req, req.params ++ bound))(r.body())
      case None => notFound
    }
  }
}

object Routes {
  def matches(pattern: List[String], segments: List[String]): Option[Map[String, String]] = (pattern, segments) match {
    case (Nil, Nil) => Some(Map())
    case ("*" :: Nil, rest) => Some(Map(":splat" -> rest.mkString("/")))
    case (p :: ps, s :: ss) if p.startsWith(":") => matches(ps, ss).map(_ + (p -> s))
    case (p :: ps, s :: ss) if p == s => matches(ps, ss)
    case _ => None
  }
}

trait StepMethodHandler extends Routes[Response] {
  protected def notFound: Response = ErrorResponse(404)
  protected def dispatch(request: Request): Response = route(request)
}

trait AsyncStepMethodHandler extends Routes[Future[Response]] {
  protected def notFound: Future[Response] = Future.successful(ErrorResponse(404))
  protected def dispatch(request: Request): Future[Response] =
    try route(request) catch { case e: Throwable => Future.failed(e) }
}
