package com.alvator.arch

import com.alvator.v2.zook.TokenHelper

/**
 * A sign-in token and the domain it was issued for. Its text is the token itself; the domain of
 * a token text is read by TokenHelper.
 */
case class Token(domain: Domain, value: String) {
  override def toString = value
}

object Token {
  def apply(text: String): Token = Token(Domain(TokenHelper getDomain text), text)
}
