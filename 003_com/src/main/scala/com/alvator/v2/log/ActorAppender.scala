/*
 * Log4j appender that forwards each logging event to a remote actor registered as 'Log at the
 * configured host and port. activateOptions looks that actor up and sends a LoggingIdentifier with
 * the id. append then sends (id, event) pairs, so activateOptions must run first or append has no
 * actor to send to. The companion object supplies the default host, and ActorConstants supplies
 * the default port.
 */
package com.alvator.v2.log

import org.apache.log4j.spi.LoggingEvent
import org.apache.log4j.AppenderSkeleton
import scala.actors.remote._
import com.alvator.v2.actor.ActorConstants

object ActorAppender extends ActorConstants {
  val DefaultHost = "localhost"
}

/*
 * <appender name="email" class="com.alvator.v2.log.ActorAppender">
 *   <param name="Port" value="9125"/>
 *   <param name="RemoteHost" value="192.168.0.101"/>
 *   <param name="Id" value="realtime-prod"/>
 * </appender>
 */

class ActorAppender extends AppenderSkeleton {
  private var port = ActorAppender.DefaultPort
  private var host = ActorAppender.DefaultHost
  private var id: String = null
  private var remoteActor: scala.actors.AbstractActor = null

  def setPort(p: Int) { port = p }
  def getPort(): Int = port
  
  def setRemoteHost(s: String) { host = s }
  def getRemoteHost(): String = host
  
  def setId(s: String) { id = s }
  def getId(): String = id

  val requiresLayout = false

  override def activateOptions() {
    remoteActor = RemoteActor.select(Node(host, port), 'Log)
    remoteActor ! LoggingIdentifier(id)
  }
  
  def append(event: LoggingEvent) {
    // force capture of data
    event.getThreadName
    event.getRenderedMessage
    event.getNDC
    event.getMDCCopy
    event.getThrowableStrRep
    // The getters above run on the logging thread, so thread name, NDC and MDC are fixed before
    // the event leaves it.
    remoteActor ! (id, event)
  }

  def close() {
  }
}
