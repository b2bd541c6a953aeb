package com.alvator.data2.datasource

import com.alvator.data2.{DataSchema, DataType}
import com.alvator.data2.datasource.jdbc.{JDBCConnector, JDBCDataSource, JDBCDefinition}
import com.alvator.data2.datasource.ldap.{LDAPDataSource, LDAPDefinition}
import org.junit.Assert._
import org.junit.Test

class DefinitionRoundTripTest {
  private val schema = new DataSchema(true, Array("cn"), Array[DataType](DataType.STRING))

  @Test def jdbcConnectionReuseSurvivesSaveAndLoad() {
    DataSourceDefinition.registerDefinition("JDBC", classOf[JDBCDefinition])
    val src = new JDBCDataSource("q", schema)
    val conn = new JDBCConnector.Driver
    conn.driver = "org.h2.Driver"; conn.url = "jdbc:h2:mem:x"
    src.setConnector(conn)
    src.setSQL("select 1")
    src.setReuseKeepAlive(5000)
    val back = DataSourceDefinition.clone(null, src).asInstanceOf[JDBCDataSource]
    assertEquals(5000L, back.getReuseKeepAlive)
  }

  @Test def ldapDescriptionSurvivesSaveAndLoad() {
    DataSourceDefinition.registerDefinition("LDAP", classOf[LDAPDefinition])
    val src = new LDAPDataSource("people", schema)
    src.setDescription("all people")
    src.setLocation("localhost"); src.setPort(389); src.setTimeOut(10); src.setBatchSize(100)
    val back = DataSourceDefinition.clone(null, src)
    assertEquals("all people", back.getDescription)
  }
}
