/*
 * HTTP client for repository content whose serverUrl is read once, at construction, from the
 * DomainKeeper entry /url/repository/content.
 */
package com.alvator.v2.repository.remote

import com.alvator.arch.security.ISubjectHolder
import com.alvator.v2.http.HttpClient
import com.alvator.v2.zook.DomainKeeper

class RepositoryHttpClient(override val dk: DomainKeeper, override val subjectHolder: ISubjectHolder) extends HttpClient(dk, subjectHolder) {
  val serverUrl = dk.getTextOrFail("/url/repository/content")
}
