package com.alvator.qb

import com.alvator.arch.Elixir
import com.alvator.data2.datasource.jdbc.JDBCConnector
import com.alvator.ensemble.ds.{DataAccess, IDataAccess}
import com.alvator.qb.model.{QBLink, QBModel}
import com.alvator.qb.sqlfactory.BasicSQLFactory
import java.sql.DriverManager
import java.util.Properties
import org.junit.Test
import org.junit.Assert._
import scala.collection.mutable.ListBuffer

class QueryBuilderTest {
  @Test def anExtractedH2SchemaGivesAGroupedQueryThatRuns() {
    Elixir.register(classOf[IDataAccess], classOf[DataAccess])
    val url = "jdbc:h2:mem:qbquery"
    val c = DriverManager.getConnection(url, "sa", "")
    try {
      val st = c.createStatement()
      st.execute("CREATE TABLE CUSTOMERS (ID INT PRIMARY KEY, NAME VARCHAR(20))")
      st.execute("CREATE TABLE ORDERS (ID INT PRIMARY KEY, CUST_ID INT REFERENCES CUSTOMERS(ID), AMOUNT INT)")
      st.execute("INSERT INTO CUSTOMERS VALUES (1, 'Ann'), (2, 'Bob')")
      st.execute("INSERT INTO ORDERS VALUES (10, 1, 5), (11, 2, 7), (12, 1, 9)")
      val conn = new JDBCConnector.Driver()
      conn.driver = "org.h2.Driver"; conn.url = url; conn.user = "sa"; conn.pass = ""
      val m = new QBModel()
      m.setJDBCConnector(conn)
      m.getExtractor.load(conn, false)
      val customers = m.getTable("CUSTOMERS"); val orders = m.getTable("ORDERS")
      // the grid's rows: an alias on the name, a sum of the amounts
      val name = customers.getColumn("NAME"); name.setColumnAlias("WHO")
      val amount = orders.getColumn("AMOUNT"); amount.setAggregate("SUM")
      m.selectColumn(name); m.selectColumn(amount)
      m.addLink(QBLink.TYPE_MANUAL, customers.getColumn("ID"), orders.getColumn("CUST_ID"))
      val sql = new BasicSQLFactory(m, new Properties()).buildStatement()
      val rs = c.createStatement().executeQuery(sql)
      val rows = ListBuffer[String]()
      while (rs.next()) rows += rs.getString(1) + " " + rs.getInt(2)
      assertEquals(sql, List("Ann 14", "Bob 7"), rows.toList.sorted)
    } finally c.close()
  }

  /** Three tables linked in a chain, an alias on a link column: each table is joined on its link. */
  @Test def aChainOfLinksJoinsEveryTableOnItsLink() {
    Elixir.register(classOf[IDataAccess], classOf[DataAccess])
    val url = "jdbc:h2:mem:qbchain"
    val c = DriverManager.getConnection(url, "sa", "")
    try {
      val st = c.createStatement()
      st.execute("CREATE TABLE REGIONS (ID INT PRIMARY KEY, AREA VARCHAR(20))")
      st.execute("CREATE TABLE CUSTOMERS (ID INT PRIMARY KEY, REGION INT)")
      st.execute("CREATE TABLE ORDERS (ID INT PRIMARY KEY, CUSTOMER INT, AMOUNT INT)")
      st.execute("INSERT INTO REGIONS VALUES (1, 'North'), (2, 'South')")
      st.execute("INSERT INTO CUSTOMERS VALUES (1, 1), (2, 2)")
      st.execute("INSERT INTO ORDERS VALUES (10, 1, 5), (11, 2, 7)")
      val conn = new JDBCConnector.Driver()
      conn.driver = "org.h2.Driver"; conn.url = url; conn.user = "sa"; conn.pass = ""
      val m = new QBModel()
      m.setJDBCConnector(conn)
      m.getExtractor.load(conn, false)
      val regions = m.getTable("REGIONS"); val customers = m.getTable("CUSTOMERS"); val orders = m.getTable("ORDERS")
      val region = customers.getColumn("REGION"); region.setColumnAlias("R")
      m.selectColumn(regions.getColumn("AREA")); m.selectColumn(region); m.selectColumn(orders.getColumn("AMOUNT"))
      m.addLink(QBLink.TYPE_MANUAL, orders.getColumn("CUSTOMER"), customers.getColumn("ID"))
      m.addLink(QBLink.TYPE_MANUAL, region, regions.getColumn("ID"))
      val sql = new BasicSQLFactory(m, new Properties()).buildStatement()
      val rs = c.createStatement().executeQuery(sql)
      val rows = ListBuffer[String]()
      while (rs.next()) rows += rs.getString(1) + " " + rs.getInt(3)
      assertEquals(sql, List("North 5", "South 7"), rows.toList.sorted)
    } finally c.close()
  }
}
