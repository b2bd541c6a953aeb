/*
 * Tests the JDBC output stores against H2 in-memory databases. The stores covered are one reached
 * by JNDI through H2ContextFactory, one that reads a connection pool file from a mock repository,
 * and a plain JDBCDataStore doing update-insert into keyed tables. A last store's connection
 * refuses a value at bind time, and the refused row must reach the error store. Each test uses its
 * own named mem database, kept alive by DB_CLOSE_DELAY=-1, so count can reopen it after the store
 * has closed its connection. push, table, tmp, url and text come from OutputStoresTest; its table
 * has the two rows apple and pear.
 */
package com.alvator.data2.output

import com.alvator.arch.Elixir
import com.alvator.data2.pool.{C3POPoolFactory, ConnectionPool, ConnectionPoolDefinition, IPoolFactory}
import com.alvator.v2.repository.Repository
import com.alvator.v2.repository.mock.{MockFileSystem, MockRepository}
import java.lang.reflect.{InvocationHandler, Method, Proxy}
import java.sql.DriverManager
import java.util.Hashtable
import javax.naming.Context
import javax.naming.spi.InitialContextFactory
import org.junit.Test
import org.junit.Assert._

/** A naming context that knows one H2 DataSource, "jdbc/sales". */
class H2ContextFactory extends InitialContextFactory {
  /**
   * Each lookup of "jdbc/sales" returns a new JdbcDataSource over the same mem database; any other
   * name or method returns null.
   */
  def getInitialContext(env: Hashtable[_, _]): Context =
    Proxy.newProxyInstance(getClass.getClassLoader, Array(classOf[Context]), new InvocationHandler {
      def invoke(p: AnyRef, m: Method, args: Array[AnyRef]): AnyRef = m.getName match {
        case "lookup" if args(0) == "jdbc/sales" =>
          val ds = new org.h2.jdbcx.JdbcDataSource()
          ds.setURL("jdbc:h2:mem:jndi;DB_CLOSE_DELAY=-1")
          ds
        case _ => null
      }
    }).asInstanceOf[Context]
}

class JDBCStoresTest {
  import OutputStoresTest._

  /**
   * The quoted name keeps H2 from upper-casing it, so it matches the lower-case table the store
   * created.
   */
  def count(url: String): Int = {
    val c = DriverManager.getConnection(url)
    try {
      val rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM \"sales\"")
      rs.next(); rs.getInt(1)
    } finally c.close()
  }

  /** An H2 store of the table "sales" at url. */
  def store(url: String) = { val s = new JDBCDataStore(); s.setDriver("org.h2.Driver"); s.setURL(url); s.setTableName("sales"); s }

  @Test def jndiStoreWritesThroughTheDataSourceWithoutAutoCommit() {
    val s = new JDBCJNDIStore()
    s.setContextFactory(classOf[H2ContextFactory].getName)
    s.setResource("jdbc/sales")
    s.setTableName("sales")
    s.setAutoCommit(false)
    push(s)
    // Both rows must be present with auto-commit off.
    assertEquals(2, count("jdbc:h2:mem:jndi;DB_CLOSE_DELAY=-1"))
  }

  @Test def poolStoreWritesThroughTheRepositoryPool() {
    val r = new MockRepository()
    val fs = new MockFileSystem(r, "mock")
    r.addFileSystem(fs)
    Elixir.registerInstance(classOf[Repository], r)
    // The store loads its pool from the repository file, so the repository and pool factory are
    // registered first.
    Elixir.register(classOf[IPoolFactory], classOf[C3POPoolFactory])
    val pool = new ConnectionPool()
    pool.setDriver("org.h2.Driver")
    pool.setURL("jdbc:h2:mem:pool;DB_CLOSE_DELAY=-1")
    pool.setMaxPoolSize(2)
    // This file is the /mock/h2.pool that the store names below.
    ConnectionPoolDefinition.save(fs.getRoot.createData("h2.pool"), pool)
    val s = new JDBCConnectionPoolStore()
    s.setFileURL("/mock/h2.pool")
    s.setTableName("sales")
    push(s)
    assertEquals(2, count("jdbc:h2:mem:pool;DB_CLOSE_DELAY=-1"))
  }

  @Test def aCreatedTableTakesUpdateInsertOnceItHasAPrimaryKey() {
    val url = "jdbc:h2:mem:upd;DB_CLOSE_DELAY=-1"
    push(store(url))
    val c = DriverManager.getConnection(url)
    try {
      // H2 2.x keys only NOT NULL columns; the store creates every column nullable
      c.createStatement().execute("ALTER TABLE \"sales\" ALTER COLUMN \"Name\" SET NOT NULL")
      c.createStatement().execute("ALTER TABLE \"sales\" ADD PRIMARY KEY (\"Name\")")
      val s = store(url)
      // Exists keeps the table from being recreated, and append keeps the first push's rows.
      s.setExists(true); s.setAppend(true); s.setUpdateInsert(true)
      val t = table()
      t.getRecords()(1).setData(1, java.lang.Long.valueOf(9))
      t.getRecords()(0).setData(0, "plum")
      // Traced: pear is keyed and exists, so its Qty becomes 9; plum is new and is inserted with
      // apple's Qty of 3; apple is not pushed again and keeps its row.
      push(s, t)
      val rs = c.createStatement().executeQuery("SELECT \"Name\", \"Qty\" FROM \"sales\" ORDER BY 1")
      var rows = List[String]()
      while (rs.next()) rows :+= rs.getString(1) + "=" + rs.getLong(2)
      assertEquals(List("apple=3", "pear=9", "plum=3"), rows)
    } finally c.close()
  }

  /**
   * Every column is in the key, so pear matches unchanged and only plum is added, giving 3 rows.
   */
  @Test def updateInsertIntoATableOfKeysOnlyAddsTheNewRows() {
    val url = "jdbc:h2:mem:keys;DB_CLOSE_DELAY=-1"
    push(store(url))
    val c = DriverManager.getConnection(url)
    try {
      for (col <- Seq("Name", "Qty", "Price"))
        c.createStatement().execute("ALTER TABLE \"sales\" ALTER COLUMN \"" + col + "\" SET NOT NULL")
      c.createStatement().execute("ALTER TABLE \"sales\" ADD PRIMARY KEY (\"Name\", \"Qty\", \"Price\")")
      val s = store(url)
      s.setExists(true); s.setAppend(true); s.setUpdateInsert(true)
      val t = table()
      t.getRecords()(0).setData(0, "plum")
      push(s, t)
      assertEquals(3, count(url))
    } finally c.close()
  }

  @Test def changingAcquireSettingsMarksThePoolDirty() {
    val pool = new ConnectionPool()
    // Clearing the flag first means the assert sees only the effect of setMinPoolSize.
    pool.setDirty(false)
    pool.setMinPoolSize(3)
    assertTrue(pool.isDirty)
  }

  @Test def aValueTheDriverRefusesToBindGoesToTheErrorStore() {
    /** Wraps h with a driver's refusal of the string "pear" at bind time. */
    def refusing[T <: AnyRef](h: T, cls: Class[T]): T = Proxy.newProxyInstance(getClass.getClassLoader, Array(cls), new InvocationHandler {
      def invoke(p: AnyRef, m: Method, args: Array[AnyRef]): AnyRef = m.getName match {
        // The second argument of setString is the bound value, so only the pear row is refused.
        case "setString" if args(1) == "pear" => throw new java.sql.SQLException("value refused")
        case "prepareStatement" => refusing(m.invoke(h, args: _*).asInstanceOf[java.sql.PreparedStatement], classOf[java.sql.PreparedStatement])
        // Null args of no-argument methods become an empty array, and InvocationTargetException is
        // unwrapped so the store sees the SQLException itself.
        case _ => try m.invoke(h, Option(args).getOrElse(Array[AnyRef]()): _*)
          catch { case e: java.lang.reflect.InvocationTargetException => throw e.getCause }
      }
    }).asInstanceOf[T]
    val errors = tmp("errors.xml")
    val s = new JDBCDataStore() {
      override def openConnection() = refusing(super.openConnection(), classOf[java.sql.Connection])
    }
    s.setDriver("org.h2.Driver"); s.setURL("jdbc:h2:mem:refused;DB_CLOSE_DELAY=-1"); s.setTableName("sales")
    s.setErrorStoreURL(url(errors))
    push(s)
    // The refused pear row must be written to the error store's file.
    assertTrue(text(errors).contains("pear"))
  }
}
