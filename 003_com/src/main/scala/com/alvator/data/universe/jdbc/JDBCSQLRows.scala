/*
 * Runs a table's SQL as a prepared query. The context first fills the template's placeholders,
 * then preparedValues are bound by position. Records come back through a result-set iterator that
 * is registered with arm.
 */
package com.alvator.data.universe.jdbc

import com.alvator.data.Value
import com.alvator.data.universe.AbstractRows
import com.alvator.data2.DataRecord
import com.alvator.v2.ARM
import com.alvator.v2.param.Template

class JDBCSQLRows(val table: JDBCSQLTable, context: Map[String, String], preparedValues: List[Value]) extends AbstractRows {

  val schema = table.schema

  def iterator(arm: ARM): Iterator[DataRecord] = {
    val sql = Template(table.sql).substitute(context)
    val ps = table.universe.prepareStatement(arm, sql)

    // JDBC parameter indices start at 1
    preparedValues.zipWithIndex.foreach { case (v, i) =>
      ps.setObject(i + 1, v.value)
    }

    val rs = ps.executeQuery
    arm.manage(new ResultSetIterator(schema, rs))
  }
}
