/*
 * Builds one JMX MBean from an XML element, registers it with the platform MBean server and then
 * configures it, all during construction. It loads the class named by the class attribute and an
 * interface with that name plus "MBean", wraps a new instance in a StandardMBean and registers it
 * under the name attribute. It then reads each attribute's declared type from the server's
 * MBeanInfo. That type map drives, in order, setting single property values, setting array
 * properties, and building arguments for invoke elements, before a start operation is tried.
 */
package com.alvator.v2.jmx

import java.lang.management.ManagementFactory._

import javax.management.{ Attribute, ObjectName, StandardMBean }

import com.alvator.v2.LoggingHelper
import com.alvator.v2.XMLUtil._
import com.alvator.v2.crypt.CryptUtil.decrypt

import scala.xml._

class MBeanLoader(val mbeanNode: Node) extends LoggingHelper {
  val classLoader = Thread.currentThread().getContextClassLoader
  val mbeanServer = getPlatformMBeanServer()
  val name = textOrFail(mbeanNode, "@name")
  val code = textOrFail(mbeanNode, "@class")

  debug("Loading mbean " + name)

  val objname: ObjectName = new ObjectName(name)

  val cls = Class.forName(code, true, classLoader)
  /**
   * The interface must be named exactly the implementation name plus "MBean"; if it isn't found,
   * Class.forName throws and construction fails.
   */
  val clsMBean = Class.forName(code + "MBean", true, classLoader).asInstanceOf[Class[Any]]

  /**
   * newInstance needs a public no-argument constructor on the implementation class.
   */
  val mbean = new StandardMBean(cls.newInstance(), clsMBean)
  mbeanServer.registerMBean(mbean, objname)

  val info = mbeanServer.getMBeanInfo(objname)

  val attrs = info.getAttributes

  /**
   * Keys are attribute names and values are JMX type strings such as "int" or
   * "[Ljava.lang.String;", which the convert methods match against.
   */
  val attrTypeMap: Map[String, String] = Map.empty[String, String] ++ attrs.map(a => a.getName -> a.getType)

  // These calls run in the constructor and read the fields above, so they must stay below them.
  loadProperty()
  loadProperties()
  invokeMethods()
  start()

  def loadProperty(): Unit =
    for (prop <- (mbeanNode \ "property")) {
      val pname = textOrFail(prop, "@name")
      // Only the exact text "true" marks a value as encrypted; when the attribute is absent it
      // defaults to empty, which means plain text.
      val encoded = "true" == textOrElse(prop, "@encrypted", "")
      val pvalue = getValue(encoded, prop.text)
      // decrypted values are kept out of the log
      val shownValue = if (encoded) "****" else pvalue
      attrTypeMap.get(pname) match {
        case Some(attrType) =>
          val ovalue = convert(pvalue, attrType)
          // A null here means the value could not be converted or the type has no case, so the
          // attribute is left unset.
          if (ovalue == null) {
            warn("Can't get object value for " + pname + " = " + shownValue + " where attr type = " + attrTypeMap.get(pname))
          } else {
            debug("setting property " + pname + "=" + shownValue)
            val attr = new Attribute(pname, ovalue)
            mbeanServer.setAttribute(objname, attr)
          }
        case None => warn("Unknown property: " + pname)
      }
    }

  def loadProperties(): Unit =
    for (prop <- (mbeanNode \ "properties")) {
      val pname = textOrFail(prop, "@name")
      // Each item child's text becomes one array element, kept in document order.
      val values = (prop \ "item").map(n => n.text).toArray
      attrTypeMap.get(pname) match {
        case Some(attrType) =>
          val attr = convert(pname, values, attrType)
          if (attr != null) mbeanServer.setAttribute(objname, attr)
        case None => warn("Unknown property: " + pname)
      }
    }

  def invokeMethods(): Unit =
    for (invoke <- (mbeanNode \ "invoke")) yield {
      val mname = textOrFail(invoke, "@name")
      // Each argument is converted using its class attribute as the type name, so <object
      // class="int">5</object> passes 5 with the signature "int".
      val objParams =
        for (obj <- (invoke \ "object"))
          yield {
            val clsName = textOrFail(obj, "@class")
            val value = obj.text
            convert(value, clsName)
          }

      val clsNames =
        (for (obj <- (invoke \ "object"))
          yield textOrFail(obj, "@class")).toArray
      // A failed invoke is logged, and the loop goes on to the next invoke element.
      try {
        mbeanServer.invoke(objname, mname, objParams.map(_.asInstanceOf[AnyRef]).toArray, clsNames)
        debug(objname + ": " + mname + " invoked ")
      } catch {
        case e: Exception =>
          error("invoking " + objname + ": " + mname, e)
      }
    }

  def start() {
    try {
      mbeanServer.invoke(objname, "start", Array(), Array())
      debug("MBean ,"+objname.getCanonicalName()+ ", start invoked")
    } catch {
      case e: javax.management.ReflectionException =>
        e.getCause() match {
          // A NoSuchMethodException cause means the MBean has no start operation, which is not
          // treated as an error.
          case enf : NoSuchMethodException => // eat it because no need to start
          case _ => warn("MBean ,"+objname.getCanonicalName()+ ", cannot be started.", e)
        }
      case e: Throwable => warn("MBean ,"+objname.getCanonicalName()+ ", cannot be started.", e)
    }
  }

  private def getValue(encoded: Boolean, value: String): String =
    if (encoded) decode(value) else value

  private def decode(enc: String) = decrypt(enc)

  private def convert(pname: String, vals: Array[String], attrType: String) = attrType match {
    // A non-numeric item makes Integer.valueOf throw, and nothing here catches it, so the
    // exception leaves the constructor.
    case "[Ljava.lang.Integer;" => new Attribute(pname, vals.map(s => java.lang.Integer.valueOf(s)))
    case "[Ljava.lang.String;"  => new Attribute(pname, vals)
    case _ =>
      error("Type not supported for conversion of attribute: " + pname)
      null
  }

  /**
   * A null type returns null. A type with no case raises a MatchError, which the handler below
   * turns into null. "12" with "long" gives 12L, and an empty string for a char type throws and
   * also yields null.
   */
  private def convert(value: String, attrType: String): Any = {
    if (attrType == null) return null
    try {
      return attrType match {
        case "java.lang.String"    => value
        case "java.lang.Integer"   => value.toInt
        case "int"                 => value.toInt
        case "java.lang.Short"     => value.toShort
        case "short"               => value.toShort
        case "java.lang.Long"      => value.toLong
        case "long"                => value.toLong
        case "java.lang.Float"     => value.toFloat
        case "float"               => value.toFloat
        case "java.lang.Double"    => value.toDouble
        case "double"              => value.toDouble
        case "java.lang.Byte"      => value.toByte
        case "byte"                => value.toByte
        case "java.lang.Boolean"   => value.toBoolean
        case "boolean"             => value.toBoolean
        case "java.lang.Character" => value(0)
        case "char"                => value(0)
      }
    } catch {
      case e: Exception => // unsupported types and bad values both end here; just return null
        warn("Can't convert value to " + attrType)
        null
    }
  }
}

object MBeanLoader extends LoggingHelper {
  /**
   * The instance is discarded, because all the work happens in the constructor.
   */
  def load(mbeanNode: Node) { new MBeanLoader(mbeanNode) }
}
