/*
 * Checks that the schema panel's move actions reorder columns only when a table row is selected.
 */
package com.alvator.wizard.datasource

import com.alvator.data2.{DataSchema, DataType}
import org.junit.Test
import org.junit.Assert._

class DataSchemaPanelTest {
  private def names(s: DataSchema) = (0 until s.getColumnCount).map(s.getColumnName(_)).toList

  @Test def moveUpAndDownShiftTheSelectedColumnAndDoNothingWithoutASelection() {
    val p = new DataSchemaPanel()
    p.setSchema(new DataSchema(false, Array("a", "b", "c"), Array(DataType.STRING, DataType.STRING, DataType.STRING)))
    // With nothing selected, both moves leave a, b, c unchanged; selecting row 0 and moving down
    // gives b, a, c.
    p.moveDown()
    p.moveUp()
    assertEquals(List("a", "b", "c"), names(p.getSchema))
    p.m_ColumnTable.select(0)
    p.moveDown()
    assertEquals(List("b", "a", "c"), names(p.getSchema))
  }
}
