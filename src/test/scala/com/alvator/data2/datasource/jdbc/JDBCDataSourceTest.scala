/*
 * Checks that a JDBC source's iterator stops after its query's last row: a two-row in-memory H2
 * table is read through a driver connector, and exactly two records must come back.
 */
package com.alvator.data2.datasource.jdbc

import com.alvator.data2.{DataSchema, DataType}
import java.sql.DriverManager
import org.junit.Assert._
import org.junit.Test

class JDBCDataSourceTest {
  @Test def iteratingAQueryEndsAfterItsLastRow() {
    val url = "jdbc:h2:mem:iterate;DB_CLOSE_DELAY=-1"
    DriverManager.getConnection(url).createStatement().execute("CREATE TABLE T (N INT); INSERT INTO T VALUES (1), (2)")
    val conn = new JDBCConnector.Driver
    conn.driver = "org.h2.Driver"; conn.url = url
    val src = new JDBCDataSource("t", new DataSchema(true, Array("N"), Array[DataType](DataType.LONG)))
    src.setConnector(conn)
    src.setSQL("SELECT N FROM T")
    val it = src.iterator(new java.util.HashMap[String, String])
    var n = 0
    // The n < 5 cap stops the loop if hasNext keeps answering true past the end, so that case
    // fails the count instead of hanging.
    while (it.hasNext && n < 5) { it.next(); n += 1 }
    it.close()
    assertEquals(2, n)
  }
}
