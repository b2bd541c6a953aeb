package com.alvator.qb

import com.alvator.arch.Elixir
import com.alvator.data2.datasource.jdbc.JDBCConnector
import com.alvator.ensemble.ds.{DataAccess, IDataAccess}
import com.alvator.qb.model.{QBLink, QBModel}
import com.alvator.qb.sqlfactory.BasicSQLFactory
import java.sql.{DriverManager, ResultSet}
import java.util.Properties
import org.junit.Test
import org.junit.Assert._
import scala.collection.mutable.ListBuffer

class QueryBuilderTest {
  /** The tables that ddl makes in the H2 database db, extracted into a model that build selects
   *  and links; gives the query the model builds and its rows as row reads them, sorted. */
  def query(db: String, ddl: Seq[String], build: QBModel => Unit, row: ResultSet => String): (String, List[String]) = {
    Elixir.register(classOf[IDataAccess], classOf[DataAccess])
    val url = "jdbc:h2:mem:" + db
    val c = DriverManager.getConnection(url, "sa", "")
    try {
      val st = c.createStatement()
      ddl.foreach(st.execute(_))
      val conn = new JDBCConnector.Driver()
      conn.driver = "org.h2.Driver"; conn.url = url; conn.user = "sa"; conn.pass = ""
      val m = new QBModel()
      m.setJDBCConnector(conn)
      m.getExtractor.load(conn, false)
      build(m)
      val sql = new BasicSQLFactory(m, new Properties()).buildStatement()
      val rs = c.createStatement().executeQuery(sql)
      val rows = ListBuffer[String]()
      while (rs.next()) rows += row(rs)
      (sql, rows.toList.sorted)
    } finally c.close()
  }

  @Test def anExtractedH2SchemaGivesAGroupedQueryThatRuns() {
    val (sql, rows) = query("qbquery", Seq(
      "CREATE TABLE CUSTOMERS (ID INT PRIMARY KEY, NAME VARCHAR(20))",
      "CREATE TABLE ORDERS (ID INT PRIMARY KEY, CUST_ID INT REFERENCES CUSTOMERS(ID), AMOUNT INT)",
      "INSERT INTO CUSTOMERS VALUES (1, 'Ann'), (2, 'Bob')",
      "INSERT INTO ORDERS VALUES (10, 1, 5), (11, 2, 7), (12, 1, 9)"), { m =>
      val customers = m.getTable("CUSTOMERS"); val orders = m.getTable("ORDERS")
      // the grid's rows: an alias on the name, a sum of the amounts
      val name = customers.getColumn("NAME"); name.setColumnAlias("WHO")
      val amount = orders.getColumn("AMOUNT"); amount.setAggregate("SUM")
      m.selectColumn(name); m.selectColumn(amount)
      m.addLink(QBLink.TYPE_MANUAL, customers.getColumn("ID"), orders.getColumn("CUST_ID"))
    }, rs => rs.getString(1) + " " + rs.getInt(2))
    assertEquals(sql, List("Ann 14", "Bob 7"), rows)
  }

  /** Three tables linked in a chain, an alias on a link column: each table is joined on its link. */
  @Test def aChainOfLinksJoinsEveryTableOnItsLink() {
    val (sql, rows) = query("qbchain", Seq(
      "CREATE TABLE REGIONS (ID INT PRIMARY KEY, AREA VARCHAR(20))",
      "CREATE TABLE CUSTOMERS (ID INT PRIMARY KEY, REGION INT)",
      "CREATE TABLE ORDERS (ID INT PRIMARY KEY, CUSTOMER INT, AMOUNT INT)",
      "INSERT INTO REGIONS VALUES (1, 'North'), (2, 'South')",
      "INSERT INTO CUSTOMERS VALUES (1, 1), (2, 2)",
      "INSERT INTO ORDERS VALUES (10, 1, 5), (11, 2, 7)"), { m =>
      val regions = m.getTable("REGIONS"); val customers = m.getTable("CUSTOMERS"); val orders = m.getTable("ORDERS")
      val region = customers.getColumn("REGION"); region.setColumnAlias("R")
      m.selectColumn(regions.getColumn("AREA")); m.selectColumn(region); m.selectColumn(orders.getColumn("AMOUNT"))
      m.addLink(QBLink.TYPE_MANUAL, orders.getColumn("CUSTOMER"), customers.getColumn("ID"))
      m.addLink(QBLink.TYPE_MANUAL, region, regions.getColumn("ID"))
    }, rs => rs.getString(1) + " " + rs.getInt(3))
    assertEquals(sql, List("North 5", "South 7"), rows)
  }
}
