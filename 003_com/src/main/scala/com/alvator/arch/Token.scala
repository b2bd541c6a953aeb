package com.alvator.arch

import com.alvator.v2.zook.{TokenHelper => ZKTokenHelper}

/**
 * A sign-in token: the domain it was issued for and its value. Its text is "<domain>:<value>",
 * as TokenHelper reads it.
 */
case class Token(domain: Domain, value: String) {
  override def toString = domain.name + ":" + value
}

object Token {
  def apply(text: String): Token = Token(Domain(ZKTokenHelper getDomain text), ZKTokenHelper getValue text)
}
