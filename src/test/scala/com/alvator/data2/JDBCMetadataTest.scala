/*
 * Creates two tables in an in-memory H2 database. It then checks the metadata XML that DataAccess
 * returns for all tables, and for one table's columns and their attributes.
 */
package com.alvator.data2

import com.alvator.data2.datasource.jdbc.JDBCConnector
import com.alvator.ensemble.ds.DataAccess
import java.sql.DriverManager
import org.jdom2.Element
import org.junit.Test
import org.junit.Assert._
import scala.collection.JavaConverters._

class JDBCMetadataTest {
  /**
   * Lists the name attribute of each child in the data source namespace; when a schema is given,
   * only children whose schema attribute matches are kept.
   */
  def names(e: Element, child: String, schema: String = null) =
    e.getChildren(child, Data2Constants.NS_DATASOURCE).asScala
      .filter(t => schema == null || schema == t.getAttributeValue("schema")).map(_.getAttributeValue("name")).toList

  @Test def metadataOfAnH2DatabaseListsTablesColumnsAndKeys() {
    // DB_CLOSE_DELAY=-1 keeps the in-memory database alive while connections open and close, so
    // the connector sees the tables made here.
    val url = "jdbc:h2:mem:meta;DB_CLOSE_DELAY=-1"
    val c = DriverManager.getConnection(url)
    c.createStatement().execute("CREATE TABLE A_B (ID INT PRIMARY KEY, NAME VARCHAR(20) NOT NULL)")
    c.createStatement().execute("CREATE TABLE AXB (OTHER INT)")
    val conn = new JDBCConnector.Driver()
    conn.driver = "org.h2.Driver"
    conn.url = url
    val da = new DataAccess
    val all = da.getMetadata(conn).getRootElement
    // Sorted because the metadata order is not what is under test.
    assertEquals(List("AXB", "A_B"), names(all, "table", "PUBLIC").sorted)
    // "_" matches any character in a LIKE pattern: only an escaped name keeps AXB's column out
    val table = da.getColumnMetadata(conn, null, "PUBLIC", "A_B").getRootElement
    assertEquals(List("ID", "NAME"), names(table, "column"))
    val id = table.getChildren.get(0).getChildren("attribute", Data2Constants.NS_DATASOURCE).asScala
    // ID is the first column child, and its attributes are sorted before the comparison.
    assertEquals(List("Nullable", "PrimaryKey"), id.map(_.getAttributeValue("name")).toList.sorted)
    c.close()
  }
}
