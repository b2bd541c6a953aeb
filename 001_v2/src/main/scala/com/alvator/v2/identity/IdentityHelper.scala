/*
 * Wraps one domain's identity and repository services over HTTP. The login, logout and repository
 * URLs and the unsecured-URL patterns are read from the domain's settings through the implicit dk.
 * Login posts credentials to the identity server and turns the returned token into a Subject
 * through TokenHelper. Repository get and put send that Subject's token in an Authorization
 * header. The companion object keeps one helper per domain.
 */
package com.alvator.v2.identity

import scala.collection.mutable.HashMap

import com.alvator.arch.security.TokenPrincipal
import com.alvator.arch.security.UserPrincipal
import com.alvator.v2.LoggingHelper
import com.alvator.v2.zook.TokenHelper
import com.alvator.v2.XMLUtil._

import java.io.InputStream

import javax.security.auth.Subject

import org.apache.commons.httpclient.Header
import org.apache.commons.httpclient.HttpClient
import org.apache.commons.httpclient.methods.GetMethod
import org.apache.commons.httpclient.methods.InputStreamRequestEntity
import org.apache.commons.httpclient.methods.PostMethod
import org.apache.commons.httpclient.methods.PutMethod

class IdentityHelper(val domain: String) extends LoggingHelper {

  /**
   * Resolved once from TokenHelper when the helper is built; every getTextOrFail and getXML call
   * in this class uses it implicitly.
   */
  implicit val dk = TokenHelper.forDomain(domain).dk

  /**
   * Get Identity Server login URL.
   * @return the login URL
   */
  def getIdentityLoginUrl(): String = {
    dk.getTextOrFail("/url/id/login")
  }

  /**
   * Get Identity Server logout URL.
   * @return the logout URL
   */
  def getIdentityLogoutUrl(): String = {
    dk.getTextOrFail("/url/id/logout")
  }

  /**
   * Get Repository URL.
   * @return the repository URL
   */
  def getRepositoryUrl(): String = {
    dk.getTextOrFail("/url/repository/content")
  }

  /**
   * Each root's name attribute is joined with each of its unsecured url attributes, so name "/app"
   * and url "/public/.*" give the regex "/app/public/.*". Without an /auth/filter entry the result
   * is Nil.
   */
  def getUnsecuredUrls(): List[scala.util.matching.Regex] = {
    dk.getXML("/auth/filter") match {
      case Some(xml) =>
        (for {
          root <- xml \ "root"
          name = textOrFail(root, "@name")
          node <- root \ "unsecured"
          // Blank or missing url attributes are dropped after trimming rather than producing a
          // pattern that is only the root name.
          url = textOrElse(node, "@url", "").trim if (url.length > 0)
        }
          yield new scala.util.matching.Regex(name + url)).toList
      case None => Nil
    }
  }

  /**
   * Login.
   * @param username
   * @param password
   * @return Subject
   */
  def login(username: String, password: String): Option[Subject] = {
    val loginUrl = getIdentityLoginUrl()
    val login = new PostMethod(loginUrl)

    login.addParameter("domain", domain)
    login.addParameter("username", username)
    login.addParameter("password", password)

    val client = new HttpClient()
    try {
      val code = client.executeMethod(login)
      // Only status 200 counts as success; any other status gives None, while transport errors
      // from executeMethod propagate.
      if (code == 200) {
        val token = login.getResponseBodyAsString.trim
        TokenHelper.buildSubject(token)
      } else {
        None
      }
    } finally {
      login.releaseConnection()
    }
  }

  /**
   * Login using the token.
   *
   * @param token
   * @return a pair of username and Subject
   */
  def login(token: String): Option[(String, Subject)] = {
    TokenHelper.buildSubject(token) map { subject =>
      // Uses the first UserPrincipal; a Subject without one makes iterator.next throw
      // NoSuchElementException.
      val user = subject.getPrincipals(classOf[UserPrincipal]).iterator.next.getName
      (user, subject)
    }
  }

  /**
   * Login the 'anon' user.
   * 
   * @return a pair of username and Subject
   */
  def loginAnon(): Option[(String, Subject)] = {
    TokenHelper.buildAnonSubject() map { subject =>
      val user = subject.getPrincipals(classOf[UserPrincipal]).iterator.next.getName
      (user, subject)
    }
  }

  /**
   * Logout.
   * @param token
   */
  def logout(token: String): Unit = {
    val logoutUrl = getIdentityLogoutUrl()
    val logout = new PostMethod(logoutUrl)

    logout.addParameter("token", token)

    val client = new HttpClient()
    try {
      // The status code of the logout request is not checked.
      client.executeMethod(logout)
    } finally {
      logout.releaseConnection()
    }
  }

  def get(subject: Subject, path: String): Either[Int, InputStream] = {
    // On 200 the body stream is returned without releasing the connection, because the stream
    // reads from it; any other status comes back as Left.
    val get = new GetMethod(getRepositoryUrl + path)
    val token = subject.getPrincipals(classOf[TokenPrincipal]).iterator.next.getName
    // The token from the Subject's first TokenPrincipal is prefixed with TokenHelper.TokenPrefix.
    get.addRequestHeader(new Header("Authorization", TokenHelper.TokenPrefix + token))
    val client = connect()
    val code = client.executeMethod(get)
    if (code == 200)
      Right(get.getResponseBodyAsStream)
    else
      Left(code)
  }

  def put(subject: Subject, path: String, in: InputStream): Int = {
    val put = new PutMethod(getRepositoryUrl + path)
    val token = subject.getPrincipals(classOf[TokenPrincipal]).iterator.next.getName
    put.addRequestHeader(new Header("Authorization", TokenHelper.TokenPrefix + token))
    val entity = new InputStreamRequestEntity(in)
    put.setRequestEntity(entity)
    // execute
    val client = connect()
    try {
      // The raw status code is returned whatever its value, so callers decide what counts as
      // success.
      client.executeMethod(put)
    } finally {
      put.releaseConnection()
    }
  }
  
  def connect(): HttpClient = {
    // Each call gives a new client; no client is shared between requests.
    new HttpClient
  }

}

object IdentityHelper {
  val map: HashMap[String, IdentityHelper] = new HashMap
  /**
   * The first call for a domain creates its helper, and later calls return that same instance.
   */
  def forDomain(domain: String) = map.getOrElseUpdate(domain, new IdentityHelper(domain))
}
