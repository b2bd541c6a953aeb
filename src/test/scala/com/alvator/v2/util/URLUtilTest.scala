/*
 * Checks the URL encoding of HttpHelper.redirect by capturing the location it passes to
 * sendRedirect on a proxy response.
 */
package com.alvator.v2.util

import java.lang.reflect.{InvocationHandler, Method, Proxy}
import javax.servlet.http.HttpServletResponse

import org.junit.Test
import org.junit.Assert._

import com.alvator.v2.http.HttpHelper

class URLUtilTest {
  @Test def aRedirectEncodesACharacterOutsideTheBasicPlaneAsItsUTF8Bytes() {
    var location: String = null
    // A dynamic proxy stands in for the servlet response: only sendRedirect is recorded, and every
    // call returns null.
    val response = Proxy.newProxyInstance(getClass.getClassLoader, Array(classOf[HttpServletResponse]), new InvocationHandler {
      def invoke(p: AnyRef, m: Method, args: Array[AnyRef]): AnyRef = { if (m.getName == "sendRedirect") location = args(0).toString; null }
    }).asInstanceOf[HttpServletResponse]
    HttpHelper.redirect(response, "/do/d/a b/\uD83D\uDE00.map?mode=display")
    // The space becomes %20 and the surrogate pair becomes its four UTF-8 bytes, while "/", "?"
    // and "=" stay as they are.
    assertEquals("/do/d/a%20b/%F0%9F%98%80.map?mode=display", location)
  }
}
