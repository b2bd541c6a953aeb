/*
 * Reads users from a properties file on every lookup, splitting each value into a SHA-1 hex
 * password hash, an email and groups; setPassword rewrites the whole file.
 */
package com.alvator.ambience

// Stand-in for the back-end user store of the platform's servers (not in this tree): users in a
// properties file, user = <sha1 hex of the password>,<email>,<group>,...; group "admin" makes an
// administrator.

import java.io.{File, FileInputStream, FileOutputStream}
import java.security.MessageDigest
import java.util.Properties

import com.typesafe.config.Config

case class UserEntry(name: String, sha1: String, email: String, groups: Set[String])

class Users(config: Config) {
  val file = new File(config.getString("users-file"))

  def all(): Map[String, UserEntry] = synchronized {
    val props = new Properties
    if (file.exists) { val in = new FileInputStream(file); try props.load(in) finally in.close() }
    import scala.collection.JavaConverters._
    props.stringPropertyNames.asScala.map { u =>
      val f = props.getProperty(u).split(",", -1).map(_.trim).toList
      u -> UserEntry(u, f.head, f.lift(1).getOrElse(""), f.drop(2).filter(_.nonEmpty).toSet)
    }.toMap
  }

  def get(name: String): Option[UserEntry] = all().get(name)

  def check(name: String, password: String): Option[UserEntry] = get(name).filter(_.sha1 == Users.sha1(password))

  def setPassword(name: String, password: String): Unit = synchronized {
    val props = new Properties
    val in = new FileInputStream(file); try props.load(in) finally in.close()
    val u = get(name).get
    props.setProperty(name, (Users.sha1(password) :: u.email :: u.groups.toList).mkString(","))
    val out = new FileOutputStream(file); try props.store(out, null) finally out.close()
  }
}

object Users {
  def sha1(s: String): String = MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8")).map(b => f"${b & 0xff}%02x").mkString
}
