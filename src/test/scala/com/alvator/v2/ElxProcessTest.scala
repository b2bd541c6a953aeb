package com.alvator.v2

import java.util.concurrent.TimeUnit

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
            <properties name="Numbers"><item>1</item><item>2</item></properties>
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
    assertEquals(List(1, 2), EchoBean.numbers.toList.map(_.intValue))
  }

  @Test def anMBeanWithPropertiesOfAnUnsupportedTypeStillLoadsItsOtherParts() {
    com.alvator.v2.jmx.MBeanLoader.load(
      <mbean name="com.alvator.test:type=Echo2" class="com.alvator.v2.jmx.EchoBean">
        <properties name="Greeting"><item>x</item></properties>
        <invoke name="say"><object class="java.lang.String">still said</object></invoke>
      </mbean>)
    assertEquals("still said", EchoBean.said)
  }

  /** Runs ElxProcess in its own JVM, as it ends that JVM. */
  @Test def endsWhenItsZnodeIsDeletedOrOnShutdownNow() {
    val dk = ZookHelper.forDomain("test8").dk
    dk.createIfNotExists("/shutdown/control", DomainKeeper.Persistent)
    dk.createIfNotExists("/config/wait", "<process><main-class>com.alvator.v2.jmx.WaitMain</main-class></process>", DomainKeeper.Persistent)
    val cp = Option(java.lang.System.getProperty("surefire.test.class.path")).getOrElse(java.lang.System.getProperty("java.class.path"))
    def start(name: String): Process = {
      dk.createIfNotExists(name, "/config/wait", DomainKeeper.Persistent)
      val out = java.io.File.createTempFile("elxprocess", ".out"); out.deleteOnExit()
      val p = new ProcessBuilder(java.lang.System.getProperty("java.home") + "/bin/java", "-cp", cp,
        "-Duser.home=" + ZKTestServer.home, "-Dprocman.name=" + name, "-Dzk.domain=test8", "com.alvator.v2.ElxProcess")
        .redirectErrorStream(true).redirectOutput(out).start()
      val end = java.lang.System.currentTimeMillis + 30000
      while (!dk.isAlive(name) && p.isAlive && java.lang.System.currentTimeMillis < end) Thread.sleep(100)
      assertTrue(name + " did not start", dk.isAlive(name))
      p
    }
    def ends(p: Process) = try p.waitFor(20, TimeUnit.SECONDS) && p.exitValue == 0 finally p.destroyForcibly()

    val a = start("/procs/a")
    dk.delete("/procs/a")
    assertTrue("ends when its znode goes", ends(a))
    val b = start("/procs/b")
    dk.createIfNotExists("/shutdown/control/now", DomainKeeper.Persistent)
    try assertTrue("ends on /shutdown/control/now", ends(b)) finally dk.delete("/shutdown/control/now")
  }
}
