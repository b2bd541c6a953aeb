/*
 * Imports a legacy .sav holding an Object source named Fruit into a designer session. It then
 * checks that the resulting .ds gives one row for each object FruitProvider returns, both when
 * pushed into a CSV store and when built into a DataTable. The provider class reaches the loader
 * through a system property keyed by the source's name, set before the import and cleared
 * afterwards.
 */
package com.alvator.data2.datasource.`object`

import com.alvator.arch.DesignerSession
import com.alvator.data2.{DataTable, DefaultPushContext, DSMDataSourceManager, SAVImporter}
import com.alvator.data2.output.CSVDataStore
import com.alvator.data2.output.OutputStoresTest._
import com.alvator.ensemble.ds.DSUtil
import java.io.File
import java.nio.file.Files
import org.junit.Test
import org.junit.Assert._

class Fruit(name: String, colour: String) { def getName = name; def getColour = colour }
/** The data provider a legacy Object source names: getData returns an Enumeration of the row objects. */
class FruitProvider {
  def getData(): java.util.Enumeration[Fruit] = java.util.Collections.enumeration(java.util.Arrays.asList(
    new Fruit("apple", "red"), new Fruit("pear", "green"), new Fruit("plum", "purple")))
}

class ObjectDataSourceTest {
  /**
   * Builds one column model of the Dataschema, deriving the accessor from the name: "Colour" gives
   * field Colour, access method getColour and return type String.
   */
  def column(name: String) = s"""<Model Name="$name"><Property Name="Field Name">$name</Property>""" +
    s"""<Property Name="Access Method">get$name</Property><Property Name="Return Type">String</Property></Model>"""

  /** The .sav's Object source, imported as a .ds, gives each provider object as a row of its own, into a CSV store and into a DataTable. */
  @Test def anImportedObjectSourceGivesARecordPerObject() {
    val s = new DesignerSession
    val sav = new File(s.root, "legacy.sav")
    Files.write(sav.toPath, ("""<Model Name="Root"><Model Name="User Data Source"><Model Name="Fruit">""" +
      s"""<Property Name="Class">${DSMDataSourceManager.OBJECT_CLASS}</Property><Property Name="Name">Fruit</Property>""" +
      """<Model Name="Dataschema">""" + column("Name") + column("Colour") + "</Model></Model></Model></Model>").getBytes("UTF-8"))
    // The key is the source name "Fruit" followed by the loader's property name; clearing it in
    // finally keeps it out of later tests even when an assertion fails.
    System.setProperty("Fruit." + ObjectDataSourceLoader.DATA_PROVIDER_PROP, classOf[FruitProvider].getName)
    try {
      val fo = new SAVImporter().importFile(sav, s.folder).getChild("Fruit.ds")
      val out = tmp("fruit.csv")
      val store = new CSVDataStore()
      store.setURL(url(out))
      push(store, DSUtil.load(fo))
      assertEquals("Name,Colour\r\napple,red\r\npear,green\r\nplum,purple\r\n", text(out))
      val t = DataTable.build(new DefaultPushContext(), DSUtil.load(fo))
      assertEquals(List("apple red", "pear green", "plum purple"), t.getRecords.map(r => r.getData(0) + " " + r.getData(1)).toList)
    } finally System.clearProperty("Fruit." + ObjectDataSourceLoader.DATA_PROVIDER_PROP)
  }
}
