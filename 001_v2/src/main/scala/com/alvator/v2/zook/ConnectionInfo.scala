package com.alvator.v2.zook

import org.apache.commons.httpclient.HttpClient
import org.apache.commons.httpclient.methods.PostMethod

import java.io.IOException

import javax.security.auth.Subject

import com.alvator.v2.LoggingHelper

/**
  * Connection information to zookeeper, including a 'client connection'.
  */
class ConnectionInfo(val domainName: String, val userName:String, val password: String)  extends LoggingHelper{

  val pathPrefix = "/" + domainName
  val chain = new ChainBase(domainName)
  implicit val dk = chain.dk

  private var _token: String = null
  def token() = _token

  private var _subject: Option[Subject] = None
  /**
   * Throws if TokenHelper.buildSubject returned None.
   */
  def subject() = _subject.get

  /**
    * return true if the zookeeper node is persistent, false if ephemeral or if the node doesn't exist
    */
  def isPersistent(path: String) :Boolean = dk.checkExists(path) match {
    // ZooKeeper gives persistent nodes an ephemeral owner of 0. Ephemeral nodes carry the owning
    // session id.
    case Some(stat) => stat.getEphemeralOwner == 0
    case None => false
  }

  /**
    * logoff from the server, signifying end of client session
    */
  def logoff() {
    dk.getText("/url/id/logout") match {
      case Some(logoutUrl) ⇒
        val logout = new PostMethod(logoutUrl)
        logout.addParameter("token", token)
        val client = new HttpClient()
        try {
          val code = client.executeMethod(logout)
          debug("logout returns " + code)
        } finally {
          logout.releaseConnection()
        }
      case None ⇒ error("Can't locate login url")
    }
  }

  // authenticate ourselves, so we have a valid token and subject
  authenticate

  /**
    * authenticate ourselves, so we have a valid token and subject
    */
  private def authenticate() {
    dk.getText("/url/id/login") match {
      case Some(loginUrl) ⇒
        val login = new PostMethod(loginUrl)
        login.addParameter("domain", dk.domain)
        login.addParameter("username", userName)
        login.addParameter("password", password)
        val client = new HttpClient()
        val (code, body) = try { (client.executeMethod(login), login.getResponseBodyAsString) } catch {
          case e: IOException ⇒
            chain.close
            throw e
        } finally login.releaseConnection()
        if (code==200) {
          // Once construction succeeds, the token is always set, since every failure path throws.
          _token = body.trim
          _subject = TokenHelper.buildSubject(token)
        }else{
          // The constructor throws and no instance reaches the caller, so the chain is closed
          // here.
          chain.close
          warn("Login failed")
          throw new IllegalStateException("Logon failure")
        }
      case None ⇒
        chain.close
        error("Can't locate login url")
        throw new IllegalStateException("Logon failure: configuration error")
    }
  }
}
