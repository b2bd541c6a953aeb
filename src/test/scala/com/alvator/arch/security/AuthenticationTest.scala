/*
 * Checks that Authentication exposes a subject only inside withSubject or withCredentials blocks,
 * taking the domain from the part of the token before the colon and the username from the
 * UserPrincipal.
 */
package com.alvator.arch.security

import javax.security.auth.Subject

import com.alvator.arch.{Credentials, Domain, Token}
import org.junit.Test
import org.junit.Assert._

class AuthenticationTest {
  @Test def aSubjectOrCredentialsHoldOnlyInsideTheirBlockAndGiveTheDomain() {
    assertFalse(Authentication.isAuthenticated)
    val s = new Subject
    // The token sales:abc yields the domain sales, as the assertion below checks.
    s.getPrincipals.add(new TokenPrincipal("sales:abc"))
    s.getPrincipals.add(new UserPrincipal("ann"))
    Authentication.withSubject(s, () => {
      assertSame(s, Authentication.subject)
      val name: String = Authentication.domain // a Domain serves where a name is wanted
      assertEquals("sales", name)
      assertEquals("ann", Authentication.username)
    })
    // The token hr:xyz yields the domain hr, and the subject built from these credentials must
    // also hold an AdminPrincipal.
    val creds = Credentials(Token("hr:xyz"), "bob", Set(), true, false)
    Authentication.withCredentials(creds) {
      assertEquals(Domain("hr"), Authentication.domain)
      assertEquals(Some("hr:xyz"), SecurityHelper.getToken(Authentication.subject))
      assertNotNull(SecurityUtil.getPrincipal(Authentication.subject, classOf[AdminPrincipal]))
    }
    // Once both blocks have ended, no subject remains.
    assertFalse(Authentication.isAuthenticated)
  }
}
