package com.alvator.data.universe.jdbc

import java.sql.Connection

import com.alvator.v2.XMLUtil
import com.alvator.v2.XMLUtil._
import com.mchange.v2.c3p0.{ComboPooledDataSource, DataSources}

import scala.xml.Node

sealed trait IdleChecker {
    def testPeriod: Int
    def xml: Node
}

case class TestTableIdleChecker(name: String, testPeriod: Int) extends IdleChecker {
    def xml =
        <idleChecker type="testTable" name={name} period={testPeriod.toString}/>
}

case class SQLIdleChecker(sql: String, testPeriod: Int) extends IdleChecker {
    def xml =
        <idleChecker type="sql" sql={sql} period={testPeriod.toString}/>
}

case class GetTablesIdleChecker(testPeriod: Int) extends IdleChecker {
    def xml =
        <idleChecker type="getTables" period={testPeriod.toString}/>
}

object ConnectionPoolConfig {

    def load(xml: Node): ConnectionPoolConfig = {
        val poolElem = xml

        val driver = textOrFail(poolElem, "@driver")
        val url = textOrFail(poolElem, "@url")

        val minPoolSize = textOrFail(poolElem, "@minPoolSize").toInt
        val maxPoolSize = textOrFail(poolElem, "@maxPoolSize").toInt
        val acquireRetryAttempts = textOrFail(poolElem, "@acquireRetryAttempts").toInt
        val acquireRetryDelay = textOrFail(poolElem, "@acquireRetryDelay").toInt
        val acquireIncrement = textOrFail(poolElem, "@acquireIncrement").toInt

        val user = (poolElem \ "@user").headOption.map(_.text).orNull
        val password = (poolElem \ "@password").headOption.map(_.text).orNull

        val maxIdleTime = textOrFail(poolElem, "@maxIdleTime").toInt
        val maxConnectionAge = textOrFail(poolElem, "@maxConnectionAge").toInt

        val idleChecker = XMLUtil.child(poolElem, "idleChecker").map { ic =>
            val testPeriod = textOrFail(ic, "@period").toInt

            textOrFail(ic, "@type") match {
                case "testTable" => TestTableIdleChecker(XMLUtil.textOrFail(ic, "@name"), testPeriod)
                case "sql" => SQLIdleChecker(XMLUtil.textOrFail(ic, "@sql"), testPeriod)
                case "getTables" => GetTablesIdleChecker(testPeriod)
            }
        }

        ConnectionPoolConfig(driver, url,
            minPoolSize, maxPoolSize,
            acquireRetryAttempts, acquireRetryDelay, acquireIncrement, user, password,
            maxIdleTime, maxConnectionAge, idleChecker)
    }
}

case class ConnectionPoolConfig(driver: String, url: String,
        minPoolSize: Int = 3, maxPoolSize: Int = 15,
        acquireRetryAttempts: Int = 30, acquireRetryDelay: Int = 1000, acquireIncrement: Int = 3,
        user: String = null, password: String = null,
        maxIdleTime: Int = 0, maxConnectionAge: Int = 0, idleChecker: Option[IdleChecker] = None) {
    def xml(): Node =
        <pool driver={driver} url={url} minPoolSize={minPoolSize.toString} maxPoolSize={maxPoolSize.toString}
                acquireRetryAttempts={acquireRetryAttempts.toString} acquireRetryDelay={acquireRetryDelay.toString} acquireIncrement={acquireIncrement.toString}
                user={user} password={password} maxIdleTime={maxIdleTime.toString} maxConnectionAge={maxConnectionAge.toString}>
      {idleChecker.map(_.xml)}
    </pool>
}

trait ConnectionPool {
    def getConnection(): Connection
    def close(): Unit
}

class C3POPool(config: ConnectionPoolConfig) extends ConnectionPool {
    val pool = buildPool()

    def getConnection() = pool.getConnection()

    def close(): Unit = {
        pool.close()
        DataSources.destroy(pool)
    }

    private def buildPool(): ComboPooledDataSource = {
        val poolConfig = config
        val pool = new ComboPooledDataSource("c3po")
        pool.setDriverClass(poolConfig.driver)
        pool.setJdbcUrl(poolConfig.url)

        pool.setMaxPoolSize(poolConfig.maxPoolSize)
        pool.setAcquireRetryAttempts(poolConfig.acquireRetryAttempts)
        pool.setAcquireRetryDelay(poolConfig.acquireRetryDelay)
        pool.setAcquireIncrement(poolConfig.acquireIncrement)
        pool.setMinPoolSize(poolConfig.minPoolSize)

        pool.setUser(poolConfig.user)
        pool.setPassword(poolConfig.password)
        pool.setMaxIdleTime(poolConfig.maxIdleTime)
        pool.setMaxConnectionAge(poolConfig.maxConnectionAge)

        poolConfig.idleChecker.foreach { ic =>
            pool.setIdleConnectionTestPeriod(ic.testPeriod)

            ic match {
                case TestTableIdleChecker(name, _) =>
                    pool.setAutomaticTestTable(name)
                case SQLIdleChecker(sql, _) =>
                    pool.setPreferredTestQuery(sql)
                case GetTablesIdleChecker(_) =>
                    // only the test period applies here
            }
        }

        pool
    }
}
