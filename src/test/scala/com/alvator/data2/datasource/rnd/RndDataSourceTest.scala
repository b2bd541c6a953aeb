package com.alvator.data2.datasource.rnd

import com.alvator.data2.{DataSchema, DataTable, DataType, DefaultPushContext}
import org.junit.Test
import org.junit.Assert._

class RndDataSourceTest {
  /** A Script column's value is narrowed to its column's type, as the other column kinds parse to it. */
  @Test def aScriptColumnHoldsItsColumnsType() {
    val src = new RndDataSource(new DataSchema(true, Array("N"), Array(DataType.LONG)))
    src.setCount("2")
    src.setColumns(Array(new RndDataSource.Column("Script", "8 / 2")))
    val t = DataTable.build(new DefaultPushContext(), src)
    assertEquals(java.lang.Long.valueOf(4), t.getRecords()(1).getData(0))
  }
}
