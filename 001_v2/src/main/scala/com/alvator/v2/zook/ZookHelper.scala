/*
 * Caches one ZookHelper per domain. Because the constructor is private, forDomain is the only way
 * to obtain one.
 */
package com.alvator.v2.zook

import scala.collection.mutable.HashMap

class	ZookHelper private (override val domain : String) extends ChainBase (domain)

object ZookHelper {
	private val	map = new HashMap[String, ZookHelper]
	def	forDomain(domain : String) : ZookHelper = map.getOrElseUpdate(domain, new ZookHelper(domain))
}
