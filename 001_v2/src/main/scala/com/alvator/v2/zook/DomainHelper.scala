package com.alvator.v2.zook

import java.io.{ByteArrayInputStream, File}
import javax.xml.parsers.SAXParserFactory

import scala.collection.JavaConversions._
import scala.util.control.Exception._
import scala.xml._

import com.alvator.arch.Base64
import com.alvator.v2.{ARM, LoggingHelper}
import com.alvator.v2.RichIO._
import com.alvator.v2.XMLUtil._
import com.alvator.v2.param.Template

class DomainHelper(val dk: DomainKeeper) extends LoggingHelper {
  // -----------------------------------------------------------------------------------------------
  // backup

  def backup(file: File): Unit = {
    info(s"creating backup ${file.getCanonicalPath}")
    val builder = new Builder(dk, file.getParentFile)
    val xml = <dom:domain xmlns:dom={DomainHelper.Namespace} version={DomainHelper.Version} source={dk.domain}>
                { dk.getChildren("").sorted.flatMap(name => builder.build(name)) }
              </dom:domain>
    DomainHelper.outputFile(xml, file)
  }

  // -----------------------------------------------------------------------------------------------
  // restore

  def restore(file: File): Either[String, Elem] = {
    backup(DomainHelper.restoreFile(".domain"))
    info(s"restoring ${file.getCanonicalPath}")
    val dir = file.getParentFile
    DomainHelper.loadFile(file) match {
      case Right(xml) =>
        require(xml.label == "domain")
        dk.getChildren("").foreach(s => dk.delete(s"/$s"))
        load(file, xml)
        Right(xml)
      case Left(t) => Left(s"restore error, ${t.getMessage}")
    }
  }

  // -----------------------------------------------------------------------------------------------
  // load

  def load(file: File, xml: Elem): Unit = {
    require(textOrFail(xml, "@version") == DomainHelper.Version)
    info(s"loading ${file.getCanonicalPath}")
    new Loader(file, dk, xml).process()
  }

  // -----------------------------------------------------------------------------------------------
  // exportNode

  def exportNode(path: String, file: File): Unit = {
    val builder = new Builder(dk, file.getParentFile)
    val name    = path.split("/").last
    val xml = <dom:node xmlns:dom={DomainHelper.Namespace} version={DomainHelper.Version} source={dk.domain} origin={path}>
                { builder.node(name, path) }
              </dom:node>
    DomainHelper.outputFile(xml, file)
  }

  // -----------------------------------------------------------------------------------------------
  // importNode

  def importNode(file: File, parent: String): Option[Either[String, Elem]] = {
    val wait = parent.split('/').dropRight(1).mkString("/")
    for (stat <- dk.checkExists(parent)) yield {
      DomainHelper.loadFile(file) match {
        case Right(xml) =>
          require(xml.label == "node")
          require(textOrFail(xml, "@version") == DomainHelper.Version)
          new Loader(file, dk, xml).process(parent)
          Right(xml)
        case Left(t) => Left(s"import error, ${t.getMessage}")
      }
    }
  }

}

object DomainHelper {
  // -----------------------------------------------------------------------------------------------
  // namespace

  val Namespace = "http://www.vendor.example/Domain"

  val Version = "2"

  // -----------------------------------------------------------------------------------------------
  // DataType

  sealed abstract class DataType {
    def xml(): Option[Node] = None
    def store(dk: DomainKeeper, path: String): Unit
  }

  case class Binary(data: Array[Byte]) extends DataType {
    def this(s: String) = this(Base64.decode(s))

    override def xml(): Option[Node] =
      if (data.length > 0) {
        val xml = <dom:binary>{ Base64.encode(data) }</dom:binary>
        Some(xml)
      }
      else
        None

    override def store(dk: DomainKeeper, path: String): Unit =
      dk.setData(path, data)
  }

  // -----------------------------------------------------------------------------------------------

  case class Markup(node: Elem, substituteFlag: Boolean) extends DataType {
    override def xml(): Option[Node] = {
      val xml = <dom:markup>{ node }</dom:markup>
      Some(xml)
    }

    override def store(dk: DomainKeeper, path: String): Unit =
      if (substituteFlag)
        dk.setText(path, substitute(dk, stripNamespace(node).toString))
      else
        dk.setXML(path, stripNamespace(node))
  }

  // -----------------------------------------------------------------------------------------------

  case class Text(data: Array[Byte], substituteFlag: Boolean) extends DataType {
    def this(s: String, substituteFlag: Boolean) =
      this(s.getBytes("UTF-8"), substituteFlag)

    override def xml(): Option[Node] =
      if (data.length > 0) {
        val xml = <dom:text xml:space="preserve">{ new String(data, "UTF-8") }</dom:text>
        Some(xml)
      }
      else None

    override def store(dk: DomainKeeper, path: String): Unit =
      if (substituteFlag)
        dk.setText(path, substitute(dk, new String(data, "UTF-8")))
      else
        dk.setData(path, data)
  }

  // -----------------------------------------------------------------------------------------------
  // substitute

  def substitute(dk: DomainKeeper, s: String): String =
    Template(s).substitute(lookupMap(dk), None)

  def lookupMap(dk: DomainKeeper): PartialFunction[String, String] = {
    val predefined: PartialFunction[String, String] = {
      case "domain" => dk.domain
    }
    predefined orElse propertiesAsScalaMap(System.getProperties)
  }

  // -----------------------------------------------------------------------------------------------
  // dataType

  def isBinary(name: String): Boolean =
    name.startsWith("[") && name.endsWith("]")

  // -----------------------------------------------------------------------------------------------

  def dataType(name: String, data: Array[Byte]): DataType = {
    if (DomainHelper.isBinary(name))
      Binary(data)
    else if (data.startsWith(Array('<'.toByte))) {
      allCatch.opt(safeXML.load(new ByteArrayInputStream(data)))
        .map(elem => Markup(elem, substituteFlag = false))
        .getOrElse(Text(data, substituteFlag = false))
    }
    else
      Text(data, substituteFlag = false)
  }

  // -----------------------------------------------------------------------------------------------
  // safeXML

  // XML loader that does not resolve external entities or DTDs
  private def safeXML = {
    val factory = SAXParserFactory.newInstance()
    factory.setNamespaceAware(false)
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
    XML.withSAXParser(factory.newSAXParser())
  }

  // -----------------------------------------------------------------------------------------------
  // stripNamespace

  def stripNamespace(node: Node): Node = node match {
    case e: Elem => e.copy(scope = TopScope, child = e.child.map(stripNamespace))
    case n       => n
  }

  // -----------------------------------------------------------------------------------------------
  // restoreFile

  def restoreFile(ext: String): File = {
    val home = new File(System.getProperty("user.home"))
    val ambience = new File(home, ".ambience")
    val restore = new File(ambience, "restore")
    restore.mkdirs();
    new File(restore, s"${timeStamp()}$ext")
  }

  // -----------------------------------------------------------------------------------------------
  // timeStamp

  def timeStamp(): String = {
    import org.joda.time.format.ISODateTimeFormat
    val df = ISODateTimeFormat.basicDate()
    val tf = ISODateTimeFormat.basicTimeNoMillis()
    val now = System.currentTimeMillis()
    s"${df.print(now)}-${tf.print(now)}"
  }

  // -----------------------------------------------------------------------------------------------
  // outputFile

  def outputFile(xml: Elem, file: File): Unit = {
    ARM.run { arm =>
      val writer = arm.manage(file.output().buffered.utf8)
      val pp = new PrettyPrinter(Int.MaxValue, 4)
      writer.write("<?xml version=\"1.0\"?>\n\n")
      writer.write(pp.format(xml))
    }
  }

  // -----------------------------------------------------------------------------------------------
  // loadFile

  def loadFile(file: File): Either[Throwable, Elem] = {
    ARM.run { arm =>
      val is = arm.manage(file.input().buffered)
      allCatch.either(safeXML.load(is))
    }
  }

  // -----------------------------------------------------------------------------------------------

}
