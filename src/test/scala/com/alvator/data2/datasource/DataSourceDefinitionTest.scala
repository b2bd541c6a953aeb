package com.alvator.data2.datasource

import com.alvator.data2.{Data2Constants, DataSchema, DataType}
import org.jdom2.Element
import org.junit.Assert._
import org.junit.Test

class DataSourceDefinitionTest {
  @Test def aSchemaSurvivesSaveAndLoad() {
    val schema = new DataSchema(false, Array("id", "name", "when"), Array(DataType.LONG, DataType.STRING, DataType.DATE))
    schema.setDateFormat("dd/MM/yyyy")
    val parent = new Element("datasource", Data2Constants.NS_DATASOURCE)
    DataSourceDefinition.saveSchema(schema, parent)
    val e = parent.getChild("schema", Data2Constants.NS_DATASOURCE)
    assertEquals("No", e.getAttributeValue("case-sensitive"))
    val back = DataSourceDefinition.loadSchema(e)
    assertEquals(schema, back)
    assertEquals("dd/MM/yyyy", back.getDateFormat)
    assertFalse(back.isCaseSensitive)
  }

  @Test def anUnregisteredTypeLoadsAsNull() {
    val e = new Element("datasource", Data2Constants.NS_DATASOURCE)
    e.setAttribute("type", "NoSuchType")
    assertNull(DataSourceDefinition.load(null, e))
  }
}
