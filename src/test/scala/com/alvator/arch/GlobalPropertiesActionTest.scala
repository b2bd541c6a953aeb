/*
 * Checks that once the designer's user, product, licence holder, data services and global tabs are
 * registered in Elixir, GlobalPropertiesAction is enabled and getAll over IGlobalTabComponent
 * yields exactly the three tabs named in the assertion.
 */
package com.alvator.arch

import com.alvator.arch.laf.LAFGlobalProperties
import com.alvator.arch.licence.{ILicenceHolder, LicenceHolder, LicenceTab, Product}
import com.alvator.arch.mime.MIMEEditor
import org.junit.Test
import org.junit.Assert._

import scala.collection.JavaConverters._

class GlobalPropertiesActionTest {
  /** With the designer's tabs registered, Global Properties is enabled and shows them. */
  @Test def theDesignersTabsEnableGlobalProperties() {
    Elixir.registerInstance(classOf[IUser], new DefaultUser(new DefaultUserTestApp))
    Elixir.registerInstance(classOf[Product], new Product("designer-licence.txt", "Designer", 1))
    Elixir.register(classOf[ILicenceHolder], classOf[LicenceHolder])
    DesignerApplication.registerDataServices()
    try {
      DesignerApplication.registerGlobalTabs()
      assertTrue(new GlobalPropertiesAction().isEnabled)
      assertEquals(Set("Look and feel", "Licence", "MIME types"),
        Elixir.getAll(classOf[IGlobalTabComponent]).asScala.map(_.getName).toSet)
    } finally {
      // Registers null for each tab class and each key set above so later tests find them empty;
      // the cast to Class[AnyRef] lets one registerInstance call take the mixed class types.
      for (c <- Seq(classOf[LAFGlobalProperties], classOf[LicenceTab], classOf[MIMEEditor], classOf[IUser], classOf[Product], classOf[ILicenceHolder]))
        Elixir.registerInstance(c.asInstanceOf[Class[AnyRef]], null)
    }
  }
}
