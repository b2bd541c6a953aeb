/*
 * Tells the registered audit actor an AuditMessage without waiting for a reply.
 */
package com.alvator.arch

import com.alvator.api.AuditAPI.AuditMessage
import com.alvator.api.AuditSettings

object Audit {
  def record(msg: AuditMessage): Unit = AuditSettings.getAuditModule ! msg
}
