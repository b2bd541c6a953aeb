/*
 * Checks that DefaultUser.clearFrameData removes the saved width under both the frame and dialog
 * preference nodes for a name. The preferences node is chosen by the minimal IApplication's class.
 */
package com.alvator.arch

import java.awt.Image
import java.util.prefs.Preferences

import org.junit.Test
import org.junit.Assert._

class DefaultUserTestApp extends IApplication {
  def getId = "test"; def getTitle = "test"; def getBuild = ""; def getCopyright = ""
  def getFrameIcon: Image = null; def getSplashImage: Image = null
}

class DefaultUserTest {
  @Test def clearFrameDataClearsWhatFramesAndDialogsSaved() {
    val app = new DefaultUserTestApp
    val p = Preferences.userNodeForPackage(app.getClass)
    p.node("frame/clear-test").putInt("width", 10)
    p.node("dialog/clear-test").putInt("width", 20)
    new DefaultUser(app).clearFrameData("clear-test")
    // Because 10 and 20 were stored, -1 comes back only when the key is gone.
    assertEquals(-1, p.node("frame/clear-test").getInt("width", -1))
    assertEquals(-1, p.node("dialog/clear-test").getInt("width", -1))
    // Removes the nodes so the user's preferences keep nothing from the test.
    p.node("frame/clear-test").removeNode(); p.node("dialog/clear-test").removeNode()
  }
}
