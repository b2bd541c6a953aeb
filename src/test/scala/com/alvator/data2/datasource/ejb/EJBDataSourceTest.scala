package com.alvator.data2.datasource.ejb

import com.alvator.arch.DesignerSession
import com.alvator.data2.{DSMDataSourceManager, SAVImporter}
import com.alvator.data2.output.CSVDataStore
import com.alvator.data2.output.OutputStoresTest._
import com.alvator.ensemble.ds.DSUtil
import java.io.File
import java.nio.file.Files
import org.junit.Test
import org.junit.Assert._

/** An EJB 2.x session bean as the legacy EJB source saw it: its home, its remote interface, its class. */
trait FruitHome extends java.rmi.Remote { def create(kind: String): Fruit }
trait Fruit extends java.rmi.Remote { def getFruits(): java.util.Collection[FruitRow] }
class FruitRow(name: String, colour: String) { def getName = name; def getColour = colour }
class FruitBean {
  var kind = ""
  def ejbCreate(k: String) { kind = k }
  def getFruits(): java.util.Collection[FruitRow] = java.util.Arrays.asList(new FruitRow(kind + " apple", "red"), new FruitRow(kind + " pear", "green"))
}

object EJBDataSourceTest {
  val Schema = """<EJBDataSourceSchema><EJBAccess><Username value="reader"/><Password value=""/>""" +
    """<ContextProperty name="java.naming.factory.initial" value="com.alvator.ejb.container.ContainerContextFactory"/>""" +
    """<ContextProperty name="ejb.ejb/Fruit" value="com.alvator.data2.datasource.ejb.FruitHome,com.alvator.data2.datasource.ejb.FruitBean"/>""" +
    """<JNDIName value="ejb/Fruit"/></EJBAccess><EJBHome><EJBHomeObject type="com.alvator.data2.datasource.ejb.FruitHome"/></EJBHome>""" +
    """<EJBAccessorTree><Accessor name="create" returntype="com.alvator.data2.datasource.ejb.Fruit">""" +
    """<Parameter type="java.lang.String" value="ripe"/><Object type="com.alvator.data2.datasource.ejb.Fruit">""" +
    """<Accessor name="getFruits" returntype="java.util.Collection"><Collection type="java.util.Collection">""" +
    """<Object type="com.alvator.data2.datasource.ejb.FruitRow">""" +
    """<Accessor name="getName" returntype="java.lang.String"><Object type="String" fieldname="Name"/></Accessor>""" +
    """<Accessor name="getColour" returntype="java.lang.String"><Object type="String" fieldname="Colour"/></Accessor>""" +
    """</Object></Collection></Accessor></Object></Accessor></EJBAccessorTree></EJBDataSourceSchema>"""

  /** A legacy .sav model holding the EJB source "Fruit". */
  def sav(dir: File): File = {
    val f = new File(dir, "legacy.sav")
    Files.write(f.toPath, ("""<Model Name="Root"><Model Name="User Data Source"><Model Name="Fruit">""" +
      s"""<Property Name="Class">${DSMDataSourceManager.EJB_CLASS}</Property><Property Name="Name">Fruit</Property>""" +
      """<Property Name="EJBDataSourceSchema">""" + scala.xml.Utility.escape(Schema) + "</Property></Model></Model></Model>").getBytes("UTF-8"))
    f
  }
}

class EJBDataSourceTest {
  /** The .sav's EJB source, imported as a .ds, runs its script into a CSV store against the bean the container stand-in serves. */
  @Test def anImportedEJBSourceReadsTheBeanThroughItsHome() {
    val s = new DesignerSession
    val folder = new SAVImporter().importFile(EJBDataSourceTest.sav(s.root), s.folder)
    val out = tmp("fruit.csv")
    val store = new CSVDataStore()
    store.setURL(url(out))
    push(store, DSUtil.load(folder.getChild("Fruit.ds")))
    assertEquals("Name,Colour\r\nripe apple,red\r\nripe pear,green\r\n", text(out))
  }
}
