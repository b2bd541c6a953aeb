package com.alvator.data.universe.repository

import java.io.{File, FileOutputStream}
import java.nio.file.Files

import com.alvator.arch.{Elixir, Path}
import com.alvator.data.{CompositeTransform, DataMap, DataMapOut, NothingOut, Transform, Transformer}
import com.alvator.data.universe.Table
import com.alvator.data2.{DataSchema, DataSourceManager, PushContext, SchemaBuilder}
import com.alvator.data2.attributes.PrimaryKey
import com.alvator.data2.datasource.RawDataSource
import com.alvator.data2.output.OutputStoresTest
import com.alvator.ensemble.{Configuration, EnsembleDSM}
import com.alvator.ensemble.ds.DSUtil
import com.alvator.repository.BasicRepository
import com.alvator.repository.local.LocalFileSystem
import com.alvator.v2.ARM
import com.alvator.v2.repository.Repository
import org.junit.Assert._
import org.junit.Test

import scala.xml.XML

/** Renames one column; each output column takes the input column at the same place. */
class RenameColumn(val field: String, val destination: String) extends Transform {
  def label = "Rename"
  def description = ""
  def canWorkWith(in: DataSchema) = in.getColumnIndex(field) >= 0
  def schema(in: DataSchema) = { val sb = new SchemaBuilder(in); sb.rename(field, destination); sb.getSchema }
  def parameters = Nil
  def xml() = <transform type="rename" field={field} destination={destination}/>
  def transformer(arm: ARM, in: DataSchema, cxt: PushContext) = new Transformer {
    val schema = RenameColumn.this.schema(in)
    def startData() = NothingOut
    def processRecord(dm: DataMap) =
      DataMapOut(DataMap((0 until in.getColumnCount).map(i => schema.getColumnName(i) -> dm(in.getColumnName(i))).toMap))
    def endData() = NothingOut
  }
}

class RepositoryUniverseTest {
  @Test def aUniverseReadsItsTableFromARepositoryDataSourceAndSavesWhatItRead() {
    val dir = new File(Files.createTempDirectory("universe").toFile, "shop")
    dir.mkdirs()
    val rep = new BasicRepository
    rep.addFileSystem(new LocalFileSystem(dir))
    Elixir.registerInstance(classOf[Repository], rep)
    Elixir.registerInstance(classOf[DataSourceManager], new EnsembleDSM)
    Configuration.registerDataSourceDefinitions()

    val raw = new RawDataSource(OutputStoresTest.table())
    raw.setName("Sales")
    DSUtil.save(new FileOutputStream(new File(dir, "sales.ds")), raw)
    Files.write(new File(dir, "shop.universe").toPath,
      """<universe xmlns:ds="http://www.alvator.com/DataSource" version="1" type="repository">
        |  <config readOnly="false"/>
        |  <tables><folder name="Retail"><table>
        |    <ds:datasource type="Ref" name="Sales" ref-name="/shop/sales.ds" scoped="No"/>
        |    <transform type="composite"/>
        |    <ds:attributes name="Name"><ds:attribute name="PrimaryKey" sequence="1"/></ds:attributes>
        |    <table-attributes enabled="true"/>
        |  </table></folder></tables>
        |</universe>""".stripMargin.getBytes("UTF-8"))

    val fo = rep.getFile("/shop/shop.universe")
    val xml = XML.load(fo.getInputStream)
    assertTrue(RepositoryUniverseStorage.canLoad(xml, fo))
    val u = RepositoryUniverseStorage.load(xml, fo)
    assertTrue(u.isCurrent())

    def table(t: com.alvator.arch.Tree[Table]) = t.getLeaf(Path(List("Sales", "Retail"))).get
    val sales = table(u.tableTree())
    assertNotNull(sales.schema.getAttribute(0, classOf[PrimaryKey]))
    val names = ARM.run(arm => sales.rows(Map.empty).iterator(arm).map(_.getData(0)).toList)
    assertEquals(List("apple", "pear"), names)

    val saved = RepositoryUniverseStorage.save(u)
    assertTrue(RepositoryUniverseStorage.canLoad(saved, fo))
    val again = table(RepositoryUniverseStorage.load(saved, fo).tableTree())
    assertEquals("/shop/sales.ds", (saved \\ "datasource" \ "@ref-name").text)
    assertNotNull(again.schema.getAttribute(0, classOf[PrimaryKey]))
    assertEquals(2, ARM.run(arm => again.rows(Map.empty).count(arm)))
  }

  @Test def aTableWhoseTransformRenamesAColumnKeepsItsValues() {
    for (ds <- Seq(OutputStoresTest.table(), new RawDataSource(OutputStoresTest.table()))) {
      val t = new RepositoryTable(ds, new CompositeTransform(List(new RenameColumn("Name", "Item"))))
      val items = ARM.run(arm => t.rows(Map.empty).iterator(arm).map(r => r.getData(r.getSchema.getColumnIndex("Item"))).toList)
      assertEquals(List("apple", "pear"), items)
    }
  }
}
