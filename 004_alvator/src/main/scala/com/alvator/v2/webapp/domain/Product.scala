package com.alvator.v2.webapp.domain

/**
 * The product the running application is, registered in Elixir by the web configuration.
 */
case class Product(name: String, major: Int)

/**
 * The version, build and copyright text of the running build.
 */
case class BuildInfo(version: String, build: String, copyright: String, major: Int)

object ProductName {
  def getName: String = "webapps"
}
