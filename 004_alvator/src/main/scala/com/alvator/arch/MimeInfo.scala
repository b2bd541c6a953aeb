package com.alvator.arch

import com.alvator.arch.security.Authentication
import com.alvator.v2.zook.TokenHelper

/**
 * The MIME types a domain's configuration (/module/filetype) knows, one MimeInfo per domain.
 */
object MimeInfo {
  val DefaultMimeType = com.alvator.v2.arch.MimeInfo.DefaultMimeType

  private val instances = scala.collection.mutable.Map[Domain, MimeInfo]()

  def getInstance(domain: Domain): MimeInfo = instances.synchronized(instances.getOrElseUpdate(domain,
    new com.alvator.v2.arch.MimeInfo(TokenHelper.forDomain(domain).dk)))

  /** the type of an extension in the current user's domain */
  def mimeType(ext: String): MimeType = getInstance(Authentication.domain).mimeType(ext).getOrElse(DefaultMimeType)
}
