/*
 * Runs a two-block script through SQLRunner against an in-memory H2 database. It checks that the
 * create block ran before the insert, that the "##" line was skipped and that ${n} was filled in
 * from the callback.
 */
package com.alvator.sql

import java.io.ByteArrayInputStream
import java.sql.DriverManager
import com.alvator.data2.ArgumentMap
import org.junit.Test
import org.junit.Assert._

class SQLRunnerTest {
  @Test def blocksRunInOrderWithCommentsSkippedAndVariablesSubstituted() {
    val script =
      """## a comment
        |#create
        |CREATE TABLE t (
        |  n INT)
        |#fill
        |INSERT INTO t VALUES (${n})
        |""".stripMargin
    // Without DB_CLOSE_DELAY this in-memory database lasts only while the connection is open, so
    // the close comes only in finally.
    val c = DriverManager.getConnection("jdbc:h2:mem:sqlrunner")
    try {
      SQLRunner.execute(c, new ByteArrayInputStream(script.getBytes("UTF-8")), new ArgumentMap.ICallback {
        // Only n has a value; any other key gets null.
        def getValue(key: String, t: String) = if (key == "n") "42" else null
      })
      val rs = c.createStatement.executeQuery("SELECT n FROM t")
      assertTrue(rs.next); assertEquals(42L, rs.getInt(1).toLong); assertFalse(rs.next)
    } finally c.close()
  }
}
