/*
 * Checks that domain test9 stays unlicensed both before any licence node exists and after the
 * watcher has read a licence node it does not accept.
 */
package com.alvator.v2.zook

import org.junit.Test
import org.junit.Assert._

class LicenceWatcherTest {
  ZKTestServer.start()

  @Test def aDomainIsLicensedOnlyByAValidLicence() {
    val chain = ZookHelper.forDomain("test9")
    assertFalse(LicenceWatcher.isValid("test9"))
    // A licence text that the watcher must not accept, so validity is still false after init.
    chain.dk.createIfNotExists("/licence", "product=alvator\n+bm90LWEtc2lnbmF0dXJl", DomainKeeper.Persistent)
    new LicenceWatcher(chain).init(Nil)
    assertFalse(LicenceWatcher.isValid("test9"))
  }
}
