/*
 * Keeps who the current request acts for in a DynamicVariable holding either a Subject or
 * Credentials. withSubject and withCredentials bind it only for the length of one call, so nested
 * calls see the inner value and it resets afterwards. The AuthenticationInfo readers derive
 * subject, user name and domain from whichever form is bound.
 */
package com.alvator.arch.security

import javax.security.auth.Subject

import com.alvator.arch.{Credentials, Domain}
import com.alvator.v2.zook.TokenHelper

import scala.util.DynamicVariable

/**
 * Who the current request acts for, as a subject or as credentials.
 */
trait AuthenticationInfo {
  /**
   * With credentials bound, buildSubject makes a new Subject on every read, so two reads never
   * give the same object; outside any binding this is null.
   */
  def subject: Subject = Authentication.current.value match {
    case Some(Left(s)) => s
    case Some(Right(c)) => Authentication.buildSubject(c)
    case None => null
  }

  def isAuthenticated: Boolean = Authentication.current.value.isDefined

  /**
   * The credentials given to withCredentials; fails outside it.
   */
  def credentials(): Credentials = Authentication.current.value match {
    case Some(Right(c)) => c
    case _ => throw new IllegalStateException("No credentials")
  }

  def username: String = Authentication.current.value match {
    case Some(Right(c)) => c.username
    case _ => Option(SecurityUtil.getPrincipal(subject, classOf[UserPrincipal])).map(_.getName).orNull
  }

  /**
   * The domain of the credentials, or of the subject's token.
   */
  def domain: Domain = Authentication.current.value match {
    case Some(Right(c)) => c.token.domain
    case _ => SecurityHelper.getToken(subject).map(t => Domain(TokenHelper getDomain t)).orNull
  }
}

object Authentication extends AuthenticationInfo {
  private[security] val current = new DynamicVariable[Option[Either[Subject, Credentials]]](None)

  /**
   * Option(s) makes a null subject bind None, so isAuthenticated is false inside f.
   */
  def withSubject[T](s: Subject, f: () => T): T = current.withValue(Option(s).map(Left(_)))(f())

  def withCredentials[T](c: Credentials)(f: => T): T = current.withValue(Option(c).map(Right(_)))(f)

  private[security] def buildSubject(c: Credentials): Subject = {
    val s = new Subject
    s.getPrincipals.add(new TokenPrincipal(c.token.toString))
    s.getPrincipals.add(new UserPrincipal(c.username))
    // The admin and anonymous flags become marker principals only when set.
    if (c.isAdmin) s.getPrincipals.add(new AdminPrincipal)
    if (c.isAnon) s.getPrincipals.add(new AnonymousPrincipal)
    s
  }
}
