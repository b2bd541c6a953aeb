/*
 * Starts a managed JVM process from the ZooKeeper node named by the procman.name system property.
 * When the object is initialized, it sets up logging, builds the ChainBase and its DomainKeeper,
 * registers both with Elixir, and adds a shutdown watcher. main then watches the node so that its
 * removal ends the process. The node's data is the path of an XML config, which readConfig applies
 * in order (alive marker, system properties, logging, class loader, MBeans) before invoking the
 * configured main-class with its arg values.
 */
package com.alvator.v2

import java.net.URLClassLoader
import java.io.File
import scala.xml.Node
import org.apache.log4j.{Level, Logger}
import org.apache.zookeeper.data.Stat
import org.apache.zookeeper.KeeperException.NodeExistsException

import com.alvator.v2.jmx.MBeanLoader._
import com.alvator.arch.Elixir
import com.alvator.v2.zook._
import RichString._

object ElxProcess extends LoggingHelper {

  def main(args: Array[String]) {
    info("procman.name="+name+"session=0x"+dk.zk.getSessionId.toHexString)
    // Added before checkExistsAndWatch sets the watch, so removing the node closes the chain and
    // exits with status 0.
    chain.links += new ExistsWatcher(name) {
      override def onAbsent() {
        info("znode removed: "+name)
        chain.close
        System.exit(0)
      }
    }
    // A node missing at startup ends the process with status -1.
    dk.checkExistsAndWatch(name) match {
      case Some(stat) => readConfig(stat)
      case None       => { error("znode not found: "+name) ; System.exit(-1) }
    }
  }

  def readConfig(stat: Stat) {
    dk.getData(name, false, stat) match {
      case Some(bytes) => readConfig(bytes)
      case None        => info("No config at "+name)
    }
  }

  def readConfig(bytes: Array[Byte]) {
    // The node holds the config path as UTF-8 text, for example the bytes of "/cfg/app" lead to
    // getXML("/cfg/app").
    val configPath = new String(bytes, "UTF-8")

    dk.getXML(configPath) match {
      case Some(config) => try {
        // If the alive node already exists, the catch below exits with status 0 before any config
        // is applied.
        dk.alive(name)

        configProperties(config)
        configLogger(config)
        configClassLoader(config)
        for {
          mbeans <- XMLUtil.child(config, "mbeans")
          node   <- mbeans \ "mbean"
        } loadMBean(node)

        val mainClass = config \ "main-class" text
        val mainArgs  = config \ "arg" map {_.text} toArray

        // This runs last because run loads mainClass through the context class loader that
        // configClassLoader may have replaced.
        run(mainClass, mainArgs)
      } catch {
        case _: NodeExistsException => {
          info("znode/alive already exists")
          System.exit(0)
        }
      }

      case None => {
        warn("Missing config: '"+configPath+"'")
        System.exit(-1)
      }
    }
  }

  def configClassLoader(config: Node) {
    // Each lib element names a directory, and only its .jar entries are used; a path that is not a
    // directory contributes nothing.
    val libJars = for {
      n   <- config \ "lib"
      dir  = new File(n.text)
      jar <- if(dir.isDirectory) dir.listFiles.filter(_.getName.endsWith(".jar"))
             else Array[File]()
    } yield jar
    val explicitJars = for (n <- config \ "jar") yield new File(n.text)
    val jars = libJars ++ explicitJars
    val cp   = jars.map(_.toURI.toURL) toArray

    // With no jars, the context class loader stays unchanged.
    if(cp.size > 0) {
      info("classpath="+cp.mkString(","))

      val cl = new URLClassLoader(cp, Thread.currentThread.getContextClassLoader)
      Thread.currentThread.setContextClassLoader(cl)
    }
  }

  def configProperties(config: Node) {
    val sysprops = java.lang.System.getProperties
    for (prop <- config \ "property") {
      val name = prop \ "@name" text
      val value = prop \ "@value" text

      sysprops.put(name, value)
    }
    java.lang.System.setProperties(sysprops)
  }

  def configLogger(config: Node) {
    // An empty log-config means no log watcher is added and the properties are not logged.
    var logConfig = config \ "log-config" text

    if(logConfig.notEmpty) {
      val watcher = new LogConfigWatcher(logConfig)

      chain.links += watcher
      watcher.init(Nil)
      logProperties(config)
    }
  }

  def logProperties(config: Node) {
    for (prop <- config \ "property") {
      val name = prop \ "@name" text
      val value = prop \ "@value" text

      info("property "+name+" = "+value)
    }
  }

  def run(mainClass: String, mainArgs: Array[String]) {
    info("run("+mainClass+",["+mainArgs.mkString(",")+"])")
    val cl = Thread.currentThread.getContextClassLoader
    // Passing true runs the class's static initializers before main is looked up.
    val cls = Class.forName(mainClass, true, cl)
    run(cls, mainArgs)
  }

  // Invokes the static main(String[]) of the given class
  def run(mainClass: Class[_], mainArgs: Array[String]) {
    val mth = mainClass.getMethod("main",  classOf[Array[String]])
    mth.invoke(null, mainArgs)
  }

  def loadMBean(node: Node) {
    try {
      load(node)
    } catch {
      // A failing mbean is only logged, so the remaining mbeans and the main class still load.
      case e: Exception => error("Error loading mbean: "+e, e)
    }
  }

  def onShutdown(chainBase: ChainBase) {
    info ("ElxProcess Shutdown")

    chainBase.close

    println("Shutdown complete")
    System.exit(0)
  }

  DebugLogging.init
  Logger.getLogger("org.apache.zookeeper.ZooKeeper").setLevel(Level.WARN)
  Logger.getLogger("org.apache.zookeeper.ClientCnxn").setLevel(Level.WARN)

  val name   = System.propertyOrFail("procman.name")
  val domain = System.propertyOrFail("zk.domain")

  val chain = new ChainBase(domain)
  implicit val dk: DomainKeeper = chain.dk
  Elixir.registerInstance(classOf[ChainBase], chain)
  Elixir.registerInstance(classOf[DomainKeeper], dk)

  chain.links += new ShutdownWatcher(onShutdown(chain))
  // Runs after the shutdown watcher has been added to the chain's links.
  chain.init

} // ElxProcess
