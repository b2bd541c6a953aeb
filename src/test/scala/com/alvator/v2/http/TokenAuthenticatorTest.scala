/*
 * Checks that TokenAuthenticator.wrap signs a request in from its token cookie. A token node holds
 * the user name, and the wrapped body must see that user as the UserPrincipal of
 * Authentication.subject.
 */
package com.alvator.v2.http

import java.lang.reflect.{InvocationHandler, Method, Proxy => JProxy}
import javax.security.auth.Subject
import javax.servlet.http.{Cookie, HttpServletRequest, HttpServletResponse}

import org.junit.Test
import org.junit.Assert._

import com.alvator.arch.security.{Authentication, UserPrincipal}
import com.alvator.v2.zook.{DomainKeeper, ZKTestServer, ZookHelper}

class TokenAuthenticatorTest {
  ZKTestServer.start()

  /**
   * Answers by method name only; unmatched calls return null.
   */
  private def stub[T](cls: Class[T])(f: PartialFunction[String, AnyRef]): T =
    JProxy.newProxyInstance(getClass.getClassLoader, Array(cls), new InvocationHandler {
      def invoke(p: AnyRef, m: Method, args: Array[AnyRef]) = f.applyOrElse(m.getName, (_: String) => null)
    }).asInstanceOf[T]

  @Test def theTokenCookieSetAtLogonSignsTheRequestIn() {
    // The token node's value is the user name the request should be signed in as.
    ZookHelper.forDomain("test4").dk.createIfNotExists("/identity/tokens/abc", "alice", DomainKeeper.Persistent)
    // The cookie value has the form domain:token, here domain test4 and token abc.
    val req = stub(classOf[HttpServletRequest]) { case "getCookies" => Array(new Cookie("elx.token", "test4:abc")) }
    // Any call to sendError means the request was refused and fails the test.
    val resp = stub(classOf[HttpServletResponse]) { case "sendError" => fail("refused"); null }
    var user: Option[String] = None
    TokenAuthenticator.wrap(req, resp) { (_, _) =>
      // The subject is read inside the wrapped body, where the signed-in user is set.
      user = Some(Authentication.subject.getPrincipals(classOf[UserPrincipal]).iterator.next.getName)
    }
    assertEquals(Some("alice"), user)
  }
}
