/*
 * Gathers, once at construction, the client host, the server name and a user name for a request
 * context.
 */
package com.alvator.v2.http

import com.alvator.arch.Elixir
import com.alvator.arch.licence.ILicence

class ClientServerInfo(val cxt: HttpRequestContext) {

  def getLicenseInfo: String = {
    val licence: ILicence = Elixir.get(classOf[ILicence])

    // With no licence registered, the JVM user name in brackets is used instead.
    if (licence == null) {
      "[" + System.getProperty("user.name") + "]"
    } else {
      licence.getProperty("user")
    }
  }

  val client: String     = cxt.request.getRemoteHost
  val server: String     = cxt.request.getServerName
  val serverUser: String = getLicenseInfo
}
