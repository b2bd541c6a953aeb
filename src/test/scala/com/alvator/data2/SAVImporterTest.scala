/*
 * Writes a legacy model file that describes one text source over a CSV file. It then checks that
 * DSMDataSourceManager reads the model, and that SAVImporter turns it into .ds files in a
 * repository. Loading the .ds file must yield the CSV rows. The repository, the data source
 * manager and the data source definitions are registered before the import and the load.
 */
package com.alvator.data2

import com.alvator.arch.Elixir
import com.alvator.ensemble.{Configuration, EnsembleDSM}
import com.alvator.ensemble.ds.DSUtil
import com.alvator.repository.BasicRepository
import com.alvator.repository.local.LocalFileSystem
import com.alvator.v2.repository.Repository
import java.io.File
import java.nio.file.Files
import org.junit.Test
import org.junit.Assert._

class SAVImporterTest {
  /**
   * Builds one schema Model for a column: its field name, an access method named get plus the type
   * plus At, and that type as the return type.
   */
  def column(name: String, typ: String) = s"""<Model Name="$name"><Property Name="Field Name">$name</Property>""" +
    s"""<Property Name="Access Method">get${typ}At</Property><Property Name="Return Type">$typ</Property></Model>"""

  /** A legacy model with one text source over sales.csv beside it, imported into a repository folder. */
  @Test def aSavModelIsImportedAsDsFilesThatRunLikeTheLegacySource() {
    val dir = Files.createTempDirectory("sav").toFile
    // The first row is the header, matching the model's property that says the first row holds
    // field names.
    Files.write(new File(dir, "sales.csv").toPath, "Name,Qty\napple,3\npear,7\n".getBytes("UTF-8"))
    val sav = new File(dir, "legacy.sav")
    Files.write(sav.toPath, ("""<Model Name="Root"><Model Name="User Data Source"><Model Name="Sales">""" +
      """<Property Name="Class">sg.com.elixir.reportwriter.datasource.text.TextDataSource</Property>""" +
      """<Property Name="Name">Sales</Property><Property Name="Filename">sales.csv</Property>""" +
      """<Property Name="First row is field name">true</Property><Property Name="Delimiter">,</Property><Property Name="Encoding">UTF-8</Property>""" +
      """<Model Name="Dataschema">""" + column("Name", "String") + column("Qty", "Long") +
      "</Model></Model></Model></Model>").getBytes("UTF-8"))
    val dsm = new DSMDataSourceManager(sav)
    // Asking twice for Sales returns the same instance, so the manager keeps each source it
    // builds.
    assertSame(dsm.getDataSource(dsm, "Sales"), dsm.getDataSource(dsm, "Sales"))

    // The repository root is a separate folder inside the temp directory.
    val root = new File(dir, "repo")
    root.mkdir()
    val rep = new BasicRepository
    rep.addFileSystem(new LocalFileSystem(root))
    Elixir.registerInstance(classOf[Repository], rep)
    Elixir.registerInstance(classOf[DataSourceManager], new EnsembleDSM)
    Configuration.registerDataSourceDefinitions()
    val folder = new SAVImporter().importFile(sav, rep.getFile("/repo"))
    val t = DataTable.build(new DefaultPushContext(), DSUtil.load(folder.getChild("Sales.ds")))
    // Each record reads as its name and quantity joined by a space.
    assertEquals(List("apple 3", "pear 7"), t.getRecords.map(r => r.getData(0) + " " + r.getData(1)).toList)
  }
}
