/*
 * Message types of the back-end services, each paired with a settings object that holds the
 * service's actor. Every settings object wraps its own Registered: the launcher calls register
 * once the actor exists, and the getters return that actor from then on. A getter called before
 * register throws IllegalStateException naming the service, and a second register replaces the
 * first actor.
 */
package com.alvator.api

import akka.actor.ActorRef
import akka.util.ByteString
import com.alvator.arch.{Credentials, Domain, LogMessage, Path}

/**
 * The back-end services the web application talks to. Each *Settings object hands out the actor
 * that the ambience launcher registered for it; one not registered throws IllegalStateException.
 */
private[api] class Registered(what: String) {
  /**
   * Volatile so an actor registered on one thread is seen by getters on other threads, with no
   * lock needed for swapping a single reference.
   */
  @volatile private var ref: Option[ActorRef] = None
  def register(r: ActorRef): Unit = ref = Some(r)
  /**
   * Throwing here instead of handing out a null ActorRef makes a missing registration fail at the
   * lookup, with the service's name in the message.
   */
  def get: ActorRef = ref.getOrElse(throw new IllegalStateException(s"No $what service registered"))
}

/**
 * Requests and replies of the user and group service: stored user configuration, password reset,
 * function permissions and user lookup.
 */
object UserGroupAPI {
  case class GetUserConfig(creds: Credentials, path: Path)
  case class UserConfig(contents: Option[ByteString])
  /** moves what an anonymous session saved to the signed-in user */
  case class PromoteAnonymousUserConfig(creds: Credentials, sessionId: String)
  case class ResetUserPassword(creds: Credentials, username: String)
  /**
   * Sealed, so a password reset result is either the Ok case with the new password or the Failed
   * case with a message.
   */
  sealed trait ResetUserPasswordResponse
  case class ResetUserPasswordOk(username: String, email: String, password: String) extends ResetUserPasswordResponse
  case class ResetUserPasswordFailed(msg: String) extends ResetUserPasswordResponse
  case class IsFunctionAllowed(creds: Credentials, function: String)
  case class FunctionAllowed(allowed: Boolean)
  case class GetUser(username: String)
  case class User(name: String, email: String, groups: Set[String])
}

object UserGroupSettings {
  private val service = new Registered("UserGroup")
  def register(r: ActorRef): Unit = service.register(r)
  def getUserGroupClient(domain: Domain): ActorRef = service.get
}

object LicenceAPI {
  /** the message of a domain that has no licence yet */
  val NotInitialized = "Licence not initialized"
  case class GetLicenceProperties(domain: Domain)
  case class DeployLicence(domain: Domain, licence: String)
  case class LicenceProperties(msg: LogMessage, map: Map[String, String])
}

object LicenceSettings {
  private val service = new Registered("Licence")
  def register(r: ActorRef): Unit = service.register(r)
  def getLicenceRoot(): ActorRef = service.get
}

object IdentityAPI {
  /** answered with Credentials, or a failure whose text says why */
  case class Login(domain: Domain, username: String, password: String)
  case class Logout(token: com.alvator.arch.Token)
  /** answered with Some(Credentials) while the token is signed in, else None */
  case class Validate(token: com.alvator.arch.Token)
  case class Impersonate(domain: Domain, username: String, by: String)
}

object IdentitySettings {
  private val service = new Registered("Identity")
  def register(r: ActorRef): Unit = service.register(r)
  def getIdentityRoot(): ActorRef = service.get
}

object AuditAPI {
  case class Component(application: String, component: String)
  /**
   * Sealed: an audited action either succeeded or failed, both carrying the user, the action name
   * and a detail text.
   */
  sealed trait Action
  case class Success(user: String, action: String, detail: String) extends Action
  case class Failure(user: String, action: String, detail: String) extends Action
  case class AuditMessage(component: Component, domain: String, user: String, action: Action)
  /**
   * Fixes the component once; applying it to domain, user and action then gives a full
   * AuditMessage, e.g. cam("d", "u", Success("u", "login", "")).
   */
  case class ComponentAuditMessage(component: Component) {
    def apply(domain: String, user: String, action: Action) = AuditMessage(component, domain, user, action)
  }
}

object AuditSettings {
  private val service = new Registered("Audit")
  def register(r: ActorRef): Unit = service.register(r)
  def getAuditModule: ActorRef = service.get
}

object DaCapoAPI {
  case class EnsureRepositoryRootsExist(creds: Credentials)
  case class GetTaggedFiles(creds: Credentials, tags: Set[String])
  case class TagResults(files: Set[Metadata])
  case class GetGlobMatch(creds: Credentials, glob: String)
  case class GlobResults(matches: Seq[Metadata])
  case class Search(creds: Credentials, query: String)
  case class SearchResults(found: Seq[Metadata])

  /**
   * The entries a repository query returns; all kinds have a path and a hidden flag, and only
   * files add a lastAccess time.
   */
  sealed trait Metadata {
    def path: Path
    def hidden: Boolean
  }
  case class FileMetadata(path: Path, hidden: Boolean, lastAccess: Long) extends Metadata
  case class FolderMetadata(path: Path, hidden: Boolean) extends Metadata
  case class LinkMetadata(path: Path, hidden: Boolean) extends Metadata
}

object DaCapoSettings {
  private val service = new Registered("DaCapo")
  def register(r: ActorRef): Unit = service.register(r)
  def getDaCapoClient(domain: Domain): ActorRef = service.get
}

object MailAPI {
  /**
   * subject and body default to empty text, so Mail(from, to) alone is a complete message.
   */
  case class Mail(from: String, to: List[String], subject: String = "", body: String = "")
  case class SendMail(mail: Mail)
}

object MailSettings {
  private val service = new Registered("Mail")
  def register(r: ActorRef): Unit = service.register(r)
  def getMailModule: ActorRef = service.get
}
