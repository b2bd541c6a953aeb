package com.alvator.arch

/**
 * A domain, known by its name. Where a String is wanted (the v2 code passes domains as names),
 * a Domain converts to its name.
 */
case class Domain(name: String) {
  override def toString = name
}

object Domain {
  implicit def domainToName(d: Domain): String = d.name
}
