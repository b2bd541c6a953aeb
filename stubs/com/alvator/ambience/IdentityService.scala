/*
 * Login and impersonation issue random-UUID tokens held in an in-memory map; Validate looks a
 * token up and Logout drops it.
 */
package com.alvator.ambience

// Stand-in for the platform's Identity server (not in this tree): signs users of the users file
// in and out, keeping the tokens in memory.

import java.util.UUID

import akka.actor.{Actor, Status}
import com.alvator.api.IdentityAPI._
import com.alvator.arch.{Credentials, Domain, Token}
import com.alvator.http.server.ExceptionResponse
import com.typesafe.config.Config

class IdentityService(config: Config) extends Actor {
  val users = new Users(config)
  var tokens = Map[Token, Credentials]()

  def signIn(domain: Domain, u: UserEntry): Credentials = {
    val creds = Credentials(Token(domain, UUID.randomUUID.toString), u.name, u.groups, u.groups("admin"), false)
    tokens += creds.token -> creds
    creds
  }

  def receive = {
    case Login(domain, username, password) =>
      sender() ! (users.check(username, password) match {
        case Some(u) => signIn(domain, u)
        case None => Status.Failure(ExceptionResponse(401, Some(s"SignIn failed for $username")))
      })
    case Impersonate(domain, username, by) =>
      sender() ! (users.get(username) match {
        case Some(u) => signIn(domain, u)
        case None => Status.Failure(ExceptionResponse(404, Some(s"No user $username")))
      })
    case Validate(token) => sender() ! tokens.get(token)
    case Logout(token) => tokens -= token
  }
}
