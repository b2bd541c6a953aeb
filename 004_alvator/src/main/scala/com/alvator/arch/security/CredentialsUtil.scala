package com.alvator.arch.security

import akka.actor.ActorRef
import com.alvator.arch.{Credentials, Domain, Token}

object CredentialsUtil {
  /**
   * Template values of the credentials: username, domain, isAdmin and isAnon.
   */
  def lookup(creds: Credentials): PartialFunction[String, String] = {
    case "username" => creds.username
    case "domain" => creds.token.domain.name
    case "isAdmin" => creds.isAdmin.toString
    case "isAnon" => creds.isAnon.toString
  }

  /**
   * Administrator credentials under which the web application itself acts in a domain, named
   * after the task.
   */
  def getAdminCredentials(vivace: ActorRef, name: String, domain: Domain): Credentials =
    Credentials(Token(domain, name), name, Set(), true, false)
}
