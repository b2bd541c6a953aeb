package com.alvator.ambience

// Stand-in for the platform's UserGroup server (not in this tree): users and groups from the
// users file, user configuration files under <repository>/<domain>/User/<user>.

import java.io.File
import java.nio.file.Files

import akka.actor.Actor
import akka.util.ByteString
import com.alvator.api.UserGroupAPI._
import com.typesafe.config.Config

class UserGroupService(config: Config) extends Actor {
  val users = new Users(config)
  val repository = new File(config.getString("repository"))

  def receive = {
    case GetUserConfig(creds, path) =>
      val f = new File(repository, s"${creds.token.domain.name}/User/${creds.username}${path}")
      sender() ! UserConfig(if (f.isFile) Some(ByteString(Files.readAllBytes(f.toPath))) else None)
    case PromoteAnonymousUserConfig(creds, sessionId) => // an anonymous session keeps nothing here
    case ResetUserPassword(creds, username) =>
      sender() ! (users.get(username) match {
        case Some(u) =>
          val password = java.util.UUID.randomUUID.toString.take(8)
          users.setPassword(username, password)
          ResetUserPasswordOk(username, u.email, password)
        case None => ResetUserPasswordFailed(s"No user $username")
      })
    case IsFunctionAllowed(creds, function) => sender() ! FunctionAllowed(creds.groups(function))
    case GetUser(username) =>
      val u = users.get(username)
      sender() ! User(username, u.map(_.email).getOrElse(""), u.map(_.groups).getOrElse(Set()))
  }
}
