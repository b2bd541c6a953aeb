package com.alvator.arch

object Configuration {
  /**
   * Template values of the user's configuration; none are kept apart from the ones the other
   * lookups give, so it defines no key.
   */
  def lookup(creds: Credentials): PartialFunction[String, String] = PartialFunction.empty
}
