package com.alvator.arch.security

import javax.security.auth.Subject

object SecurityHelper {
  /**
   * The name of the subject's TokenPrincipal.
   */
  def getToken(subject: Subject): Option[String] = Option(SecurityUtil.getPrincipal(subject, classOf[TokenPrincipal])) map (_.getName)
}
