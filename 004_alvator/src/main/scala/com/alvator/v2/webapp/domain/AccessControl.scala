/*
 * Decides whether credentials may reach a domain path using per-domain rules read from config.
 * Admins always pass; otherwise the first path-prefix rule for the token's domain decides which
 * groups are required.
 */
package com.alvator.v2.webapp.domain

import com.alvator.arch.Credentials
import com.typesafe.config.Config

import scala.collection.JavaConverters._

class AccessControl (config: Config) {
  import AccessControl._
  
  /**
   * Each config entry key is a domain holding a list of path and groups rules, kept in list order.
   */
  val domainMatchers: Map[String, List[Matcher]] = config.entrySet.asScala.map { entry =>
    val domain = entry.getKey
    val matchers = config.getConfigList(domain).asScala.map { c =>
      Matcher(c.getString("path"), c.getStringList("groups").asScala.toSet)
    }.toList
    domain -> matchers
  }.toMap
  
  def allowed(creds: Credentials, dp: DomainPath): Boolean = 
    if (creds.isAdmin) true else {
      val path = "/" + dp.parts.mkString("/")
      
      domainMatchers.get(creds.token.domain.name) match {
        case Some(matchers) =>
          // The earliest matching rule wins: for /a/b with rules /a then /a/b, /a decides. No
          // matching rule, like an unlisted domain, allows access.
          matchers.find(m => path.startsWith(m.path)).map(m => 
              (creds.groups intersect m.groups).nonEmpty
          ).getOrElse(true)
  
        case None =>
          true
      }
    }
}

object AccessControl {
  case class Matcher(path: String, groups: Set[String])
}
