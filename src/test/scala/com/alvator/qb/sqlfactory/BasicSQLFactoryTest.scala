/*
 * Builds a small query-builder model in memory and checks the SQL text BasicSQLFactory makes from
 * it. A second test builds a QBDriver through its three-String constructor, with the factory's
 * class name as the third argument, and checks the join types that driver's factory offers.
 */
package com.alvator.qb.sqlfactory

import com.alvator.data2.TableIdentifier
import com.alvator.qb.model.{QBColumn, QBDriver, QBLink, QBModel, QBTable}
import java.sql.Types
import java.util.Properties
import org.junit.Test
import org.junit.Assert._

class BasicSQLFactoryTest {
  @Test def selectedColumnsAndALinkGiveASelectWithAnInnerJoin() {
    val m = new QBModel()
    // Each table gets a fresh TableIdentifier named n and is added to m before it is returned, so
    // the columns added next belong to tables the model already holds.
    def table(n: String) = { val id = new TableIdentifier(); id.table = n; val t = new QBTable(m, id); m.addTable(t); t }
    val o = table("orders"); val c = table("customers")
    val cust = new QBColumn(o, "cust", Types.INTEGER); o.addColumn(cust)
    val id = new QBColumn(c, "id", Types.INTEGER); c.addColumn(id)
    val name = new QBColumn(c, "name", Types.VARCHAR); c.addColumn(name)
    m.selectColumn(cust); m.selectColumn(name)
    // The manual link from orders.cust to customers.id is what should turn into the INNER JOIN ...
    // ON clause asserted below.
    m.addLink(QBLink.TYPE_MANUAL, cust, id)
    val sql = new BasicSQLFactory(m, new Properties()).buildStatement()
    assertTrue(sql, sql.startsWith("SELECT\n"))
    assertTrue(sql, sql.contains("INNER JOIN"))
    assertTrue(sql, sql.contains(" ON "))
    assertTrue(sql, sql.contains("name") && sql.contains("cust"))
  }

  @Test def aDriverCanBuildItsFactoryByTheNoArgumentConstructor() {
    // The constructor is looked up by its three String parameters and opened with setAccessible
    // before newInstance is called.
    val ctor = classOf[QBDriver].getDeclaredConstructor(classOf[String], classOf[String], classOf[String])
    ctor.setAccessible(true)
    val d = ctor.newInstance("k", "n", classOf[BasicSQLFactory].getName)
    assertArrayEquals(Array[AnyRef]("Inner Join"), d.getFactory.getJoinTypes.asInstanceOf[Array[AnyRef]])
  }
}
