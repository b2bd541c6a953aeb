// Implemented Filters 
package com.alvator.data.filter {

import com.alvator.data._
import com.alvator.data2.DataRecord
import com.alvator.data2.DataSchema

class MatchesFilter(
  val schema: DataSchema, 
  val col: String, 
  val value: String
) extends Filter {
  import RichDataRecord._
  val name = "Matches"
  val ftype = "Matches"

  /**
   * Converts the filter string once to the column's type, so accept can compare by equality.
   */
  val v: Value = 
    Value(value, schema.getColumnType(schema.getColumnIndex(col)))

  def accept(r: DataRecord): Boolean = {
    val recordValue = r.value(schema.getColumnIndex(col), schema.getColumnType(schema.getColumnIndex(col)))
    // A null record value matches only when v is null.
    if (recordValue == null) v == null
    else recordValue == v
  }
}

}
