package com.alvator.data2.pool

import com.alvator.arch.Elixir
import com.alvator.data2.ArgumentMap
import com.alvator.data2.datasource.jdbc.JDBCConnector
import com.alvator.ensemble.CommandLine
import java.io.File
import java.nio.file.Files
import org.junit.Test
import org.junit.Assert._

class ConnectionPoolTest {
  @Test def changingAcquireSettingsMarksThePoolDirty() {
    val pool = new ConnectionPool()
    pool.setDirty(false)
    pool.setMinPoolSize(3)
    assertTrue(pool.isDirty)
  }

  @Test def aPoolFileInTheCommandLinesRepositoryConnectsAJDBCConnectorToH2() {
    val dir = new File(Files.createTempDirectory("pool").toFile, "db")
    dir.mkdirs()
    Files.write(new File(dir, "h2.pool").toPath,
      ("""<ds:pool xmlns:ds="http://www.alvator.com/DataSource" driver="org.h2.Driver" user="sa" """ +
       """url="jdbc:h2:mem:poolfile;DB_CLOSE_DELAY=-1" expiry="7200" max-pool="2" min-pool="1">""" +
       """<ds:jdbc-property name="MODE">MySQL</ds:jdbc-property></ds:pool>""").getBytes("UTF-8"))
    Elixir.registerInstance(classOf[IPoolFactory], null)
    new CommandLine().setRepositoryPath(dir.getPath)
    val conn = new JDBCConnector.Pool()
    conn.pool = "/db/h2.pool"
    val c = conn.getConnection(new ArgumentMap.CallbackMap())
    try {
      val rs = c.createStatement().executeQuery(
        "SELECT SETTING_VALUE FROM INFORMATION_SCHEMA.SETTINGS WHERE SETTING_NAME = 'MODE'")
      rs.next()
      assertEquals("MySQL", rs.getString(1))
    } finally c.close()
  }

  @Test def aPlaceholderInTheUserIsSubstitutedBeforeTheLogin() {
    val url = "jdbc:h2:mem:pooluser;DB_CLOSE_DELAY=-1"
    java.sql.DriverManager.getConnection(url, "ann", "pw").close()
    Elixir.register(classOf[IPoolFactory], classOf[C3POPoolFactory])
    val pool = new ConnectionPool()
    pool.setDriver("org.h2.Driver")
    pool.setURL(url)
    pool.setUser("${dbuser#String#ann}")
    pool.setPassword("pw")
    pool.setAcquireRetryAttempts(1)
    val c = pool.getConnection()
    try assertEquals("ANN", c.getMetaData.getUserName)
    finally { c.close(); pool.destroyPool() }
  }
}
