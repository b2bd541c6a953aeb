package com.alvator.ambience

// Stand-in for the platform's mail module (not in this tree): each mail is written as a file to
// the mail folder instead of being sent.

import java.io.File
import java.nio.file.Files

import akka.actor.Actor
import com.alvator.api.MailAPI.SendMail
import com.typesafe.config.Config

class MailService(config: Config) extends Actor {
  val folder = new File(config.getString("mail-folder"))

  def receive = {
    case SendMail(mail) =>
      folder.mkdirs()
      val text = s"From: ${mail.from}\nTo: ${mail.to.mkString(", ")}\nSubject: ${mail.subject}\n\n${mail.body}"
      Files.write(new File(folder, s"mail-${System.currentTimeMillis}-${mail.to.headOption.getOrElse("")}.txt").toPath, text.getBytes("UTF-8"))
  }
}
