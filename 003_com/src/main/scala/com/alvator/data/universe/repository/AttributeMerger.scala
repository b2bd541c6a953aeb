/*
 * Rebuilds a DataSchema that keeps each item's name and type but merges its attributes with those
 * from a map keyed by item name. It also carries over the case sensitivity and the date, time and
 * timestamp formats.
 */
package com.alvator.data.universe.repository

import com.alvator.data.universe.DataAttributes
import com.alvator.data.RichSchema._
import com.alvator.data2.{DataSchema, SchemaBuilder}
import scala.collection.JavaConversions._

object AttributeMerger {
  def addDataAttributes(s: DataSchema, dataAttributes: Map[String, DataAttributes]) : DataSchema = {
    val sb = new SchemaBuilder(s.isCaseSensitive())
    sb.setDateFormat(s.getDateFormat())
    sb.setTimeFormat(s.getTimeFormat())
    sb.setTimestampFormat(s.getTimestampFormat())
    s.items().foreach( x => {
      // Items with no entry in the map keep their own attributes, through the Option overload of
      // merge.
      sb.add(x.name, x.dataType, merge(dataAttributes.get(x.name).map(_.toData2), x.attrs))
    })
    sb.getSchema()
  }

  /*
   * Attributes in update take precedence over those in original with the same name
   */
  protected def merge(update: Option[com.alvator.data2.DataAttributes],
                      original: com.alvator.data2.DataAttributes) : com.alvator.data2.DataAttributes =
    update.map( x => merge(x, original)).getOrElse(original)

  protected def merge(update: com.alvator.data2.DataAttributes,
                      original: com.alvator.data2.DataAttributes) : com.alvator.data2.DataAttributes = {

    val ret = new com.alvator.data2.DataAttributes()
    val originalMap = Map.empty ++ original.getAttributes().map { da => (da.getName() -> da) }
    // Keying by attribute name means a later duplicate within one list replaces an earlier one.
    // Since this map is added after originalMap, a name present in both takes the update's
    // attribute.
    val updateMap = Map.empty ++ update.getAttributes().map { da => (da.getName() -> da) }

    (originalMap ++ updateMap).values.foreach(ret.addAttribute(_))
    ret
  }
}
