/*
 * Loads MapFieldProcessor from XML holding only a map-field element. It checks that the from/to
 * pair renames Qty to Quantity while the record passes through unchanged: apple,3 stays apple,3
 * under Name,Quantity.
 */
package com.alvator.data2.datasource.processor.map

import com.alvator.data2.{Data2Constants, DataRecord, DataSchema, DataTable, DataType}
import com.alvator.data2.datasource.processor.ProcessorDataSource
import org.jdom2.Element
import org.junit.Assert._
import org.junit.Test

class MapFieldProcessorTest {
  /** Loaded without a schema child, the processor passes the records on with the mapped column renamed. */
  @Test def withoutASchemaTheMappedColumnIsRenamed() {
    val s = new DataSchema(true, Array("Name", "Qty"), Array[DataType](DataType.STRING, DataType.LONG))
    val ns = Data2Constants.NS_DATASOURCE
    val p = new MapFieldProcessor
    // The map-field and map elements carry the data source namespace; the processor element itself
    // is built without one.
    p.loadFrom(new Element("processor").setAttribute("type", "MapField")
      .addContent(new Element("map-field", ns).addContent(new Element("map", ns).setAttribute("from", "Qty").setAttribute("to", "Quantity"))))
    val src = new ProcessorDataSource("p")
    src.setProcessor(p); src.setParent(new DataTable("Sales", s, Array(new DataRecord(s, Array[AnyRef]("apple", Long.box(3L))))))
    val t = DataTable.build(src)
    assertEquals("Name,Quantity apple,3", t.getSchema.getColumnName(0) + "," + t.getSchema.getColumnName(1) + " " + t.getRecords()(0).getData.mkString(","))
  }
}
