/*
 * Supplies the rows of a RepositoryTable, choosing how to iterate them by whether its data source
 * adapts to IDataRecordIterable.
 */
package com.alvator.data.universe.repository

import com.alvator.data.universe.AbstractRows
import com.alvator.data2.DataRecord
import com.alvator.data2.iterator.IDataRecordIterable
import com.alvator.v2.ARM

class RepositoryRows(val table : RepositoryTable, context : Map[String,String]) extends AbstractRows {
  val schema = table.schema

  def iterator(arm: ARM) : Iterator[DataRecord]  = {
    val iterable = table.ds.getAdapter(classOf[IDataRecordIterable])
    // Without that adapter, the table is read through IterableTable instead.
    if (iterable == null) {
      new IterableTable(arm, table, context)
    }
    else {
      new DataRecordIterator(arm, table, iterable, context)
    }
  }
}
