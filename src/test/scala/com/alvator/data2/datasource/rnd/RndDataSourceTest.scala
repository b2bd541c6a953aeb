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

  /** A Decimal range's values carry the digits after the point that its bounds have. */
  @Test def aDecimalRangeIsRoundedToTheDigitsOfItsBounds() {
    val src = new RndDataSource(new DataSchema(true, Array("D"), Array(DataType.DECIMAL)))
    src.setCount("5")
    src.setColumns(Array(new RndDataSource.Column("Expression", "range(1.5, 2.5)")))
    val t = DataTable.build(new DefaultPushContext(), src)
    assertEquals(List.fill(5)(1), t.getRecords.toList.map(_.getData(0).asInstanceOf[java.math.BigDecimal].scale))
  }
}
