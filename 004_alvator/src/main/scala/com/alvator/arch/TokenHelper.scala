package com.alvator.arch

/**
 * The ZooKeeper helpers of a domain, as com.alvator.v2.zook.ZookHelper gives them.
 */
object TokenHelper {
  def forDomain(domain: Domain) = com.alvator.v2.zook.ZookHelper.forDomain(domain.name)
}
