package com.alvator.v2

import org.junit.Test
import org.junit.Assert._

import com.alvator.v2.jmx.{EchoBean, EchoMain}
import com.alvator.v2.zook.{DomainKeeper, ZKTestServer, ZookHelper}

class ElxProcessTest {
  ZKTestServer.start()

  @Test def readsItsConfigurationMarksItselfAliveLoadsTheMBeansAndRunsTheMainClass() {
    val dk = ZookHelper.forDomain("test5").dk
    dk.createIfNotExists("/shutdown/control", DomainKeeper.Persistent)
    dk.createIfNotExists("/logging/server/appender", "<appender type=\"default\"/>", DomainKeeper.Persistent)
    dk.createIfNotExists("/procs/p1", "/config/p1", DomainKeeper.Persistent)
    dk.createIfNotExists("/config/p1",
      <process>
        <property name="elx.test.colour" value="blue"/>
        <mbeans>
          <mbean name="com.alvator.test:type=Echo" class="com.alvator.v2.jmx.EchoBean">
            <property name="Greeting">hello</property>
            <invoke name="say"><object class="java.lang.String">spoken</object></invoke>
          </mbean>
        </mbeans>
        <main-class>com.alvator.v2.jmx.EchoMain</main-class>
        <arg>one</arg><arg>two</arg>
      </process>.toString, DomainKeeper.Persistent)
    java.lang.System.setProperty("procman.name", "/procs/p1")
    java.lang.System.setProperty("zk.domain", "test5")

    ElxProcess.main(Array())

    assertEquals(List("one", "two"), EchoMain.args)
    assertEquals("blue", java.lang.System.getProperty("elx.test.colour"))
    assertTrue(dk.isAlive("/procs/p1"))
    assertEquals("hello", EchoBean.greeting)
    assertEquals("spoken", EchoBean.said)   // the <object class=...> attribute is read
  }
}
