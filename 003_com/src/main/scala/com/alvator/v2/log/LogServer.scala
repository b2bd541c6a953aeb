/*
 * Runs a remote logging actor: main reads a port, defaulting to DefaultPort, and a root directory,
 * then starts a LogServer. The actor registers as 'Log on that port. For each id, it keeps one
 * file appender, cached in a synchronized map. An (id, event) pair is written to that id's file.
 * Error events are also tagged with procName and copied to errors.log. Ids whose file would fall
 * outside the root are dropped.
 */
package com.alvator.v2.log

import scala.actors.Actor
import scala.actors.Actor._
import scala.actors.remote.RemoteActor._
import scala.collection.mutable.{HashMap, SynchronizedMap}

import scala.util.control.Exception

import org.apache.log4j.{Appender, Level}

import org.apache.log4j.spi.LoggingEvent

import java.io.File

import com.alvator.v2.RichIO._
import com.alvator.v2.actor.ActorConstants

object LogServer extends ActorConstants with Serializable {
    def main(args : Array[String]) {
        // A missing first argument throws ArrayIndexOutOfBounds and a non-numeric one throws
        // NumberFormatException; both become None, so DefaultPort is used.
        val port = Exception.catching(classOf[NumberFormatException], classOf[ArrayIndexOutOfBoundsException]).opt(args(0).toInt).getOrElse(DefaultPort)
        val rootDir = if (args.length > 1) {
            new File(args(1))
        } else {
            new File("./logs")
        }
        val actor = new LogServer(rootDir.getCanonicalFile(), port)
        actor start
    }
    
}

class LogServer(rootDir: File, port: Int) extends Actor {
    
    rootDir.mkdirs()
    
    val cache = new HashMap[String, Appender] with SynchronizedMap[String, Appender]
    
    val errorAppender = AppenderDefinition.getErrorAppender("errors", rootDir / "errors.log")
    val errorLevel = Level.ERROR.toInt()
    
    def act() {
        alive(port)
        register('Log, self)
        loop {
            react {
                case LoggingIdentifier(id) => if (isInRoot(id)) cache.getOrElseUpdate(id, newAppender(id))
                case (id : String, event : LoggingEvent) =>
                    if (isInRoot(id)) {
                        val appender = cache.getOrElseUpdate(id, newAppender(id))
                        appender doAppend(event)
                        // error events are also copied to the shared error log
                        if (event.getLevel.toInt == errorLevel) {
                            event.setProperty("procName", id);
                            errorAppender doAppend(event)
                        }
                    }
            }
        }
    }
    
    private def newAppender(id: String) = AppenderDefinition.getAppender(id, rootDir / (id+".log"))
    
    /**
     * Canonicalising resolves "..", so the id "../x" yields a path outside the root prefix and is
     * rejected. An IOException also counts as outside.
     */
    private def isInRoot(id: String): Boolean =
        Exception.catching(classOf[java.io.IOException]).opt {
            val rootPath = rootDir.getCanonicalPath
            val prefix = if (rootPath.endsWith(File.separator)) rootPath else rootPath + File.separator
            (rootDir / (id+".log")).getCanonicalPath.startsWith(prefix)
        }.getOrElse(false)
    
}
