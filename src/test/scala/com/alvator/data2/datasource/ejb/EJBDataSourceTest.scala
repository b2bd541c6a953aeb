package com.alvator.data2.datasource.ejb

import com.alvator.arch.DesignerSession
import com.alvator.data2.{DataTable, DataType, DefaultPushContext, DSMDataSourceManager, SAVImporter}
import com.alvator.data2.output.CSVDataStore
import com.alvator.data2.output.OutputStoresTest._
import com.alvator.ensemble.ds.DSUtil
import java.io.File
import java.nio.file.Files
import org.junit.Test
import org.junit.Assert._

/** An EJB 2.x session bean as the legacy EJB source saw it: its home, its remote interface, its class. */
trait FruitHome extends java.rmi.Remote { def create(kind: String): Fruit }
trait Fruit extends java.rmi.Remote { def getKind(): String; def getFruits(): java.util.Collection[FruitRow]; def getFruitsOf(names: java.util.Collection[_]): java.util.Collection[FruitRow] }
class FruitRow(name: String, count: java.lang.Long, price: java.lang.Double) { def getName = name; def getCount = count; def getPrice = price }
class FruitBean {
  var kind = ""
  def ejbCreate(k: String) { kind = k }
  def getKind(): String = kind
  def getFruits(): java.util.Collection[FruitRow] =
    java.util.Arrays.asList(new FruitRow("apple", 12L, 0.5), new FruitRow("pear", 7L, 0.75), new FruitRow("plum", 30L, 0.25))
  def getFruitsOf(names: java.util.Collection[_]): java.util.Collection[FruitRow] =
    java.util.Arrays.asList(getFruits().toArray(Array[FruitRow]()).filter(r => names.contains(r.getName)): _*)
}

object EJBDataSourceTest {
  private def field(accessor: String, cls: String, name: String) =
    s"""<Accessor name="$accessor" returntype="java.lang.$cls"><Object type="java.lang.$cls" fieldname="$name"/></Accessor>"""

  val Schema = """<EJBDataSourceSchema><EJBAccess><Username value="reader"/><Password value=""/>""" +
    """<ContextProperty name="java.naming.factory.initial" value="com.alvator.ejb.container.ContainerContextFactory"/>""" +
    """<ContextProperty name="ejb.ejb/Fruit" value="com.alvator.data2.datasource.ejb.FruitHome,com.alvator.data2.datasource.ejb.FruitBean"/>""" +
    """<JNDIName value="ejb/Fruit"/></EJBAccess><EJBHome><EJBHomeObject type="com.alvator.data2.datasource.ejb.FruitHome"/></EJBHome>""" +
    """<EJBAccessorTree><Accessor name="create" returntype="com.alvator.data2.datasource.ejb.Fruit">""" +
    """<Parameter type="java.lang.String" value="ripe"/><Object type="com.alvator.data2.datasource.ejb.Fruit">""" + field("getKind", "String", "Kind") +
    """<Accessor name="getFruits" returntype="java.util.Collection"><Collection type="java.util.Collection">""" +
    """<Object type="com.alvator.data2.datasource.ejb.FruitRow">""" +
    field("getName", "String", "Name") + field("getCount", "Long", "Count") + field("getPrice", "Double", "Price") +
    """</Object></Collection></Accessor></Object></Accessor></EJBAccessorTree></EJBDataSourceSchema>"""

  /** A legacy .sav model holding the EJB source "Fruit". */
  def sav(dir: File, schema: String = Schema): File = {
    val f = new File(dir, "legacy.sav")
    Files.write(f.toPath, ("""<Model Name="Root"><Model Name="User Data Source"><Model Name="Fruit">""" +
      s"""<Property Name="Class">${DSMDataSourceManager.EJB_CLASS}</Property><Property Name="Name">Fruit</Property>""" +
      """<Property Name="EJBDataSourceSchema">""" + scala.xml.Utility.escape(schema) + "</Property></Model></Model></Model>").getBytes("UTF-8"))
    f
  }

  /** The .sav imported into a designer session: the Fruit source as the designer loads its .ds. */
  def imported(schema: String = Schema) = {
    val s = new DesignerSession
    DSUtil.load(new SAVImporter().importFile(sav(s.root, schema), s.folder).getChild("Fruit.ds"))
  }
}

class EJBDataSourceTest {
  /** The .sav's EJB source, imported as a .ds, runs its script into a CSV store against the bean the container stand-in serves. */
  @Test def anImportedEJBSourceReadsTheBeanThroughItsHome() {
    val out = tmp("fruit.csv")
    val store = new CSVDataStore()
    store.setURL(url(out))
    push(store, EJBDataSourceTest.imported())
    assertEquals("Kind,Name,Count,Price\r\nripe,apple,12,0.5\r\nripe,pear,7,0.75\r\nripe,plum,30,0.25\r\n", text(out))
  }

  /** The designer's data view keeps the records pushed to it: each row is a record of its own, with the outer accessor's Kind. */
  @Test def aDataTableOfAnImportedEJBSourceHoldsEveryRow() {
    val t = DataTable.build(new DefaultPushContext(), EJBDataSourceTest.imported())
    assertEquals(List("ripe apple 12 0.5", "ripe pear 7 0.75", "ripe plum 30 0.25"), t.getRecords.map(_.getData.mkString(" ")).toList)
  }

  /** An accessor parameter of type Collection takes the comma-separated names as a set. */
  @Test def aCollectionParameterReachesTheBean() {
    val ds = EJBDataSourceTest.imported(EJBDataSourceTest.Schema.replace("""<Accessor name="getFruits" returntype="java.util.Collection">""",
      """<Accessor name="getFruitsOf" returntype="java.util.Collection"><Parameter type="java.util.Collection" value="plum,apple"/>"""))
    val t = DataTable.build(new DefaultPushContext(), ds)
    assertEquals(List("apple", "plum"), t.getRecords.map(_.getData()(1)).toList)
  }

  /** The columns take the DataType their classes name. */
  @Test def importedEJBColumnsAreTypedByTheirClasses() {
    val schema = EJBDataSourceTest.imported().getSchema
    assertEquals(List(DataType.STRING, DataType.STRING, DataType.LONG, DataType.DOUBLE), (0 until 4).map(schema.getColumnType(_)).toList)
  }

  /** The JNDI settings of a new source go into its environment and the home lookup script. */
  @Test def aNewSourceKeepsItsJNDISettings() {
    val ds = new EJBDataSource()
    ds.setJNDIContextFty("com.alvator.ejb.container.ContainerContextFactory")
    ds.setUserName("reader")
    assertEquals("reader", ds.getUserName)
    assertTrue(ds.genEJBHomeCode().contains("ht.put(\"java.naming.factory.initial\",\"com.alvator.ejb.container.ContainerContextFactory\")"))
  }
}
