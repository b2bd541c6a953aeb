package com.alvator.v2.zook

import javax.security.auth.Subject

import com.alvator.arch.security.{TokenPrincipal, UserPrincipal}

/**
 * Tokens are "<domain>:<value>". The identity server records each live token of a domain as the
 * znode /identity/tokens/<value> holding the user name; a token without one is not valid.
 */
object TokenHelper {

  /** The scheme of an Authorization header that carries a token. */
  val TokenPrefix = "ElxToken "

  val AnonUser = "anon"

  def forDomain(domain: String): ZookHelper = ZookHelper.forDomain(domain)

  def getDomain(token: String): String = {
    val idx = token.indexOf(':')
    if (idx > 0) token.substring(0, idx) else throw new IllegalArgumentException("Invalid token")
  }

  def getValue(token: String): String = token.substring(token.indexOf(':') + 1)

  def buildSubject(token: String): Option[Subject] =
    forDomain(getDomain(token)).dk.getText("/identity/tokens/" + getValue(token)) map { user =>
      val subject = new Subject
      subject.getPrincipals.add(new TokenPrincipal(token))
      subject.getPrincipals.add(new UserPrincipal(user))
      subject
    }

  def buildAnonSubject(): Option[Subject] = {
    val subject = new Subject
    subject.getPrincipals.add(new UserPrincipal(AnonUser))
    Some(subject)
  }
}
