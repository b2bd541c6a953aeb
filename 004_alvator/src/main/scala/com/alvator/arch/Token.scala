package com.alvator.arch

/**
 * A sign-in token of a domain. Its text (domain:value) is what the elx.token cookies carry.
 */
case class Token(domain: Domain, value: String) {
  override def toString = domain.name + Token.Separator + value
}

object Token {
  val Separator = ':'

  /**
   * Parses the cookie text; text without a domain part throws IllegalArgumentException.
   */
  def apply(s: String): Token = s.indexOf(Separator) match {
    case i if i > 0 => Token(Domain(s.substring(0, i)), s.substring(i + 1))
    case _ => throw new IllegalArgumentException("Not a token: " + s)
  }
}
