/*
 * Checks that an ElxServletError thrown from the context-level doGet ends as sendError with its
 * code. Requests and responses are dynamic proxies that answer by method name and arguments.
 */
package com.alvator.v2.http

import java.lang.reflect.{InvocationHandler, Method, Proxy => JProxy}
import javax.servlet.http.{HttpServletRequest, HttpServletResponse}

import org.junit.Test
import org.junit.Assert._

class ElxServletTest {
  private def stub[T](cls: Class[T])(f: PartialFunction[(String, Seq[AnyRef]), AnyRef]): T =
    JProxy.newProxyInstance(getClass.getClassLoader, Array(cls), new InvocationHandler {
      def invoke(p: AnyRef, m: Method, args: Array[AnyRef]) =
        // Unmatched calls answer null; a proxy cannot return null for a primitive result and
        // throws NullPointerException instead. Null args stand for a call without arguments.
        f.applyOrElse((m.getName, Option(args).map(_.toSeq).getOrElse(Nil)), (_: (String, Seq[AnyRef])) => null)
    }).asInstanceOf[T]

  @Test def anElxServletErrorIsAnsweredWithItsOwnCode() {
    var sent: Option[Any] = None
    val servlet = new ElxServlet {
      override def doGet(cxt: HttpRequestContext): Unit = throw new ElxServletError(404)
    }
    val req = stub(classOf[HttpServletRequest]) { case ("getPathInfo", _) => "/x" }
    val resp = stub(classOf[HttpServletResponse]) { case ("sendError", args) => sent = Some(args.head); null }
    // The servlet-level doGet must reach the overridden context doGet and report its error.
    servlet.doGet(req, resp)
    assertEquals(Some(404), sent)
  }
}
