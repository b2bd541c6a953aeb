package com.alvator.v2.zook

import org.apache.log4j._
import org.apache.log4j.xml.DOMConfigurator

import scala.util.control.Exception._

import com.alvator.v2.log._
import com.alvator.v2._
import com.alvator.v2.RichIO._
import com.alvator.v2.param.Substitution

/**
 * Watches the node that holds logging configuration data
 */
class LogConfigWatcher(val name : String)(implicit val dk: DomainKeeper) extends ChainLink  with LoggingHelper {

    override def toString() = "LogConfigWatcher(" + name + ")"

    override def init(chain : List[ChainLink]) : Unit = {
        readConfig()
        super.init(chain)
    }

    def process(event : DKEvent, chain : List[ChainLink]) : Unit = {
        if (event.path == this.name)
            readConfig()
        else
            next(event, chain)
    }

    /**
     * Reads the configuration data for this domain. There are
     * two choices. If the text starts with "elx.logging.server." then logging
     * is sent to the log server at the given level. If it is anything else it
     * is assumed to be an XML log4j configuration.
     */
    def readConfig() : Unit = {
        dk.getTextAndWatch(name) match {
            case Some(text) =>
                if (text.startsWith("elx.logging.server."))
                    configureElxLogging(text)
                else
                    configureDomLogging(text)

            case None =>
                error("Invalid log config information at: " + name)
        }
    }

    private def configureElxLogging(s : String) : Unit = {
        val logrep = LogManager.getLoggerRepository
        val root = logrep.getRootLogger
        root.removeAllAppenders

        val host = dk.getText("/logging/server/host").getOrElse("localhost")
        val portString = dk.getText("/logging/server/port").getOrElse(LogServer.DefaultPort+"")
        val port = catching(classOf[NumberFormatException]) opt portString.toInt getOrElse LogServer.DefaultPort

        val appender = new ActorAppender
        appender.setRemoteHost(host)
        appender.setPort(port)
        appender.setId(System.propertyOrFail("procman.name"))
        val level = s match {
            case "elx.logging.server.debug" => Level.DEBUG
            case "elx.logging.server.info" => Level.INFO
            case "elx.logging.server.warn" => Level.WARN
            case "elx.logging.server.error" => Level.ERROR
            case _ =>
                println("Unknown config string: " + s)
                Level.DEBUG
        }
        appender.setThreshold(level)

        val httpclient = Logger.getLogger("httpclient")
        httpclient.setLevel(Level.ERROR)

        appender.activateOptions
        root.addAppender(appender)

        root.info("Logging configured : " + System.property("procman.name"))
    }

    private def configureDomLogging(s : String) : Unit = {
        val configText = Substitution.substitute(s, Map[String, String]())
        val logrep = LogManager.getLoggerRepository
        // A fresh configurator: a reused one attaches again the appenders the last one closed.
        new DOMConfigurator().doConfigure(configText.reader, logrep)
    }

    private def split(optS : Option[String]) : (String, Int) = {
        optS match {
            case Some(s) =>
                val idx = s.indexOf(":")
                if (idx < 0) (s, LogServer.DefaultPort)
                else (s.substring(0, idx), s.substring(idx + 1).toInt)
            case None => ("localhost", LogServer.DefaultPort)
        }
    }
}
