/*
 * Folds two row selections into the table's SELECT, then checks the SQL text and the bound values
 * that DefaultSelectFormatter renders.
 */
package com.alvator.data.universe.jdbc

import com.alvator.data.Value
import com.alvator.data.universe.{Rows, RowsSelectIn, RowsSelectWhere}
import com.alvator.data.universe.jdbc.sql.DefaultSelectFormatter
import com.alvator.data2.{DataSchema, DataType}
import com.alvator.data2.attributes.PrimaryKey
import org.junit.Assert._
import org.junit.Test

class JDBCDelayedRowsTest {
  @Test def rowSelectionsBecomeAWhereClauseWithParameters() {
    val schema = new DataSchema(true, Array("name", "qty"), Array[DataType](DataType.STRING, DataType.LONG))
    // Makes "name" the key column; the IN selection names no column and ends up applied to "name".
    schema.addAttribute(0, new PrimaryKey(1))
    val table = new JDBCDelayedTable(null, "Sales", "shop.sales", List("name", "qty"), schema)
    val rows = JDBCDelayedRows(table, Map.empty, schema, Nil)
    val select = Seq(
      RowsSelectWhere("qty", Rows.MoreThan, Value("3", DataType.LONG)),
      RowsSelectIn(List(Value("apple", DataType.STRING), Value("pear", DataType.STRING)))
    ).foldLeft(table.getSelect())(rows.augmentSelect)

    val f = new DefaultSelectFormatter(new DatabaseMetadata, select)
    // The dotted name shop.sales is written as two quoted identifiers, and both values appear only
    // as placeholders.
    assertEquals("""SELECT "name", "qty" FROM "shop"."sales" WHERE ("qty" > ?) AND ("name" IN (?, ?))""", f.sql)
    // The text "3" typed as LONG is bound as a Long, followed by the two IN values in order.
    assertEquals(List[AnyRef](java.lang.Long.valueOf(3), "apple", "pear"), f.params.map(_.value))
  }
}
