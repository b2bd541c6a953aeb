/*
 * Checks the digest CredentialsHelper prints and the id of DigestCredentials against ZooKeeper's
 * DigestAuthenticationProvider.
 */
package com.alvator.v2.zook

import java.io.ByteArrayOutputStream

import org.apache.zookeeper.ZooDefs
import org.apache.zookeeper.data.{ACL, Id}
import org.apache.zookeeper.server.auth.DigestAuthenticationProvider

import org.junit.Test
import org.junit.Assert._

class CredentialsTest {
  @Test def printsTheDigestThatZooKeeperExpectsForTheCredentials() {
    val out = new ByteArrayOutputStream
    Console.withOut(out) { CredentialsHelper.main(Array("user:pass")) }
    // generateDigest returns "user:" followed by the digest. Cutting off "user:" leaves the digest
    // alone, which the tool prints after "sha:".
    val expected = DigestAuthenticationProvider.generateDigest("user:pass").substring("user:".length)
    assertEquals("user:pass sha:" + expected, out.toString("UTF-8").trim)
    // The id is the full "user:digest" form.
    assertEquals(DigestAuthenticationProvider.generateDigest("user:pass"), new DigestCredentials("user", "pass").id)
  }
}
