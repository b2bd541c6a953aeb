package com.alvator.arch

import com.alvator.api.LicenceAPI.{GetLicenceProperties, LicenceProperties}
import com.alvator.api.LicenceSettings
import com.alvator.api.VivaceSettings.{DefaultTimeout, waitFor}
import com.alvator.ask._

object LicenceWatcher {
  /**
   * A domain's licence is valid when the licence service reports its properties without a message.
   */
  def isValid(domain: Domain): Boolean =
    waitFor[LicenceProperties](LicenceSettings.getLicenceRoot() ? GetLicenceProperties(domain)).msg == LogMessage.None
}
