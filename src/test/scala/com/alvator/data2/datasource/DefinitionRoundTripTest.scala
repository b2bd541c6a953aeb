/*
 * Checks that settings of several data source kinds survive DataSourceDefinition.clone. These are
 * a JDBC reuse keep-alive, an LDAP description, processor hook scripts with comment lines, a
 * processor whose type is not registered, a concat with no type, and a composite written in the
 * default namespace. Each test first registers the definition class for its type name, since an
 * unregistered type loads as null. The sales manager answers every id with the Sales table, so a
 * parent named in the XML resolves to it.
 */
package com.alvator.data2.datasource

import com.alvator.data2.{Data2Constants, DataSchema, DataSourceManager, DataType, IDataSource}
import com.alvator.data2.datasource.composite.CompositeDefinition
import com.alvator.data2.datasource.concat.ConcatDefinition
import com.alvator.data2.datasource.processor.{ProcessorDataSource, ProcessorDefinition, ProcessorNode, ProcessorRegistry}
import com.alvator.data2.datasource.processor.javascript.JavaScriptNode
import com.alvator.data2.datasource.processor.sql.SQLNode
import com.alvator.data2.output.OutputStoresTest
import com.alvator.data2.datasource.jdbc.{JDBCConnector, JDBCDataSource, JDBCDefinition}
import com.alvator.data2.datasource.ldap.{LDAPDataSource, LDAPDefinition}
import org.jdom2.Element
import org.jdom2.input.SAXBuilder
import java.io.StringReader
import org.junit.Assert._
import org.junit.Test

class DefinitionRoundTripTest {
  /**
   * One string column named cn, shared by the JDBC and LDAP sources.
   */
  private val schema = new DataSchema(true, Array("cn"), Array[DataType](DataType.STRING))

  @Test def jdbcConnectionReuseSurvivesSaveAndLoad() {
    DataSourceDefinition.registerDefinition("JDBC", classOf[JDBCDefinition])
    val src = new JDBCDataSource("q", schema)
    val conn = new JDBCConnector.Driver
    conn.driver = "org.h2.Driver"; conn.url = "jdbc:h2:mem:x"
    src.setConnector(conn)
    src.setSQL("select 1")
    // 5000 is set as an Int and expected back as a Long.
    src.setReuseKeepAlive(5000)
    val back = DataSourceDefinition.clone(null, src).asInstanceOf[JDBCDataSource]
    assertEquals(5000L, back.getReuseKeepAlive)
  }

  @Test def ldapDescriptionSurvivesSaveAndLoad() {
    DataSourceDefinition.registerDefinition("LDAP", classOf[LDAPDefinition])
    val src = new LDAPDataSource("people", schema)
    src.setDescription("all people")
    // Location, port, time-out and batch size are set along with the description, which is the
    // only value checked.
    src.setLocation("localhost"); src.setPort(389); src.setTimeOut(10); src.setBatchSize(100)
    val back = DataSourceDefinition.clone(null, src)
    assertEquals("all people", back.getDescription)
  }

  /**
   * Ignores the id and returns the Sales table for any request.
   */
  private val sales = new DataSourceManager { def getDataSource(dsm: DataSourceManager, id: String): IDataSource = OutputStoresTest.table() }

  /** A processor source of the node's type over Sales, saved and loaded again. */
  private def reloaded(node: ProcessorNode) = {
    DataSourceDefinition.registerDefinition("Processor", classOf[ProcessorDefinition])
    val src = new ProcessorDataSource("p")
    // The processor is made from the node's own type, so a JavaScript node and an SQL node each
    // get a matching processor.
    val p = ProcessorRegistry.newProcessor(node.getProcessorType); p.setProcessorNode(node)
    src.setProcessor(p); src.setParent(OutputStoresTest.table())
    // Clones with the sales manager and returns the copy's node, which the caller casts back to
    // its own class.
    DataSourceDefinition.clone(sales, src).asInstanceOf[ProcessorDataSource].getProcessor.getProcessorNode
  }

  @Test def processorHookScriptsKeepTheirLinesThroughSaveAndLoad() {
    // Both scripts start with a comment line and a newline, so equality fails if the reload drops
    // lines or joins them.
    val script = "// big ones only\nif (Qty > 4) next.processRecord(record);"
    val insert = "-- one row per record\nINSERT INTO qty VALUES(${Qty})"
    val js = new JavaScriptNode; js.setProcessRecord(script)
    val sql = new SQLNode; sql.setProcessRecord(insert)
    assertEquals(script, reloaded(js).asInstanceOf[JavaScriptNode].getProcessRecord)
    assertEquals(insert, reloaded(sql).asInstanceOf[SQLNode].getProcessRecord)
  }

  @Test def aProcessorSourceOfAnUnregisteredTypeKeepsItsParentThroughSaveAndLoad() {
    DataSourceDefinition.registerDefinition("Processor", classOf[ProcessorDefinition])
    // The processor type Gone is not registered; only the parent attribute names Sales.
    val e = new SAXBuilder().build(new StringReader("""<ds:datasource xmlns:ds="http://www.alvator.com/DataSource"
      type="Processor" name="p"><ds:processor type="Gone" parent="Sales"/></ds:datasource>""")).getRootElement
    // Loads from XML and then clones, so the parent must also survive a second pass.
    val back = DataSourceDefinition.clone(sales, DataSourceDefinition.load(sales, e))
    assertEquals("Sales", back.asInstanceOf[ProcessorDataSource].getParent.getName)
  }

  @Test def aConcatWithoutATypeSavesAgain() {
    DataSourceDefinition.registerDefinition("Concat", classOf[ConcatDefinition])
    // The concat child has no concat-type attribute.
    val e = new Element("datasource", Data2Constants.NS_DATASOURCE).setAttribute("type", "Concat").setAttribute("name", "c")
    e.addContent(new Element("concat", Data2Constants.NS_DATASOURCE))
    val saved = DataSourceDefinition.save(DataSourceDefinition.load(null, e))
    // Saving must not add a concat-type attribute of its own.
    assertNull(saved.getChild("concat", Data2Constants.NS_DATASOURCE).getAttributeValue("concat-type"))
  }

  @Test def aCompositeInTheDefaultNamespaceLoads() {
    DataSourceDefinition.registerDefinition("Composite", classOf[CompositeDefinition])
    // There is no ds prefix, so the namespace is the default one; the description is empty.
    val xml = """<datasource xmlns="http://www.alvator.com/DataSource" type="Composite" name="f" description=""/>"""
    assertNotNull(DataSourceDefinition.load(null, new SAXBuilder().build(new StringReader(xml)).getRootElement))
  }
}
