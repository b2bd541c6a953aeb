/*
 * Tests the grouping and cube data sources built from XML definitions over a four-row in-memory
 * Sales table, which a stub DataSourceManager serves under the id "Sales". The companion object
 * holds the shared pieces: the table, the manager, a parser that moves every element onto the data
 * source namespace, and a collector that gathers pushed records in order. Each test builds a
 * source through GroupDSDefinition or CubeDefinition, pushes it, and checks the row order, column
 * types and aggregated values. Cube tests first register LocalFunctionFactory with Elixir, so
 * measures can obtain their Sum and Average functions.
 */
package com.alvator.data2.olap

import com.alvator.arch.Elixir
import com.alvator.data2._
import com.alvator.data2.function.{IFunctionFactory, LocalFunctionFactory}
import com.alvator.data2.grouping.GroupDSDefinition
import java.text.SimpleDateFormat
import java.io.StringReader
import org.jdom2.Element
import org.jdom2.input.SAXBuilder
import org.junit.Test
import org.junit.Assert._

object GroupCubeTest {
  val NS = Data2Constants.NS_DATASOURCE.getURI

  /** Sales(Region, Day, Amount) with one null day. */
  def sales(): DataTable = {
    val sb = new SchemaBuilder(true)
    sb.add("Region", DataType.STRING, new DataAttributes())
    sb.add("Day", DataType.DATE, new DataAttributes())
    sb.add("Amount", DataType.DOUBLE, new DataAttributes())
    val s = sb.getSchema
    val f = new SimpleDateFormat("yyyy-MM-dd")
    def r(reg: String, d: String, a: Double) =
      // A null day string stays null rather than being parsed, which gives the south row with no
      // date.
      new DataRecord(s, Array[AnyRef](reg, if (d == null) null else f.parse(d), java.lang.Double.valueOf(a)))
    // Worked sums: north is 10 + 30 = 40, south is 5 + 1 = 6, and south's average is 6 / 2 = 3.
    new DataTable("Sales", s, Array(r("north", "2020-05-01", 10), r("south", "2021-01-02", 5),
      r("north", "2021-03-04", 30), r("south", null, 1)))
  }

  /**
   * Only the id "Sales" resolves, and each lookup builds a fresh table; any other id gives null.
   */
  val dsm = new DataSourceManager {
    def getDataSource(dsm: DataSourceManager, id: String): IDataSource = if (id == "Sales") sales() else null
  }

  /** Parses a definition; the element is moved onto the shared namespace instance as a .ds load does. */
  def element(xml: String): Element = {
    val e = new SAXBuilder().build(new StringReader(xml)).getRootElement
    // getDescendants excludes the root, so the root's namespace is set separately on the next
    // line.
    val it = e.getDescendants(new org.jdom2.filter.ElementFilter()).iterator()
    e.setNamespace(Data2Constants.NS_DATASOURCE)
    while (it.hasNext) it.next().setNamespace(Data2Constants.NS_DATASOURCE)
    e
  }

  def records(ds: IDataSource): List[DataRecord] = {
    var out = List[DataRecord]()
    ds.pushTo(new DefaultPushContext(), new NullDataListener {
      // Returning true keeps the push going, and appending keeps records in push order.
      override def processRecord(r: DataRecord) = { out :+= r; true }
    })
    out
  }
}

class GroupCubeTest {
  import GroupCubeTest._

  @Test def groupSortsByRegionAndDerivesTheYearAsLong() {
    val ds = new GroupDSDefinition().getDataSource(dsm, element(
      s"""<datasource xmlns="$NS" name="G"><group parent="Sales">
         |<item name="Region" sort="Ascending" group-on="Each Value"/>
         |<item name="Day" sort="Ascending" group-on="Year" derived-field="Year"/>
         |</group></datasource>""".stripMargin))
    val recs = records(ds)
    // Year is a derived column, not one of Sales' three, so its index is looked up by name.
    val yi = ds.getSchema.getColumnIndex("Year")
    assertEquals(DataType.LONG, ds.getSchema.getColumnType(yi))
    assertEquals(List("north", "north", "south", "south"), recs.map(_.getData(0)))
    val years = recs.map(_.getData(yi))
    // Within north the days ascend, so the 2020-05-01 row comes first and yields 2020 as a Long.
    assertEquals(java.lang.Long.valueOf(2020), years.head)
    // a null day has no year: the derived field is null, not the null group
    assertTrue(years.contains(null))
    // Each record is serialized, so a record holding a null derived value must write without
    // throwing.
    val bytes = new java.io.ByteArrayOutputStream()
    recs.foreach(_.write(new java.io.DataOutputStream(bytes)))
  }

  @Test def cubeSumsAndAveragesEachRegion() {
    Elixir.register(classOf[IFunctionFactory], classOf[LocalFunctionFactory])
    val ds = new CubeDefinition().getDataSource(dsm, element(
      s"""<datasource xmlns="$NS" name="C" version="2"><cube parent="Sales">
         |<measure name="Amount" function="Sum" pattern="$${fn}"/>
         |<measure name="Amount" function="Average" pattern="avg"/>
         |<row name="Region" type="level" sort="Ascending" group-on="Each Value"/>
         |</cube></datasource>""".stripMargin))
    val recs = records(ds)
    assertEquals(List("north", "south"), recs.map(_.getData(0)))
    // Column 1 is the Sum measure, north 10 + 30 = 40; column 2 is the Average, south (5 + 1) / 2
    // = 3.
    assertEquals(40.0, recs.head.getData(1).asInstanceOf[Number].doubleValue, 0.0)
    assertEquals(3.0, recs(1).getData(2).asInstanceOf[Number].doubleValue, 0.0)
  }

  @Test def aHierarchyListsEachLevelInItsOwnSortOrder() {
    Elixir.register(classOf[IFunctionFactory], classOf[LocalFunctionFactory])
    val ds = new CubeDefinition().getDataSource(dsm, element(
      s"""<datasource xmlns="$NS" name="C" version="2"><cube parent="Sales">
         |<hierarchy name="Geo"><level name="Region" sort="Descending"/><level name="Day"/></hierarchy>
         |<measure name="Amount" function="Sum"/><row name="Geo" type="hierarchy"/></cube></datasource>""".stripMargin))
    // south before north, and each region's days ascending (the null day first), then its total
    assertEquals(List("south 1.0", "south 5.0", "south 6.0", "north 10.0", "north 30.0", "north 40.0"),
      records(ds).map(r => r.getData(0) + " " + r.getData(2)))
  }

  @Test def percentOfAnEmptyRangeIsNullNotAnError() {
    // An empty range gives the Percent function nothing to divide, and the result must come back
    // as null.
    val fn = new LocalFunctionFactory().getFunction(DataType.DECIMAL, "Percent")
    fn.asInstanceOf[com.alvator.data2.function.RangedFunction].setRange(Array[AnyRef]())
    assertNull(fn.getResult)
  }

  /** The same cube as version 1 (dimension elements, rows/columns by dimension) and as version 2. */
  @Test def versionOneAndVersionTwoDefinitionsBuildTheSameCube() {
    Elixir.register(classOf[IFunctionFactory], classOf[LocalFunctionFactory])
    def cube(version: String, body: String) = records(new CubeDefinition().getDataSource(dsm, element(
      s"""<datasource xmlns="$NS" name="C"$version><cube parent="Sales">
         |$body<measure name="Amount" function="Sum"/></cube></datasource>""".stripMargin)))
      .map(_.getData.toList)
    // Version 1 places rows and columns by dimension name, and version 2 by name and type; each
    // whole record is compared.
    val v1 = cube("", """<dimension name="Time"><level name="Day" group-on="Year"/></dimension>
         |<dimension name="Region" type="Level" sort="Descending"/>
         |<row dimension="Region"/><column dimension="Time"/>""".stripMargin)
    val v2 = cube(" version=\"2\"", """<hierarchy name="Time"><level name="Day" group-on="Year"/></hierarchy>
         |<row name="Region" type="level" sort="Descending"/><column name="Time" type="hierarchy"/>""".stripMargin)
    assertEquals(v2, v1)
    // Region sorts descending, so south precedes north.
    assertEquals(List("south", "north"), v1.map(_.head))
  }

  @Test def groupDefinitionSurvivesSaveAndLoad() {
    // Registering the "Group" type lets the clone find its definition by type.
    com.alvator.data2.datasource.DataSourceDefinition.registerDefinition("Group", classOf[GroupDSDefinition])
    val src = new com.alvator.data2.grouping.GroupDataSource2("G", sales())
    src.group(new com.alvator.data2.grouping.GroupDefinition("Day", "Descending", "Year", null, "Year"))
    // The clone must reproduce both the records and the schema of the original source.
    val back = com.alvator.data2.datasource.DataSourceDefinition.clone(dsm, src)
    assertEquals(records(src).map(_.getData.toList), records(back).map(_.getData.toList))
    assertEquals(src.getSchema, back.getSchema)
  }

  @Test def aOneElementTupleAndItsElementAgreeOnEqualityBothWays() {
    val t = new Tuple(1)
    t.setData(0, "north")
    // Whatever the answer, equality must agree from both sides.
    assertEquals("north".equals(t), t.equals("north"))
  }
}
