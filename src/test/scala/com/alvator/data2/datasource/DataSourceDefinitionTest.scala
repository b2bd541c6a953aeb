/*
 * Saves and loads data source definitions as JDOM elements. The tests cover a schema round trip, a
 * type with no registered definition, and a ref source whose name holds a parameter.
 */
package com.alvator.data2.datasource

import com.alvator.data2.{Data2Constants, DataRecord, DataSchema, DataSourceManager, DataTable, DataType, DefaultPushContext, IDataSource}
import org.jdom2.Element
import org.junit.Assert._
import org.junit.Test

class DataSourceDefinitionTest {
  @Test def aSchemaSurvivesSaveAndLoad() {
    // The first argument, false, makes the schema case insensitive, which is saved as
    // case-sensitive="No".
    val schema = new DataSchema(false, Array("id", "name", "when"), Array(DataType.LONG, DataType.STRING, DataType.DATE))
    schema.setDateFormat("dd/MM/yyyy")
    val parent = new Element("datasource", Data2Constants.NS_DATASOURCE)
    DataSourceDefinition.saveSchema(schema, parent)
    val e = parent.getChild("schema", Data2Constants.NS_DATASOURCE)
    assertEquals("No", e.getAttributeValue("case-sensitive"))
    val back = DataSourceDefinition.loadSchema(e)
    assertEquals(schema, back)
    assertEquals("dd/MM/yyyy", back.getDateFormat)
    assertFalse(back.isCaseSensitive)
  }

  @Test def anUnregisteredTypeLoadsAsNull() {
    val e = new Element("datasource", Data2Constants.NS_DATASOURCE)
    e.setAttribute("type", "NoSuchType")
    // load returns null, rather than throwing, for a type that was never registered.
    assertNull(DataSourceDefinition.load(null, e))
  }

  @Test def aRefWithAVariableNameFollowsEachPushContext() {
    val schema = new DataSchema(true, Array("id"), Array[DataType](DataType.STRING))
    // Builds a one-record table whose only value is the id it was asked for, so the record shows
    // which id the ref resolved.
    val dsm = new DataSourceManager { def getDataSource(dsm: DataSourceManager, id: String): IDataSource =
      new DataTable(id, schema, Array(new DataRecord(schema, Array[AnyRef](id)))) }
    val ref = new RefDataSource("r", dsm, "${src}")
    def first(src: String) = {
      val cxt = new DefaultPushContext()
      cxt.setParameters(java.util.Collections.singletonMap("src", src))
      DataTable.build(cxt, ref).getRecords()(0).getData(0)
    }
    // Getting A and then B from the same ref shows that the name is resolved on each push and not
    // kept from the first.
    assertEquals("A", first("A"))
    assertEquals("B", first("B"))
  }
}
