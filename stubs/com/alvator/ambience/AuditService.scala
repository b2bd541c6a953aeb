package com.alvator.ambience

// Stand-in for the platform's audit server (not in this tree): each audit message goes to the log.

import akka.actor.Actor
import com.alvator.api.AuditAPI.AuditMessage
import com.alvator.v2.LoggingHelper

class AuditService extends Actor with LoggingHelper {
  def receive = {
    case AuditMessage(component, domain, user, action) => info(s"AUDIT $domain $user ${component.application}/${component.component} $action")
  }
}
