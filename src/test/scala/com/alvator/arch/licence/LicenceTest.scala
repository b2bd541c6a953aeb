/*
 * Tests licence handling: a Licence parses key=value lines from its text, yet its check throws
 * LicenceException and it covers no module. With a licence file written into config under a
 * temporary elixir.home, the registered LicenceHolder reads it, while LicenceUtil reports the
 * module unlicensed and everything read-only, and both saving and building a licence throw. The
 * finally block restores elixir.home and clears the Product and ILicenceHolder registrations.
 */
package com.alvator.arch.licence

import java.io.File
import java.nio.file.Files

import com.alvator.arch.{ArchFactory, Elixir}
import org.junit.Test
import org.junit.Assert._

class LicenceTest {
  /**
   * Three key=value lines followed by a line starting with a plus sign; the key-set assertion
   * shows the plus line is not read as a property.
   */
  private val text = "user=someone\nexpiry=none\nmodules=Ensemble,Map\n+c2lnbmF0dXJl\n"

  @Test def aLicenceIsReadButNeverPassesItsCheck() {
    val l = new Licence(text)
    assertEquals("someone", l.getProperty("user"))
    assertEquals(Set("user", "expiry", "modules"), l.getKeys.toSet)
    // ensureValid must throw LicenceException; if it returns, fail ends the test.
    try { l.ensureValid(); fail("a licence passed") } catch { case _: LicenceException => }
    assertFalse(l.covers("Ensemble"))
  }

  @Test def anInstalledLicenceFileLeavesEverythingUnlicensedAndReadOnly() {
    val home = Files.createTempDirectory("home").toFile
    val old = System.getProperty("elixir.home")
    System.setProperty("elixir.home", home.getPath)
    try {
      // The Product names lic.txt, which is why the file is written to config/lic.txt below.
      Elixir.registerInstance(classOf[Product], new ArchFactory().newProduct("lic.txt", "P", 1).asInstanceOf[Product])
      Elixir.register(classOf[ILicenceHolder], classOf[LicenceHolder])
      new File(home, "config").mkdirs()
      Files.write(new File(home, "config/lic.txt").toPath, text.getBytes("UTF-8"))
      assertEquals("someone", Elixir.get(classOf[ILicenceHolder]).getLicence.getProperty("user"))
      assertFalse(LicenceUtil.isLicensed("Ensemble"))
      assertFalse(LicenceUtil.isEditable("Ensemble"))
      assertTrue(LicenceUtil.isReadOnly())
      // Saving and building a licence must both throw LicenceException rather than write or return
      // anything.
      try { DefaultUserUtil.saveLicence("user=x\n+AAAA\n"); fail("saved") } catch { case _: LicenceException => }
      try { LicenceBuilder.getSignature("user=x\n"); fail("signed") } catch { case _: LicenceException => }
    } finally {
      if (old == null) System.clearProperty("elixir.home") else System.setProperty("elixir.home", old)
      Elixir.registerInstance(classOf[ILicenceHolder], null)
      Elixir.registerInstance(classOf[Product], null)
    }
  }
}
