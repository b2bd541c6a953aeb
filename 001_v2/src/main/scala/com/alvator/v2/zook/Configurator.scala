package com.alvator.v2.zook

import java.io.File
import javax.xml.parsers.SAXParserFactory

import org.apache.zookeeper._
import org.apache.log4j.{Level, Logger}

import scala.xml._

import com.alvator.v2.{ARM, DebugLogging, LoggingHelper, XMLUtil}
import XMLUtil._

/**
  * Command line tool to configure zookeeper domains
  */
object Configurator extends Watcher with LoggingHelper {
  /**
   * Runs every command-line argument as a sequence of commands, in order.
   */
  def main(args: Array[String]) {
    DebugLogging.init()
    // Lowered to WARN after DebugLogging.init so the ZooKeeper client's connection chatter is kept
    // out of the output.
    Logger.getLogger("org.apache.zookeeper.ZooKeeper").setLevel(Level.WARN);
    Logger.getLogger("org.apache.zookeeper.ClientCnxn").setLevel(Level.WARN);

    process(args.toList)
  }

  def process(list: List[String]) {
    // Each command consumes its own arguments and recurses on the rest. An unknown word, or a
    // command short of arguments, prints "Unknown option" and stops; later commands are not run.
    list match {
      case "define"  :: keyvalue :: rest => define(keyvalue);         process(rest)
      case "backup"  :: domain ::   rest => backup(domain);           process(rest)
      case "delete"  :: domain ::   rest => delete(domain);           process(rest)
      case "load"    :: domain :: filename :: rest => load(domain, filename);       process(rest)
      case "install" :: domain :: filename :: rest => install(domain, filename);    process(rest)
      case "display" :: domain ::   rest => display(domain);          process(rest)
      case Nil         => info("Finished")
      case unknown :: rest => println("Unknown option: " + unknown)
    }
  }

  /**
    * define a system property from a key=value pair
    */
  def define(keyvalue: String) :Unit = {
    // Splits at the first '=' only, so "a=b=c" gives key "a" and value "b=c". Without '=', the
    // value is empty.
    val idx = keyvalue.indexOf("=")
    val (key, value) = if (idx>=0) (keyvalue.substring(0, idx).trim, keyvalue.substring(idx+1).trim) else (keyvalue.trim, "")

    System.setProperty(key, value)
  }

  /**
    * delete a zookeeper domain
    */
  def delete(domain: String) :Unit = ARM.run( arm ⇒ {
    val cb = arm.manage(new ChainBase(domain))
    import cb.dk
    // remove an existing domain
    dk.deleteDomain
  })

  /**
    * backup a zookeeper domain
    */
  def backup(domain: String) :Unit = ARM.run( arm ⇒ {
    val cb = arm.manage(new ChainBase(domain))
    // For example "backup-<timestamp>.sales.domain" for domain "sales".
    val file = new File("backup-" + DomainHelper.timeStamp + "." + domain + ".domain")
    new DomainHelper(cb.dk).backup(file)
  })

  // XML loader that doesn't resolve external entities
  private def xmlLoader = {
    val factory = SAXParserFactory.newInstance()
    // External entities and external DTDs are never fetched, so a loaded file cannot pull in
    // outside content.
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
    XML.withSAXParser(factory.newSAXParser())
  }

  /**
    * create and load a zookeeper domain
    */
  def load(domain: String, filename: String) :Unit = {
    val file = new File(filename)
    // Parsed before connecting, so a malformed file fails before the domain is created.
    val root = xmlLoader.loadFile(file)

    ARM.run( arm ⇒ {
      val cb = arm.manage(new ChainBase(domain))
      import cb.dk
      // create the domain
      dk.createDomain
      new DomainHelper(dk).load(file, root)
    })
  }

  /**
    * create a zookeeper domain and load it if the module has not been previously installed
    */
  def install(domain: String, filename: String) :Unit = {
    val file = new File(filename)
    val root = xmlLoader.loadFile(file)
    // The root element must carry a module attribute. Its node under /version marks the module as
    // installed.
    val module = textOrFail(root,  "@module")

    ARM.run( arm ⇒ {
      val cb = arm.manage(new ChainBase(domain))
      import cb.dk
      // An existing domain is reused, so install can be repeated without error.
      if (dk.createDomain)
        println("Domain " + domain + " created")
      // load the deployment if the deployment unit is not already present
      if (dk.checkExists("/version/" + module).isEmpty) {
        println("Installing " + module)
        new DomainHelper(dk).load(file, root)
      } else
        println("Module " + module + " already installed. Skipping install.")
    })
  }

  /**
    * Pretty print the domain in a tree structure
    */
  def display(domain: String) :Unit = ARM.run( arm ⇒ {
    val cb = arm.manage(new ChainBase(domain))
    import cb.dk
    println(dk.displayTree(""))
  })

  /**
    * required by the Watcher interface; events are ignored
    */
  override def process(event: WatchedEvent): Unit = ()
}
