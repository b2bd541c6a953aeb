package com.alvator.data.universe

import com.alvator.v2.XMLUtil._
import com.alvator.v2.xml.XMLContent
import scala.xml.Elem

object DataAttributes {
  /**
   * xml is a ds:attributes element with the column's name in @name.
   */
  def apply(xml: Elem): DataAttributes =
    new DataAttributes(textOrFail(xml, "@name"), new com.alvator.data2.DataAttributes(XMLContent(xml).jdom()))
}

/**
 * The data attributes a universe sets on one column of a table.
 */
class DataAttributes(val name: String, attrs: com.alvator.data2.DataAttributes) {
  def toData2: com.alvator.data2.DataAttributes = new com.alvator.data2.DataAttributes(attrs)

  def xml(): Elem = {
    val e = attrs.getElement()
    e.setAttribute("name", name)
    XMLContent(e).xml()
  }
}
