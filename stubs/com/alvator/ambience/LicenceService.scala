package com.alvator.ambience

// Stand-in for the platform's licence server (not in this tree). It always refuses: no domain
// has a licence, and no licence text is accepted.

import akka.actor.Actor
import com.alvator.api.LicenceAPI._
import com.alvator.arch.LogMessage

class LicenceService extends Actor {
  def receive = {
    case GetLicenceProperties(domain) => sender() ! LicenceProperties(LogMessage.Error(NotInitialized), Map())
    case DeployLicence(domain, text) => sender() ! LicenceProperties(LogMessage.Error("Licence refused"), Map())
  }
}
